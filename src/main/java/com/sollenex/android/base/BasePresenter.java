package com.sollenex.android.base;

/**
 * The presenter of a screen that extends MVPBaseActivity or MVPBaseFragment. Each contract adds
 * its own calls.
 */
public interface BasePresenter {
}
