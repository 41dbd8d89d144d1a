/*
 * A LinkedList of doubles that keeps only the latest limit values together with their running sum,
 * so an average needs no rescan of the list.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import java.util.Collections;
import java.util.LinkedList;

public class AmountLimitedSizeQueue extends LinkedList<Double> {

    private final int limit;
    private long length;
    private double sum;

    public AmountLimitedSizeQueue(int limit) {
        this.limit = limit;
    }

    /**
     * Appends, then if more than limit values are held drops the head and subtracts it from the
     * sum; with limit 2, adding 1, 2, 3 leaves [2, 3] and sum 5.
     */
    @Override
    public boolean add(Double object) {
        super.add(object);
        length++;
        sum += object;
        if (length > limit) {
            sum -= super.remove();
            length--;
        }
        return true;
    }

    // The period is not used; the average is taken over the queued values.
    public double getAvg(int period) {
        return  sum / (double)length;
    }

    public double getAvg() {
        return  sum / (double)length;
    }

    public double getHigh() {
        return Collections.max(this);
    }

    public double getLow() {
        return Collections.min(this);
    }

    public double getSum() {
        return  sum;
    }

}
