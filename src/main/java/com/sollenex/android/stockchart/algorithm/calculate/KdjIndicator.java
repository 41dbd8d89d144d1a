/*
 * Computes the stochastic K, D and J lines per bar into kdjk, kdjd and kdjj. calculate reloads
 * period, smoothM1 and smoothM2 from AlgorithmSettings and resets K and D to 100. It then walks
 * the bars in list order: highs and lows go into bounded queues, the raw stochastic value comes
 * from their extremes, and K and D carry from bar to bar as running smoothed values. An exception
 * is logged and ends the pass.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.Collections;
import java.util.List;

public class KdjIndicator {

    private LimitedSizeQueue highQueue;
    private LimitedSizeQueue lowQueue;
    private Integer period = 9;
    private Integer smoothM1 = 3;
    private Integer smoothM2 = 3;
    private final double maxValue = 100;
    private final String kLabel = "K";
    private final String dLabel = "D";

    // Start values for the two moving averages:
    private double kValue = 100;
    private double dValue = 100;

    public void calculate(List<KlineData> klineDatas) {

        try {

            initQueues();
            // K and D are fields that survive between calls, so they are reset here to start each
            // run from 100.
            kValue = 100;
            dValue = 100;

            long startTime = System.currentTimeMillis();
            for (int i = 0; i < klineDatas.size(); i++) {

                KlineData klineData = klineDatas.get(i);

                highQueue.add(klineData.high);
                lowQueue.add(klineData.low);

                // The first bar skips smoothing and emits K = D = J = 100.
                if (i >= 1) {
                    double rsv = rsvOf(Collections.max(highQueue), Collections.min(lowQueue), klineData.close);
                    kValue = smoothK(kValue, rsv);
                    dValue = smoothD(dValue, kValue);
                }
                double jValue = jValue(kValue, dValue);

                klineData.kdjk = NumberUtil.round4(kValue);
                klineData.kdjd = NumberUtil.round4(dValue);
                klineData.kdjj = NumberUtil.round4(jValue);
            }
            long endTime = System.currentTimeMillis();
            Log.i("calculate","end KDJIndicator time:"+(endTime - startTime));
        } catch (Exception e) {
            Log.e("calculate","calculate KDJIndicator error", e);
        }
    }

    /**
     * Example with M1 = 3: yesterday's K of 100 and an RSV of 40 give 100 * 2 / 3 + 40 / 3 = 80;
     * smoothD with M2 = 3 then turns D 100 and K 80 into 93.33.
     */
    private double smoothK(Double yesterdayK, Double rsv) {
        return yesterdayK * (smoothM1 - 1) / smoothM1 + rsv * 1 / smoothM1;
    }

    private double smoothD(double yesterdayD, double kValue) {
        return yesterdayD * (smoothM2 - 1) / smoothM2 + kValue * 1 / smoothM2;
    }

    /**
     * When high, low and close are all equal, the 0 / 0 gives NaN, which is mapped to 0.
     */
    private double rsvOf(double high, double low, double close) {
        double rsv = ((close - low)) * 100
                / (high - low);
        return Double.isNaN(rsv) ? 0 : rsv;
    }

    private void initQueues() {
        loadParams();

        highQueue = new LimitedSizeQueue(period);
        lowQueue = new LimitedSizeQueue(period);
    }

    private void loadParams(){
        AlgorithmDetailBean.KdjBean kdjBean2 = AlgorithmSettings.getInstance().getKdjBean2();
        period = kdjBean2.getN().getValue();
        smoothM1 = kdjBean2.getM1().getValue();
        smoothM2 = kdjBean2.getM2().getValue();
    }

    /**
     * J is clamped to 0..100; K 80 and D 93.33 give 53.33, while K 100 and D 80 give 140, which is
     * cut to 100.
     */
    private double jValue(double k, double d) {
        double j = k * 3 - d * 2;
        if (j > maxValue)  j = maxValue;
        if (j < 0) j = 0;
        return j;
    }
}
