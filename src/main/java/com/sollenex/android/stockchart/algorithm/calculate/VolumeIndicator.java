/*
 * Computes two simple moving averages of volume over a time-ordered K-line list and writes them to
 * mavol1 and mavol2. Each bar's volume is pushed into two bounded VolumeLimitedSizeQueue windows
 * whose sizes are read from AlgorithmSettings. An average is stored only once a window has seen
 * enough bars.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class VolumeIndicator {
    private int period1 = 5;
    private int period2 = 10;

    private VolumeLimitedSizeQueue volumeWindow1;
    private VolumeLimitedSizeQueue volumeWindow2;

    /**
     * calculateVolume calls this itself, so both windows are rebuilt empty with fresh periods on
     * every run.
     */
    public void initQueues() {
        loadParams();
        volumeWindow1 = new VolumeLimitedSizeQueue(period1);
        volumeWindow2 = new VolumeLimitedSizeQueue(period2);
    }

    private void loadParams() {
        AlgorithmDetailBean.VolumeBean param = AlgorithmSettings.getInstance().getVolumeBean2();
        period1 = param.getV1().getValue();
        period2 = param.getV2().getValue();

    }

    /**
     * 计算vol均线
     *
     * @param dataList KLine数据列表，必须按时间正序排列
     */

    public void calculateVolume(List<KlineData> dataList) {
        try {
            initQueues();
            long beginTime = System.currentTimeMillis();

            for (int i = 0; i < dataList.size(); i++) {
                KlineData tmp = dataList.get(i);
                // Both windows receive the current volume before averaging, so each average
                // includes the current bar.
                volumeWindow1.add(tmp.volume);
                volumeWindow2.add(tmp.volume);

                //计算mavol1
                if (i >= period1 - 1) {
                    tmp.mavol1 = (double) volumeWindow1.getAvg();
                } else {
                    tmp.mavol1 = null;
                }
                //计算mavol2
                if (i >= period2 - 1) {
                    tmp.mavol2 = (double) volumeWindow2.getAvg();
                } else {
                    tmp.mavol2 = null;
                }


            }

            Log.i("calculate", "end VolumeIndicator time:" + (System.currentTimeMillis() - beginTime));

        } catch (Exception err) {
            Log.e("calculate", "calculate VolumeIndicator error", err);
        }
    }

}
