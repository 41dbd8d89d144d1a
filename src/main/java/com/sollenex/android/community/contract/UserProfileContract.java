/*
 * Pairs the user profile view with a presenter that refreshes and is destroyed. The view shows the
 * user's state with an isInit flag, original content, related users, funds and cubes, and statuses
 * with refresh and socket flags. It switches among loading, content, empty, warning and error
 * states and toggles refreshing.
 */
package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.SimplePrivateFund;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.Cube;

import java.util.ArrayList;

public interface UserProfileContract {
    interface View2 {

        void showUserState(User user, boolean isInit);

        void showOriginal(Original original);

        void showUsers(ArrayList<User> users);

        void showFunds(ArrayList<SimplePrivateFund> funds, ArrayList<Cube> cubes, ArrayList<SimpleFundCube> financerCubes);

        void showStatuses(ArrayList<Status> statuses, boolean isRefresh, boolean isSocket);

        void setRefreshing(boolean isShowSimilar);

        void showError(Exception e);

        void showWarning();

        void showContent();

        void showEmpty();

        void showLoadingState();
    }

    interface Presenter extends BasePresenter {
        void onDestroy();
        void onRefresh();


    }
}
