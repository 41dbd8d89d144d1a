package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;

/**
 * Presenter type for follow screens, declaring nothing beyond BasePresenter.
 */
public interface FollowContract extends BasePresenter {

}
