/*
 * Computes Bollinger bands over the closes: a middle line at the mean of the last period closes,
 * and upper and lower lines deviations standard deviations away, stored in md, ub and lb.
 * calculate reloads period and deviations from AlgorithmSettings, then feeds closes to one bounded
 * queue in list order. Bars before a full window get nulls in all three fields.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class BollIndicator {

    private int period = 20;
    private int deviations = 2;
    private LimitedSizeQueue closeQueue;

    public void calculate(List<KlineData> klineDatas) {

        try {
            initQueues();
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < klineDatas.size(); i++) {

                KlineData klineData = klineDatas.get(i);

                closeQueue.add(klineData.close);

                if (i < (period - 1)) {
                    klineData.ub = null;
                    klineData.lb = null;
                    klineData.md = null;
                    continue;
                }
                // The mean is rounded to four places before deviations are measured from it, so md
                // is rounded while ub and lb are stored unrounded.
                double bandMean = NumberUtil.round4(closeQueue.getAvg(period));
                double sum = 0.0;
                for (Double close : closeQueue) {
                    sum += ((close - bandMean) * (close - bandMean));
                }
                // Population variance: the divisor is period, not period - 1. Example: period 3
                // with closes 9, 10, 11 gives mean 10, squares summing 2, variance 0.667 and
                // deviation 0.8165, so with deviations 2 the bands are about 11.633 and 8.367.
                double variance = sum / period;
                double stdDev = Math.sqrt(variance);
                double upperBand = deviations * stdDev + bandMean;
                double lowerBand = bandMean - deviations * stdDev;
                klineData.ub = upperBand;
                klineData.lb = lowerBand;
                klineData.md = bandMean;
            }
            long endTime = System.currentTimeMillis();
            Log.i("calculate", "end BollIndicator time:" + (endTime - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate BollIndicator error", e);
        }
    }

    private void initQueues() {
        loadParams();
        closeQueue = new LimitedSizeQueue(period);
    }

    private void loadParams() {

        AlgorithmDetailBean.BollBean bollBean2 = AlgorithmSettings.getInstance().getBollBean2();
        period = bollBean2.getN().getValue();
        deviations = bollBean2.getK().getValue();
    }
}
