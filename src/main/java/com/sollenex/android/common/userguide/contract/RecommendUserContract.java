/*
 * Pairs a view that shows users recommended by stock and refreshes them with a presenter that
 * follows a batch of user ids and reports completion.
 */
package com.sollenex.android.common.userguide.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.common.userguide.RecommendUserByStock;

import java.util.List;

public interface RecommendUserContract {
    interface RecommendUserView {
        void showRecommendUsers(List<RecommendUserByStock> list);

        void refreshUsers();
    }

    interface RecommendUserPresenter extends BasePresenter{

        void followUsers(List<Long> followIds);

        void onFollowFinished();

    }
}
