package com.sollenex.android.base;

import com.sollenex.android.common.BaseActivity;

public abstract class MVPBaseActivity<T extends BasePresenter> extends BaseActivity {
}
