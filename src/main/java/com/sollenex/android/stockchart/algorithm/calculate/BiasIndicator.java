/*
 * Computes three bias values per bar, the percent distance of the latest close from the mean close
 * over three configured periods, and stores them in bias1 to bias3. calculate reloads the periods
 * from AlgorithmSettings and builds one bounded queue per period. It adds each bar's close to all
 * three queues in list order and asks biasOf for each period once enough bars have been seen.
 * Earlier bars get null, and an exception is logged and ends the pass.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class BiasIndicator {

    private LimitedSizeQueue shortQueue;
    private LimitedSizeQueue midQueue;
    private LimitedSizeQueue longQueue;
    private int period1 = 6;
    private int period2 = 12;
    private int period3 = 24;

    public void calculate(List<KlineData> klineDatas) {

        try {
            initQueues();
            long startTime = System.currentTimeMillis();

            for(int i = 0; i < klineDatas.size(); i++) {
                KlineData klineData = klineDatas.get(i);

                shortQueue.add(klineData.close);
                midQueue.add(klineData.close);
                longQueue.add(klineData.close);

                if (i >= (period1 - 1)) {
                    klineData.bias1 = biasOf(shortQueue, period1);
                } else {
                    klineData.bias1 = null;
                }
                if (i >= (period2 - 1)) {
                    klineData.bias2 = biasOf(midQueue, period2);
                } else {
                    klineData.bias2 = null;
                }
                if (i >= (period3 - 1)) {
                    klineData.bias3 = biasOf(longQueue, period3);
                } else {
                    klineData.bias3 = null;
                }
            }
            long endTime = System.currentTimeMillis();
            Log.i("calculate","end BIASIndicator time:"+(endTime - startTime));
        } catch (Exception e) {
            Log.e("calculate","calculate BIASIndicator error", e);
        }
    }

    private void initQueues() {
        loadParams();

        shortQueue = new LimitedSizeQueue(period1);
        midQueue = new LimitedSizeQueue(period2);
        longQueue = new LimitedSizeQueue(period3);
    }

    /**
     * Returns null until the queue holds period closes, or when period is not positive; once full,
     * getAvg(period) equals the true mean because the queue then holds exactly period values.
     */
    private Double biasOf(LimitedSizeQueue queue, int period) {

        if (queue.size() < period || period <= 0) {
            return null;
        }
        Double avg = queue.getAvg(period);

        // Example: six closes summing 60 give an average of 10, and a last close of 11 gives (11 -
        // 10) / 10 * 100 = 10.0.
        return NumberUtil.round4((queue.getLast() - avg) / avg * 100);
    }

    private void loadParams(){

        AlgorithmDetailBean.BiasBean biasBean2 = AlgorithmSettings.getInstance().getBiasBean2();
        period1 = biasBean2.getB1().getValue();
        period2 = biasBean2.getB2().getValue();
        period3 = biasBean2.getB3().getValue();
    }

}
