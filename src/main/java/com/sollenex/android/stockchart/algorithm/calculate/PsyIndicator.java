/*
 * Computes the psychological line, the percentage of rising bars, and its moving average over a
 * time-ordered K-line list, writing psy and psyma onto each bar. Two bounded queues carry state
 * across the loop: psyWindow holds recent chg values for counting rises, and psyValues holds
 * recent psy results for averaging. Both are rebuilt with fresh settings at the start of each
 * calculatePsy call.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class PsyIndicator {
    private int psyPeriod = 12;
    private int psyMaPeriod = 6;
    //psyValues 长度为psyMa周期，所以psyPeriod，psyMa的平均值也只有psyMa个
    private LimitedSizeQueue psyValues;
    private LimitedSizeQueue psyWindow;

    /**
     * 计算PSY（心理线）指标
     *
     * @param dataList KLine数据列表，必须按时间正序排列
     */

    public void calculatePsy(List<KlineData> dataList) {
        try {

            initQueues();

            long beginTime = System.currentTimeMillis();

            for (int i = 0; i < dataList.size(); i++) {
                KlineData tmp = dataList.get(i);
                // computePsy must run first for the same index, because it pushes the psy value
                // that computePsyMa averages.
                Double computePsy = computePsy(i, tmp);
                Double computePsyMa = computePsyMa(i);

                tmp.psy = computePsy == null ? null : NumberUtil.round4(computePsy);
                tmp.psyma = computePsyMa == null ? null : NumberUtil.round4(computePsyMa);
            }

            Log.i("calculate", "end PSYIndicator time:" + (System.currentTimeMillis() - beginTime));

        } catch (Exception err) {
            Log.e("calculate", "calculate PSYIndicator error", err);
        }
    }

    /**
     * The first bar yields 0 and leaves psyWindow empty. Later bars push chg and count only
     * strictly positive changes, dividing by psyPeriod even before the window is full. For
     * example, with psyPeriod 12 and 3 rises among 5 bars, the result is 3/12*100 = 25.
     */
    private Double computePsy(int i, KlineData tmp) {
        Double psy;
        if (i == 0) {
            //第一行数据psy=0, psyma=null
            psy = 0.0;
            psyValues.add(psy);
        } else {
            //计算 PSY
            psyWindow.add(tmp.chg);

            int upCount = 0;
            for (Double val : psyWindow) {
                if (val > 0) {
                    upCount++;
                }
            }

            psy = (double) upCount / psyPeriod * 100.0;
            psyValues.add(psy);
        }

        return psy;
    }

    private Double computePsyMa(int i) {
        Double psyma;
        // psyma stays null until psyValues has psyMaPeriod entries. With psyMaPeriod 6, the first
        // average appears at index 5, covering the psy values of indices 0 through 5.
        if (i < psyMaPeriod - 1) {
            psyma = null;
        } else {
            //计算 PSYMA
            psyma = psyValues.getAvg();
        }

        return psyma;
    }

    private void initQueues() {
        loadParams();
        // psyValues is sized by the average period and psyWindow by the PSY period.
        psyValues = new LimitedSizeQueue(psyMaPeriod);
        psyWindow = new LimitedSizeQueue(psyPeriod);
    }

    private void loadParams() {
        AlgorithmDetailBean.PsyBean param = AlgorithmSettings.getInstance().getPsyBean2();
        psyPeriod = param.getPsy().getValue();
        psyMaPeriod = param.getPsyMa().getValue();

    }

}
