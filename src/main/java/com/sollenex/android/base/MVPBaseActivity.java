package com.sollenex.android.base;

import android.os.Bundle;

import com.sollenex.android.common.BaseActivity;

/**
 * A screen whose logic lives in a presenter, made by createPresenter once the screen's onCreate
 * has read what the presenter is built from: so a screen that closes itself in onCreate makes none.
 */
public abstract class MVPBaseActivity<T extends BasePresenter> extends BaseActivity {

    protected T mPresenter;

    public abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onStart() {
        // the presenter starts once onCreate has set up the screen, before the screen's own onStart reads it, and stops with the screen
        if (mPresenter == null && !isFinishing()) {
            initPresenter();
            mPresenter.start();
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.stop();
        }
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
