package com.sollenex.android.base;

import android.os.Bundle;

import com.sollenex.android.common.BaseActivity;

/**
 * A screen whose logic lives in a presenter, made by createPresenter before the screen is
 * created.
 */
public abstract class MVPBaseActivity<T extends BasePresenter> extends BaseActivity {

    protected T mPresenter;

    public abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPresenter();
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * The presenter starts once onCreate has set up the screen, and stops with the screen.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mPresenter.start();
    }

    @Override
    protected void onDestroy() {
        mPresenter.stop();
        super.onDestroy();
    }

    /**
     * Makes the presenter through createPresenter; a later call replaces it.
     */
    protected void initPresenter() {
        mPresenter = createPresenter();
    }

    /**
     * Called right after the base screen is created, before the rest of a subclass's onCreate.
     */
    protected void initData() {
    }
}
