package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout's SpinnerStyle (not served): how a header or footer moves with the
 * pull. Headers index values() with an attribute, so the order is the library's.
 */
public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
