/*
 * A LinkedList of doubles bounded to the latest limit values, keeping a running sum so a window
 * average is read without rescanning.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import java.util.Collections;
import java.util.LinkedList;

public class LimitedSizeQueue extends LinkedList<Double> {

    private final int limit;
    private int length;
    private double sum;

    public LimitedSizeQueue(int limit) {
        this.limit = limit;
    }

    /**
     * Beyond limit the head is dropped and subtracted from the sum; a limit of zero or less
     * therefore empties the queue again on every add.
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

    // Divides the sum by the given period rather than by the queue length.
    public double getAvg(int period) {
        return  sum / (double)period;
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

}
