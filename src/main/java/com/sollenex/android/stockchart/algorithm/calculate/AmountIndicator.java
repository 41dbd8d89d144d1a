/*
 * Computes two simple moving averages of each bar's amount and stores them in the bar's maAmount1
 * and maAmount2 fields. calculate reloads both periods from the AlgorithmSettings singleton and
 * builds fresh queues through initQueues. It then walks the list in order, feeding every bar's
 * amount to both queues. Bars seen before a window is full get null. Any exception is logged and
 * swallowed, so bars already visited keep their new values.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class AmountIndicator {

    private AmountLimitedSizeQueue amountQueue1;
    private AmountLimitedSizeQueue amountQueue2;
    private int period1 = 5;
    private int period2 = 10;


    public void initQueues() {
        loadParams();

        amountQueue1 = new AmountLimitedSizeQueue(period1);
        amountQueue2 = new AmountLimitedSizeQueue(period2);
    }

    private void loadParams() {
        AlgorithmDetailBean.AmountBean amountBean2 = AlgorithmSettings.getInstance().getAmountBean2();
        period1 = amountBean2.getA1().getValue();
        period2 = amountBean2.getA2().getValue();
    }

    /**
     * Each call starts from newly built queues, so amounts from an earlier run never enter these
     * averages.
     */
    public void calculate(List<KlineData> klineDatas) {

        try {
            initQueues();
            long startTime = System.currentTimeMillis();
            for (int i = 0; i < klineDatas.size(); i++) {

                KlineData klineData = klineDatas.get(i);
                amountQueue1.add(klineData.amount);
                amountQueue2.add(klineData.amount);
                // With period1 = 5 the first average appears at i = 4, when the queue holds bars 0
                // to 4 and getAvg divides their sum by 5.
                if (i >= (period1 - 1)) {
                    klineData.maAmount1 = amountQueue1.getAvg();
                } else {
                    klineData.maAmount1 = null;
                }
                if (i >= (period2 - 1)) {
                    klineData.maAmount2 = amountQueue2.getAvg();
                } else {
                    klineData.maAmount2 = null;
                }
            }

            long endTime = System.currentTimeMillis();
            Log.i("calculate", "end AmountIndicator time:" + (endTime - startTime));
        } catch (Exception e) {
            Log.e("calculate", "calculate AmountIndicator error", e);
        }
    }

}
