/*
 * Pairs a topic view with a presenter that starts and stops. The view shows topics, or topic infos
 * with a first-load flag, plus the refreshing and loading-more indicators and an empty state.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

public interface TopicContract {
    interface View2 {
        void showTopics(List<Topic> topics);

        void showTopicInfos(boolean isFirstLoad, ArrayList<TopicInfo> topics);

        void setRefreshing(boolean refresh);

        void setLoadingMore(boolean more);

        void showEmpty();
    }

    interface Presenter extends BasePresenter {
        void start();
        void stop();


    }
}
