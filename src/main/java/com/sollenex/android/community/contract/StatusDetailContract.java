/*
 * Pairs the status detail view with a presenter that exposes only start and stop. The view
 * receives the status and its state, its user, original content, offer and reward cash. It also
 * receives the comment list with a hasReward flag, appended pages, current talks and a comment
 * count it can set or add to. It toggles loading indicators for refresh, load-more, like,
 * favourite and reward, shows or hides a general loading state and sets whether the status is
 * pinned.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;

public interface StatusDetailContract {
    interface View2 {
        void showRewardCashList(ArrayList<RewardCash> rewardCashList);

        void showOffer(Offer offer);

        void showUser(User user);


        void showOriginal(Original original);

        void showUsers(List<User> users, int pageSize);

        void showCount(int commentCount);

        void addToCount(int added);

        void showTalks(ArrayList<Comment> currentTalk);

        void showComments(ArrayList<Comment> comments, boolean hasReward);

        void appendComments(List<Comment> commentList);

        void setLoadingMore(boolean loadingMore);

        void setRefreshing(boolean refreshing);

        void showStatusState(Status status, boolean isAfterValid);

        void setLikeLoading(boolean isLiking);

        void setFavorLoading(boolean isLiking);

        void setLoadState(boolean isShowDetail, boolean SS);

        void setRewardLoading(boolean isShowDetail);

        void showLoading();

        void showRewardCash(Status statusDetail, ArrayList<RewardCash> rewardCashList);

        void hideLoading();

        void showStatusAndRewards(Status status, ArrayList<RewardCash> rewardCashList);

        void setStatusPinned(boolean pinned);
    }

    interface Presenter extends BasePresenter {
        void start();
        void stop();

    }
}
