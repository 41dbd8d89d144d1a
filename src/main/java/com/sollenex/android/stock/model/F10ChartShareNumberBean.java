/*
 * Concrete chart bean that only forwards both descriptions to the base.
 */
package com.sollenex.android.stock.model;

public class F10ChartShareNumberBean extends F10ChartBean {
    /**
     * 股本明细
     */
    public F10ChartShareNumberBean(String kindleDes, String lineDes) {
        super(kindleDes, lineDes);
    }
}
