/*
 * Callbacks for trade results, flagged results, confirmation and cancellation.
 */
package com.sollenex.android.trade;

/**
 * 交易接口的回调接口
 */
public interface TradeCallback {

    void onResult(boolean result);

    void onResultWithFlag(boolean result, boolean flag);

    void onConfirm();

    void onCancel();
}
