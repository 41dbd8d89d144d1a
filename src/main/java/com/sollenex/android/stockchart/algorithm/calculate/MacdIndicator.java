/*
 * Computes MACD values for a time-ordered list of K-line bars and writes dif, dea and macd onto
 * each bar in place. Periods are reloaded from AlgorithmSettings at the start of every
 * calculateMacd call. A single pass then updates short and long EMAs of the close, takes their
 * difference, and smooths that difference with a signal EMA. The EMA state lives in fields and is
 * reseeded from the first bar of each list.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class MacdIndicator {
    private int shortPeriod = 12;
    private int longPeriod = 26;
    private int signalPeriod = 9;

    /**
     * Running EMA state carried from one bar to the next; it is overwritten when index 0 is
     * reached.
     */
    private double initialClose = 0;
    private double shortEma;
    private double longEma;
    private double signalEma;

    /**
     * 计算MACD指标
     *
     * @param dataList KLine数据列表，必须按时间正序排列
     */

    public void calculateMacd(List<KlineData> dataList) {
        try {
            reloadParams();

            long beginTime = System.currentTimeMillis();

            for (int i = 0; i < dataList.size(); i++) {
                KlineData tmp = dataList.get(i);

                //初始化
                if (i == 0) {
                    // Both price EMAs are seeded with the first close, so the first real update at
                    // index 1 starts from that price rather than from zero.
                    initialClose = tmp.close;
                    shortEma = initialClose;
                    longEma = initialClose;
                    signalEma = 0;
                }

                // The first bar has no previous EMA to update, so all three outputs are fixed at
                // zero.
                if (i < 1) {
                    tmp.dif = 0.0;
                    tmp.dea = 0.0;
                    tmp.macd = 0.0;
                } else {
                    //计算 short EMA
                    shortEma = 2.0 * tmp.close / (shortPeriod + 1) +
                            shortEma * (shortPeriod - 1) / (shortPeriod + 1);
                    //计算 long EMA
                    longEma = 2.0 * tmp.close / (longPeriod + 1) +
                            longEma * (longPeriod - 1) / (longPeriod + 1);
                    //计算 DIF
                    double dif = shortEma - longEma;

                    //计算 signal EMA
                    signalEma = 2.0 * dif / (signalPeriod + 1) +
                            signalEma * (signalPeriod - 1) / (signalPeriod + 1);
                    //计算 DEA
                    double dea = signalEma;
                    //计算 MACD
                    double macd = (dif - dea) * 2.0;

                    // The values come from EMA = 2*close/(n+1) + EMA*(n-1)/(n+1). With n=12 the
                    // new close weighs 2/13 and the previous EMA 11/13. The signal EMA starts at
                    // 0, so DEA climbs toward DIF over the early bars, and macd is twice (DIF -
                    // DEA).
                    tmp.dif = NumberUtil.round4(dif);
                    tmp.dea = NumberUtil.round4(dea);
                    tmp.macd = NumberUtil.round4(macd);
                }
            }

            Log.i("calculate", "end MacdIndicator time:" + (System.currentTimeMillis() - beginTime));
        } catch (Exception err) {
            // Bars processed before an exception keep their new values, and later bars keep
            // whatever they held before.
            Log.e("calculate", "calculate MacdIndicator error", err);
        }
    }


    private void reloadParams() {
        loadParams();
    }

    private void loadParams() {
        // L maps to the long period, M to the signal period and S to the short period.
        AlgorithmDetailBean.MacdBean param = AlgorithmSettings.getInstance().getMacdBean2();
        longPeriod = param.getL().getValue();
        signalPeriod = param.getM().getValue();
        shortPeriod = param.getS().getValue();
    }
}
