package com.sollenex.android.community.contract;

import com.sollenex.android.base.BasePresenter;

/**
 * Presenter type for community screens that adds nothing to BasePresenter.
 */
public interface CommunityPresenter extends BasePresenter{
}
