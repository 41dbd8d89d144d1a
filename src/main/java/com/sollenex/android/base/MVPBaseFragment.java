package com.sollenex.android.base;

import android.os.Bundle;

import com.sollenex.android.common.BaseFragment;

/**
 * A fragment whose logic lives in a presenter, made by createPresenter before the fragment is
 * created.
 */
public abstract class MVPBaseFragment<T extends BasePresenter> extends BaseFragment {

    protected T mPresenter;

    public abstract T createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    /**
     * The presenter starts once the fragment's views are set up, and stops with the fragment.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.start();
    }

    @Override
    public void onDestroy() {
        mPresenter.stop();
        super.onDestroy();
    }
}
