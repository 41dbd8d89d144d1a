package com.scwang.smartrefresh.layout.constant;

/** Stand-in for SmartRefreshLayout's RefreshState (not served): the states a refresh layout passes through. */
public enum RefreshState {
    None(false),
    PullDownToRefresh(false), PullUpToLoad(false),
    ReleaseToRefresh(false), ReleaseToLoad(false), ReleaseToTwoLevel(false),
    RefreshReleased(true), LoadReleased(true),
    Refreshing(true), Loading(true),
    RefreshFinish(false), LoadFinish(false);

    /** True while the header or footer is held open for a refresh or load. */
    public final boolean isOpening;

    RefreshState(boolean opening) {
        isOpening = opening;
    }
}
