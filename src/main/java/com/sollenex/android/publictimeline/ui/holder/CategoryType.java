/*
 * Kinds of timeline rows; AdHolder, HotSpotHolder and HotTagHolder each record theirs in
 * categoryType.
 */
package com.sollenex.android.publictimeline.ui.holder;

public enum CategoryType {
    TODAY_TOPIC,
    INTERVIEW,
    STOCK_MARKET_LIVE,
    HOT_SPOT,
    HOT_TAG,
    REFRESH,
    RECOMMEND,
    AD,
    RECOMMEND_ARTICLE,
    RE_PASTE,
    RE_COMMENT,
    TODAY_HOTS,
    UNKNOWN
}
