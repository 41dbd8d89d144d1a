/*
 * Backs a featured-topics list. start loads a topic list; when it arrives, the list is shown and
 * paging of topic infos begins, 10 per page. page holds the next page to request and maxPage the
 * last page reported by the server, 0 until the first response. The view must be a
 * TopicFeaturedListActivity, since it is cast for request binding.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.TopicFeaturedListActivity;
import com.sollenex.android.community.contract.TopicContract;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

/**
 * 话题精选页面
 */
public class TopicFeaturedPresenter implements TopicContract.Presenter {
    private TopicContract.View2 view;
    private int page = 1;
    /**
     * 0 means no response yet, which disables the end-of-list check in loadTopicPage.
     */
    private int maxPage = 0;
    private ApiService topicApi;

    public TopicFeaturedPresenter(TopicContract.View2 view) {
        this.view = view;
        ApiSession.getOrCreateInstance();
        topicApi = ApiSession.getHttpClient();
    }

    @Override
    public void start() {
        loadFeaturedTopics();
    }

    @Override
    public void stop() {
    }

    public void loadFeaturedTopics() {
        topicApi.getTopics(0, 0, new HostBoundRequest<ArrayList<Topic>>(((TopicFeaturedListActivity) view)) {
            @Override
            public void onSuccess(ArrayList<Topic> topics) {
                // A null list leaves the view unchanged and does not start paging. On success,
                // showEmpty runs before showTopics.
                if (topics != null) {
                    view.showEmpty();
                    view.showTopics(topics);
                    loadTopicPage(false);
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error, true);
                view.showEmpty();
                view.setLoadingMore(false);
            }
        });
    }

    public void loadTopicPage(final boolean loadMore) {

        // A refresh starts over and forgets the page limit, so the request is always sent.
        if (!loadMore) {
            page = 1;
            maxPage = 0;
        }

        // For example, with maxPage 3 and page 4 the request is skipped and only refreshing is
        // stopped.
        if (maxPage != 0 && page > maxPage) {
            view.setRefreshing(false);
            return;
        }

        topicApi.getTopicInfos(page, 10, null, new HostBoundRequest<PagedList<TopicInfo>>(((TopicFeaturedListActivity) view)) {
            @Override
            public void onSuccess(PagedList<TopicInfo> topicInfoPagedList) {
                // The next page is derived from the server's page, not the local counter. For
                // example, a response for page 2 with maxPage 3 sets page to 3; 3 > 3 is false, so
                // loading continues.
                page = topicInfoPagedList.getPage() + 1;
                maxPage = topicInfoPagedList.getMaxPage();
                view.showTopicInfos(loadMore, topicInfoPagedList.getList());
                if (page > maxPage) {
                    view.setRefreshing(false);
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }
        });
    }
}
