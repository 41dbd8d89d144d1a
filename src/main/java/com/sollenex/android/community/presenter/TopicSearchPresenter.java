/*
 * Feeds a topic search screen. start loads the categories; loadInitialData fetches a small topic
 * page and a longer topic list together and caches both; searchTopics and loadTopicsByCategory
 * fetch on demand. Results go straight to the activity's show methods. The cache is reused only
 * after a combined load has succeeded as a whole.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.TopicSearchActivity;
import com.sollenex.android.community.contract.CommunityPresenter;
import com.sollenex.android.community.model.SearchTopic;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicCategory;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * 搜索话题-- 精选 + 分类 + 搜索
 */
public class TopicSearchPresenter implements CommunityPresenter {

    private static final String TAG = "TopicSearchPresenter";
    private TopicSearchActivity view;
    private PagedList<Topic> cachedTopicPage;
    private ArrayList<Topic> topics;
    /**
     * Set only by the zip combiner, after both responses of loadInitialData have arrived.
     */
    private boolean loaded = false;

    public TopicSearchPresenter(TopicSearchActivity view) {
        this.view = view;
    }

    @Override
    public void start() {
        loadCategories();
    }

    @Override
    public void stop() {
    }

    public void searchTopics(final String query) {
        // The cast passes the request object to searchTopics as an HttpCallback.
        ApiSession.getHttpClient().searchTopics(query, (HttpCallback) new HostBoundRequest<List<SearchTopic>>(view) {
            @Override
            public void onSuccess(List<SearchTopic> searchTopics) {
                Logger2.debug(TAG, "onResponse response = " + searchTopics);
                view.showSearchResults(searchTopics, query);
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }
        });
    }

    /**
     * 加载精选话题 + 热门话题
     */
    public void loadInitialData() {
        // Replays the cache without any network call; all three conditions are needed, because the
        // doOnNext steps may cache one response while the other request fails.
        if (loaded && cachedTopicPage != null && topics != null) {
            view.showRecentTopics(cachedTopicPage);
            view.showTopics(topics);
            return;
        }

        RxRefHostRequestListener<PagedList<Topic>> pageListener = new RxRefHostRequestListener<PagedList<Topic>>(view);
        RxRefHostRequestListener<ArrayList<Topic>> topicsListener = new RxRefHostRequestListener<ArrayList<Topic>>(view);

        // Each doOnNext caches its response as soon as it arrives; the combiner then runs once
        // both are present and shows the list before the page.
        Observable.zip(pageListener.asObservable().doOnNext(new Action1<PagedList<Topic>>() {
            @Override
            public void call(PagedList<Topic> topicPagedList) {
                cachedTopicPage = topicPagedList;
            }
        }), topicsListener.asObservable().doOnNext(new Action1<ArrayList<Topic>>() {
            @Override
            public void call(ArrayList<Topic> topics) {
                TopicSearchPresenter.this.topics = topics;
            }
        }), new Func2<PagedList<Topic>, ArrayList<Topic>, Object>() {
            @Override
            public Object call(PagedList<Topic> topicPagedList, ArrayList<Topic> topics) {
                TopicSearchPresenter.this.view.showTopics(topics);
                TopicSearchPresenter.this.view.showRecentTopics(topicPagedList);
                loaded = true;
                return null;
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            // Errors from either request are shown to the user. Because loaded stays false, the
            // next call requests both again.
            @Override
            public void call(Throwable throwable) {
                // Only SNBFClientException errors reach the user; any other Throwable is dropped
                // without a message.
                if (throwable instanceof SNBFClientException) {
                    ToastUtil.showError((SNBFClientException) throwable);
                }
            }
        });

        // Page 1 holds 3 topics and the list 50; both requests are sent after the zip subscription
        // is in place.
        ApiSession.getHttpClient().getTopicPage(1, 3, pageListener);
        ApiSession.getHttpClient().getTopics(1, 50, topicsListener);
    }

    /**
     * 根据分类加载精选话题
     */
    public void loadTopicsByCategory(int id) {
        // Shows the first 50 topics of category id; on error nothing is shown.
        ApiSession.getHttpClient().getTopicsByCategory(id, 1, 50, new HostBoundRequest<ArrayList<Topic>>(view) {
            @Override
            public void onSuccess(ArrayList<Topic> topics) {
                view.showTopics(topics);
            }

            @Override
            public void onError(SNBFClientException error) {

            }
        });
    }

    /**
     * 获取话题分类
     */
    public void loadCategories() {
        ApiSession.getHttpClient().getTopicCategories(new HostBoundRequest<ArrayList<TopicCategory>>(view) {
            @Override
            public void onSuccess(ArrayList<TopicCategory> topicCategories) {
                view.showCategories(topicCategories);
            }

            @Override
            public void onError(SNBFClientException error) {
                // On failure, null is passed so the view can handle a missing list; the cast gives
                // null the argument type.
                view.showCategories((ArrayList<TopicCategory>) null);
            }
        });
    }
}
