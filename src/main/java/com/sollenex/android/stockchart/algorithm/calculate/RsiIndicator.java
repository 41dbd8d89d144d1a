/*
 * Computes three RSI-style lines over a time-ordered K-line list and writes them to rsi1, rsi2 and
 * rsi3, using the short, middle and long periods from AlgorithmSettings. Each line keeps its own
 * smoothed average gain and average loss in fields. computeRsi picks the pair to update by a type
 * string and advances it by one bar. resetState must run first so the periods are fresh and every
 * average starts at zero.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.text.TextUtils;
import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class RsiIndicator {
    /**
     * These strings act only as keys for computeRsi, compared with TextUtils.equals.
     */
    private String shortType = "TYPE_SHORT";
    private int shortPeriod = 6;
    private double shortAvgGain = 0.0;
    private double shortAvgLoss = 0.0;

    private String middleType = "TYPE_MIDDLE";
    private int middlePeriod = 12;
    private double middleAvgGain = 0.0;
    private double middleAvgLoss = 0.0;

    private String longType = "TYPE_LONG";
    private int longPeriod = 24;
    private double longAvgGain = 0.0;
    private double longAvgLoss = 0.0;

    private final int minPeriod = 1;

    /**
     * 计算RSI
     *
     * @param dataList k线
     */
    public void calculateRsi(List<KlineData> dataList) {
        try {
            resetState();

            long beginTime = System.currentTimeMillis();

            // Every bar, including the first, produces all three values; there is no warm-up
            // period that yields null.
            for (int i = 0; i < dataList.size(); i++) {
                KlineData tmp = dataList.get(i);

                //计算 RSI1
                Double rs1 = computeRsi(tmp, shortType);
                tmp.rsi1 = rs1 == null ? null : NumberUtil.round4(rs1);

                //计算 RSI2
                Double rs2 = computeRsi(tmp, middleType);
                tmp.rsi2 = rs2 == null ? null : NumberUtil.round4(rs2);

                //计算 RSI3
                Double rs3 = computeRsi(tmp, longType);
                tmp.rsi3 = rs3 == null ? null : NumberUtil.round4(rs3);
            }


            Log.i("calculate", "end RSIIndicator time:" + (System.currentTimeMillis() - beginTime));

        } catch (Exception err) {
            Log.e("calculate", "calculate RSIIndicator error", err);
        }
    }

    /**
     * Each average is smoothed as (avg*(n-1) + x)/n. Gain is the positive part of chg and loss is
     * abs(chg), and the result is avgGain/avgLoss*100. For example, with n=6 and a first chg of
     * +1, both averages become 1/6, giving 100. A type that matches none of the three returns
     * null, which the caller stores as null.
     */
    private Double computeRsi(KlineData tmp, String TYPE) {
        Double rs;
        if (TextUtils.equals(shortType, TYPE)) {
            double gain = Math.max(tmp.chg, 0.0);
            double loss = Math.abs(tmp.chg);
            shortAvgGain = (shortAvgGain * (shortPeriod - 1) + gain * 1.0) / shortPeriod;
            shortAvgLoss = (shortAvgLoss * (shortPeriod - 1) + loss * 1.0) / shortPeriod;
            // A zero average loss, as after a run of bars with chg 0, gives 0 instead of dividing
            // by zero.
            rs = shortAvgLoss == 0 ? 0 : shortAvgGain / shortAvgLoss * 100.0;
        } else if (TextUtils.equals(middleType, TYPE)) {
            double gain = Math.max(tmp.chg, 0.0);
            double loss = Math.abs(tmp.chg);
            middleAvgGain = (middleAvgGain * (middlePeriod - 1) + gain * 1.0) / middlePeriod;
            middleAvgLoss = (middleAvgLoss * (middlePeriod - 1) + loss * 1.0) / middlePeriod;
            rs = middleAvgLoss == 0 ? 0 : middleAvgGain / middleAvgLoss * 100.0;
        } else if (TextUtils.equals(longType, TYPE)) {
            double gain = Math.max(tmp.chg, 0.0);
            double loss = Math.abs(tmp.chg);
            longAvgGain = (longAvgGain * (longPeriod - 1) + gain * 1.0) / longPeriod;
            longAvgLoss = (longAvgLoss * (longPeriod - 1) + loss * 1.0) / longPeriod;
            rs = longAvgLoss == 0 ? 0 : longAvgGain / longAvgLoss * 100.0;
        } else {
            return null;
        }

        return rs;
    }

    /**
     * Averages are cleared so a second call on the same instance does not continue from the
     * previous list's state.
     */
    private void resetState() {
        loadParams();

        shortAvgGain = 0;
        shortAvgLoss = 0;
        middleAvgGain = 0;
        middleAvgLoss = 0;
        longAvgGain = 0;
        longAvgLoss = 0;
    }

    private void loadParams() {
        AlgorithmDetailBean.RsiBean param = AlgorithmSettings.getInstance().getRsiBean2();
        // Rsil feeds the long period, Rsim the middle period and Rsis the short period.
        longPeriod = param.getRsil().getValue();
        middlePeriod = param.getRsim().getValue();
        shortPeriod = param.getRsis().getValue();

    }

}
