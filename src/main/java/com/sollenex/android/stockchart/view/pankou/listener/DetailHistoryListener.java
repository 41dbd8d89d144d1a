package com.sollenex.android.stockchart.view.pankou.listener;

/**
 * Asked for older trade details when the detail list reaches its end.
 */
public interface DetailHistoryListener {

    /**
     * baseTime: the time of the oldest detail shown; the ones before it are wanted.
     */
    void onLoadDetailHistory(String symbol, long baseTime);
}
