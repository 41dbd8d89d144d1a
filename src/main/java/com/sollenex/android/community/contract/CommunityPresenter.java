package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;

/**
 * Presenter type for community screens, started and stopped with them.
 */
public interface CommunityPresenter extends BasePresenter{
    void start();
    void stop();

}
