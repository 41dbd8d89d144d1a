/*
 * Shows a paged, pull-to-refresh list of the topics a given user follows, and opens
 * TopicWordActivity with a topic's tag when its row is tapped. newInstance puts the user id into
 * the arguments, onCreate reads it back, and onViewCreated wires a ListController to the requester
 * callback and starts the first load. The callback builds each request through getTopicList, and
 * `page` moves forward only after a load-more response arrives with data.
 */
package com.sollenex.android.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.common.model.PagedGroup;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.TopicWordActivity;
import com.sollenex.android.community.adapter.TopicListAdapter;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;

import java.util.ArrayList;

public class FollowingTopicFragment extends BaseFragment {

    /**
     * Created in onViewCreated, so getTopicList, which reads its page size, can only run once the
     * view exists.
     */
    private ListController<Topic> snbListView;

    /**
     * Number of the last page shown; a refresh sets it back to 1.
     */
    private int page;
    private long userId;
    private TopicListAdapter topicListAdapter;

    private static final String ARG_USER_ID = "arg_user_id";

    private ListController.ListCallback<Topic> requester = new ListController.ListCallback<Topic>() {
        @Override
        public HttpRequest<ArrayList<Topic>> onPullToRefresh(HttpCallback<ArrayList<Topic>> callback) {
            // Reset before the request so a refresh always fetches the first page, whatever was
            // loaded before.
            page = 1;
            return getTopicList(page, callback);
        }

        @Override
        public HttpRequest<ArrayList<Topic>> onLoadMore(HttpCallback<ArrayList<Topic>> callback) {
            // Asks for the next page without changing `page`; the count moves only on success, so
            // a failed load-more retries the same page (page 2 shown, request 3, success makes it
            // 3, failure keeps 2).
            return getTopicList(page + 1, callback);
        }

        @Override
        public void onRequestDataComplete(ArrayList<Topic> data, Throwable throwable, boolean isLoadMore) {
            // Null data means the request failed, so neither the page count nor the has-more flag
            // changes.
            if(data != null) {
                if (isLoadMore) {
                    ++page;
                }
                // The response list must be a PagedGroup or this cast throws; its hasMore decides
                // whether further pages may be requested.
                PagedGroup result = (PagedGroup) data;
                snbListView.setHasMore(result.hasMore());
            }
        }
    };

    /**
     * The user id travels in the arguments Bundle, so it is still available when the system
     * recreates the fragment.
     */
    public static FollowingTopicFragment newInstance(long userId) {
        FollowingTopicFragment fragment = new FollowingTopicFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userId stays 0, and that value is sent to the API.
        if (getArguments() != null) {
            userId = getArguments().getLong(ARG_USER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_following, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SNBPullToRefreshListView pullToRefreshListView = (SNBPullToRefreshListView) findViewById(R.id.list);
        snbListView = new ListController<>(pullToRefreshListView, requester);

        topicListAdapter = new TopicListAdapter(getActivity());
        snbListView.setAdapter(topicListAdapter);
        snbListView.setAutoLoadEnabled(false);
        snbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions count one leading row before the adapter's items, so row 1 maps
                // to adapter item 0.
                Topic topic = (Topic) topicListAdapter.getItem(i - 1);
                Intent intent = new Intent(getContext(), TopicWordActivity.class);
                intent.putExtra("extra_tag", topic.getTag());
                startActivity(intent);
            }
        });

        snbListView.setEmptyText("暂时没有关注的话题～");
        // Starts the first load as soon as the list and adapter are wired.
        snbListView.refresh();
    }

    /**
     * Fetches the given page of followed topics for userId, using the controller's page size, and
     * returns the request so the controller can track it.
     */
    private HttpRequest<ArrayList<Topic>> getTopicList(int page, HttpCallback<ArrayList<Topic>> callback) {
        HttpRequest<ArrayList<Topic>> request = ApiSession.getHttpClient().getFollowingTopics(userId, page, snbListView.getPageSize(), callback);
        return request;
    }
}
