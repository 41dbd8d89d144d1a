package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;

/**
 * Presenter type for follow screens: reads its starting state and is let go with the screen.
 */
public interface FollowContract extends BasePresenter {
    void loadInitialState();
    void onDestroy();
    default void start() { loadInitialState(); }


}
