/*
 * Pairs a view showing a user's industries and recommended user groups with its presenter. The
 * presenter's inherited start and stop default to init and release, so base screens drive it
 * without extra code.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.RecommendUserGroup;

import java.util.ArrayList;
import java.util.List;

public interface IndustryContract {
    interface View2 {
        void showIndustries(ArrayList<IndustryOfUser> result);

        void showRecommendGroups(List<RecommendUserGroup> recommendUserGroups);
    }

    interface Presenter extends BasePresenter {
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

    }
}
