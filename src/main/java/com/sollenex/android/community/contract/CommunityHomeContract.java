/*
 * Pairs the community home view with a presenter that is initialised and released. The view shows
 * a title, statuses, cubes, topics, recommended stocks and users, and switches among content,
 * error and empty states. It also sets the refreshing and loading-more indicators and takes share
 * text. Single recommended stocks, users and cubes each come with a view or card holder to fill.
 */
package com.sollenex.android.community.contract;

import android.view.View;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Cube;

import java.util.ArrayList;
import java.util.List;

public interface CommunityHomeContract {
    interface View2 {

        void showTitle(String title);

        void showContent();

        void showStatuses(ArrayList<Status> statuses);

        void showError();

        void showEmpty();

        void showCubes(ArrayList<Cube> cubes);

        void setRefreshing(boolean refreshing);

        void showRecommendStock(RecommendStock recommendStock, View topicViewToAdd);

        void showTopic(TopicInfo topicInfo);

        void setLoadingMore(boolean loading);

        void showRecommendStocks(List<RecommendStock> stocks);

        void showRecommendUserView(User user, View recommendStockViewToAdd);

        /**
         * Forwards unchanged to showRecommendUserView, so implementers only need to supply that
         * method.
         */
        default void showUser(User user, View recommendStockViewToAdd) {
            showRecommendUserView(user, recommendStockViewToAdd);
        }

        void showUsers(List<User> recommendUsers);

        /**
         * 显示组合
         */
        void showCube(Cube cube, CubeCardAdapter.CardHolder cardHolder);

        void setShareContent(String shareContent);

    }

    interface Presenter extends BasePresenter {
        void init();
        void release();


    }
}
