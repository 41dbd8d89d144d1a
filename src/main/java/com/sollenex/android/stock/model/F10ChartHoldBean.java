/*
 * Concrete chart bean adding nothing beyond the base class.
 */
package com.sollenex.android.stock.model;

public class F10ChartHoldBean extends F10ChartBean {

    public F10ChartHoldBean(String kindleDes, String lineDes) {
        super(kindleDes, lineDes);
    }
}
