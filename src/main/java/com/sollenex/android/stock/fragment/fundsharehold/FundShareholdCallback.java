/*
 * A one-method callback contract whose implementers receive a notification with no arguments and
 * no result.
 */
package com.sollenex.android.stock.fragment.fundsharehold;

public interface FundShareholdCallback {
    public void notifyUpdate();
}
