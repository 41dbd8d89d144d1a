/*
 * A LinkedList of longs bounded to the latest limit values, with a running long sum so a window
 * average needs no rescan.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import java.util.Collections;
import java.util.LinkedList;

public class VolumeLimitedSizeQueue extends LinkedList<Long> {

    private final int limit;
    private long length;
    private long sum;

    public VolumeLimitedSizeQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(Long object) {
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
    public long getAvg(int period) {
        return  sum / length;
    }

    /**
     * Integer division truncates: a sum of 10 over 3 values gives 3, and an empty queue divides by
     * zero and throws ArithmeticException.
     */
    public long getAvg() {
        return  sum / length;
    }

    public long getHigh() {
        return Collections.max(this);
    }

    public long getLow() {
        return Collections.min(this);
    }

    public long getSum() {
        return  sum;
    }

}
