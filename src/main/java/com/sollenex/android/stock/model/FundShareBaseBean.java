/*
 * Carries a single flag, isTime, with no Gson annotations on it.
 */
package com.sollenex.android.stock.model;

public class FundShareBaseBean {
    public boolean isTime;
}
