package com.sollenex.android.base;

import com.sollenex.android.common.BaseFragment;

public abstract class MVPBaseFragment<T extends BasePresenter> extends BaseFragment {
}
