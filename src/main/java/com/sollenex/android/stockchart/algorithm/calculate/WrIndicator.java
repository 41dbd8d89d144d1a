/*
 * Computes Williams %R style values for two window lengths over a time-ordered K-line list,
 * storing them as wr6 and wr10 whatever lengths are configured. Highs and lows go into four
 * bounded LimitedSizeQueue windows, one pair per length. computeWr combines the extremes of a
 * window pair with the bar's close. Windows and periods are rebuilt from AlgorithmSettings on each
 * calculateWr call.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class WrIndicator {
    private int shortPeriod = 6;
    private int longPeriod = 10;

    private LimitedSizeQueue highWindowShort;
    private LimitedSizeQueue lowWindowShort;
    private LimitedSizeQueue highWindowLong;
    private LimitedSizeQueue lowWindowLong;

    /**
     * 计算WR指标
     *
     * @param dataList KLine数据列表，必须按时间正序排列
     */

    public void calculateWr(List<KlineData> dataList) {
        try {
            initQueues();
            long beginTime = System.currentTimeMillis();

            for (int i = 0; i < dataList.size(); i++) {
                KlineData tmp = dataList.get(i);
                // All four windows are fed before any value is computed, so the current bar's high
                // and low take part in its own result.
                highWindowShort.add(tmp.high);
                highWindowLong.add(tmp.high);
                lowWindowShort.add(tmp.low);
                lowWindowLong.add(tmp.low);

                // The value stays null until the short window can hold shortPeriod bars. With 6,
                // the first value appears at index 5.
                if (i >= shortPeriod - 1) {
                    tmp.wr6 = NumberUtil.round4(computeWr(highWindowShort, lowWindowShort, tmp));
                } else {
                    tmp.wr6 = null;
                }

                if (i >= longPeriod - 1) {
                    tmp.wr10 = NumberUtil.round4(computeWr(highWindowLong, lowWindowLong, tmp));
                } else {
                    tmp.wr10 = null;
                }
            }

            Log.i("calculate", "end WRIndicator time:" + (System.currentTimeMillis() - beginTime));

        } catch (Exception err) {
            Log.e("calculate", "calculate WRIndicator error", err);
        }
    }

    /**
     * Takes highWindow.getHigh() and lowWindow.getLow() and returns 100*(high - close)/(high -
     * low). For example, 20 and 10 with a close of 12 give 100*8/10 = 80. Equal extremes return 0
     * instead of dividing by zero.
     */
    private Double computeWr(LimitedSizeQueue highWindow, LimitedSizeQueue lowWindow, KlineData tmp) {
        Double WR;
        double minHigh = highWindow.getHigh();
        double maxLow = lowWindow.getLow();
        if (minHigh == maxLow) {
            WR = 0.0;
        } else {
            WR = 100.0 * (minHigh - tmp.close) / (minHigh - maxLow);
        }
        return WR;
    }

    private void initQueues() {
        loadParams();
        highWindowShort = new LimitedSizeQueue(shortPeriod);
        lowWindowShort = new LimitedSizeQueue(shortPeriod);
        highWindowLong = new LimitedSizeQueue(longPeriod);
        lowWindowLong = new LimitedSizeQueue(longPeriod);
    }

    private void loadParams() {
        AlgorithmDetailBean.WrBean param = AlgorithmSettings.getInstance().getWrBean2();
        // Wrl sets the long period and Wrs the short period.
        longPeriod = param.getWrl().getValue();
        shortPeriod = param.getWrs().getValue();
    }

}
