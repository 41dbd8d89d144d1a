package com.sollenex.android.base;

import android.os.Bundle;
import android.view.View;

import com.sollenex.android.common.BaseFragment;

/**
 * A fragment whose logic lives in a presenter, made by createPresenter when its view is created.
 */
public abstract class MVPBaseFragment<T extends BasePresenter> extends BaseFragment {

    protected T mPresenter;

    public abstract T createPresenter();

    /**
     * The presenter is made once the subclass has read its arguments in onCreate; subclasses call
     * this first in their own onViewCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.stop();
        }
        mPresenter = createPresenter();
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
        if (mPresenter != null) {
            mPresenter.stop();
        }
        super.onDestroy();
    }
}
