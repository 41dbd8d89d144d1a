/*
 * Computes a commodity channel index per bar from the typical price (high + low + close) / 3 and
 * stores it in cci. calculate reloads the period from AlgorithmSettings and keeps the last period
 * typical prices in one bounded queue. For each bar after the window fills, it compares the newest
 * typical price with the window mean, scaled by the mean absolute deviation and the 0.015 factor.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.Iterator;
import java.util.List;

public class CciIndicator {

    private int period = 14;
    private LimitedSizeQueue typicalQueue;
    private final double cciFactor = 0.015;

    public void calculate(List<KlineData> klineDatas) {

        try {
            initQueues();
            long startTime = System.currentTimeMillis();

            for (int i = 0; i < klineDatas.size(); i++) {
                KlineData klineData = klineDatas.get(i);
                typicalQueue.add(typicalPrice(klineData));

                if (i < (period - 1) ) {
                    klineData.cci = null;
                    continue;
                }
                double typicalPrice = typicalQueue.getLast();
                double ma = typicalQueue.getAvg();

                double sum = 0.0;
                Iterator<Double> iterator = typicalQueue.iterator();
                while(iterator.hasNext()) {
                    sum += Math.abs(iterator.next() - ma);
                }
                // Example: period 3 with typical prices 9, 10, 11 gives mean 10, deviations
                // summing 2 and md 0.667, so cci = (11 - 10) / 0.667 / 0.015 = 100.
                double md = sum / period;
                double cci = 0;
                // When every typical price in the window is equal, md is 0 and the bar gets 0
                // instead of a division by zero.
                if (md != 0) {
                    cci = (typicalPrice - ma) / md / cciFactor;
                }
                klineData.cci = NumberUtil.round4(cci);
            }
            long endTime = System.currentTimeMillis();
            Log.i("calculate","end CCIIndicator time:"+(endTime - startTime));
        } catch (Exception e) {
            Log.e("calculate","calculate CCIIndicator error", e);
        }
    }

    private double typicalPrice(KlineData klineData) {
        return ((klineData.high + klineData.low + klineData.close) / 3);
    }

    private void initQueues() {
        loadParams();
        typicalQueue = new LimitedSizeQueue(period);
    }

    private void loadParams(){
        period = AlgorithmSettings.getInstance().getCciBean2().getCcin().getValue();
    }
}
