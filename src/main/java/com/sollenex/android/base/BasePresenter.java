package com.sollenex.android.base;

/**
 * The presenter of a screen that extends MVPBaseActivity or MVPBaseFragment. Each contract adds
 * its own calls; start begins the presenter's work and stop ends it, and a presenter with
 * nothing to start or stop leaves them as they are.
 */
public interface BasePresenter {

    default void start() {
    }

    default void stop() {
    }
}
