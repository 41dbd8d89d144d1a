/*
 * Computes up to seven simple moving averages of the close and stores them in ma1 to ma7, each
 * rounded to four places. calculate reloads the seven periods from AlgorithmSettings through
 * initQueues, marking lines that are missing or switched off with the disabled value. It then
 * feeds every bar's close to all seven bounded queues in list order. A line gets a value once its
 * window is full and it is not disabled, and null otherwise. An exception is logged and ends the
 * pass, leaving earlier bars updated.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.List;

public class MaIndicator {

    /**
     * One bounded queue per line; each is rebuilt on every calculate call, so averages never mix
     * runs.
     */
    private LimitedSizeQueue ma1Queue;
    private LimitedSizeQueue ma2Queue;
    private LimitedSizeQueue ma3Queue;
    private LimitedSizeQueue ma4Queue;
    private LimitedSizeQueue ma5Queue;
    private LimitedSizeQueue ma6Queue;
    private LimitedSizeQueue ma7Queue;

    /**
     * Defaults only; loadParams overwrites all seven before any queue is built.
     */
    private int period1 = 5;
    private int period2 = 10;
    private int period3 = 20;
    private int period4 = 30;
    private int period5 = 60;
    private int period6 = 120;
    private int period7 = 250;

    /**
     * Sentinel period meaning the line is off; used as a queue limit, it makes the queue drop each
     * close right after adding it.
     */
    private int disabled = -1;


    public void calculate(List<KlineData> klineDatas) {

        try {
            //1. init queues
            initQueues();

            long startTime = System.currentTimeMillis();

            for(int i = 0; i < klineDatas.size(); i++) {

                KlineData klineData = klineDatas.get(i);
                ma1Queue.add(klineData.close);
                ma2Queue.add(klineData.close);
                ma3Queue.add(klineData.close);
                ma4Queue.add(klineData.close);
                ma5Queue.add(klineData.close);
                ma6Queue.add(klineData.close);
                ma7Queue.add(klineData.close);

                // For a disabled line i >= -2 always holds, so the period != disabled test alone
                // yields null. For period1 = 5 the first value appears at i = 4, when the queue
                // holds bars 0 to 4.
                if (i >= (period1 - 1) && period1 != disabled) {
                    // getAvg(period1) divides by the period rather than the queue length; the
                    // window test above guarantees the queue is full, so both give the same mean.
                    klineData.ma1 = NumberUtil.round4(ma1Queue.getAvg(period1));
                } else {
                    klineData.ma1 = null;
                }
                if (i >= (period2 - 1) && period2 != disabled) {
                    klineData.ma2 = NumberUtil.round4(ma2Queue.getAvg(period2));
                } else {
                    klineData.ma2 = null;
                }
                if (i >= (period3 - 1) && period3 != disabled) {
                    klineData.ma3 = NumberUtil.round4(ma3Queue.getAvg(period3));
                } else {
                    klineData.ma3 = null;
                }
                if (i >= (period4 - 1) && period4 != disabled) {
                    klineData.ma4 = NumberUtil.round4(ma4Queue.getAvg(period4));
                } else {
                    klineData.ma4 = null;
                }
                if (i >= (period5 - 1) && period5 != disabled) {
                    klineData.ma5 = NumberUtil.round4(ma5Queue.getAvg(period5));
                } else {
                    klineData.ma5 = null;
                }
                if (i >= (period6 - 1) && period6 != disabled) {
                    klineData.ma6 = NumberUtil.round4(ma6Queue.getAvg(period6));
                } else {
                    klineData.ma6 = null;
                }
                if (i >= (period7 - 1) && period7 != disabled) {
                    klineData.ma7 = NumberUtil.round4(ma7Queue.getAvg(period7));
                } else {
                    klineData.ma7 = null;
                }

            }
            long endTime = System.currentTimeMillis();
            Log.i("calculate","end MAIndicator time:"+(endTime - startTime));
        } catch (Exception e) {
            Log.e("calculate","calculate MAIndicator error", e);
        }
    }

    private void initQueues() {

        loadParams();

        ma1Queue = new LimitedSizeQueue(period1);
        ma2Queue = new LimitedSizeQueue(period2);
        ma3Queue = new LimitedSizeQueue(period3);
        ma4Queue = new LimitedSizeQueue(period4);
        ma5Queue = new LimitedSizeQueue(period5);
        ma6Queue = new LimitedSizeQueue(period6);
        ma7Queue = new LimitedSizeQueue(period7);

    }

   /**
    * Each of the seven slots takes its configured value only when the slot exists and isOn reports
    * it on; otherwise it becomes disabled, so a missing setting never reaches getValue.
    */
   private void loadParams(){
        AlgorithmDetailBean.MaBean maBean2 = AlgorithmSettings.getInstance().getMaBean2();

        if (maBean2.getMa1() != null && maBean2.isOn(maBean2.getMa1())) {
            period1 = maBean2.getMa1().getValue();
        } else {
            period1 = disabled;
        }
        if (maBean2.getMa2() != null && maBean2.isOn(maBean2.getMa2())) {
            period2 = maBean2.getMa2().getValue();
        } else {
            period2 = disabled;
        }
        if (maBean2.getMa3() != null && maBean2.isOn(maBean2.getMa3())) {
            period3 = maBean2.getMa3().getValue();
        } else {
            period3 = disabled;
        }
        if (maBean2.getMa4() != null && maBean2.isOn(maBean2.getMa4())) {
            period4 = maBean2.getMa4().getValue();
        } else {
            period4 = disabled;
        }
        if (maBean2.getMa5() != null && maBean2.isOn(maBean2.getMa5())) {
            period5 = maBean2.getMa5().getValue();
        } else {
            period5 = disabled;
        }
        if (maBean2.getMa6() != null && maBean2.isOn(maBean2.getMa6())) {
            period6 = maBean2.getMa6().getValue();
        } else {
            period6 = disabled;
        }
        if (maBean2.getMa7() != null && maBean2.isOn(maBean2.getMa7())) {
            period7 = maBean2.getMa7().getValue();
        } else {
            period7 = disabled;
        }
    }
}
