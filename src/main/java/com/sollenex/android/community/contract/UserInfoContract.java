/*
 * Pairs a user-info view, which shows a score, a user or an empty state, with a presenter that
 * inits and releases.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.User;

public interface UserInfoContract {
    interface View2 {

        void showScore(float requestPublishedScoreCount);

        void showUser(User user);

        void showEmpty();
    }

    interface Presenter extends BasePresenter {
        void init();
        void release();


    }
}
