/*
 * Pairs a recommended-user view with a presenter whose start and stop default to init and release.
 * The presenter also requests recommendations by page size, max_num, cacheTTL and a refresh flag,
 * and follows or unfollows a user by id.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.User;

import java.util.List;

public class UserRecommendContract {
    public interface View2 {

        void showRecommendUser(List<User> model);
    }

    public interface Presenter extends BasePresenter {
        void init();
        void release();

        // The MVP base screens start and stop their presenter through these.
        @Override
        default void start() {
            init();
        }

        @Override
        default void stop() {
            release();
        }

        void requestRecommend(int pageSize,int max_num,int cacheTTL, boolean isRefresh);
        void followUser(long userId);
        void unfollowUser(long userId);
    }
}
