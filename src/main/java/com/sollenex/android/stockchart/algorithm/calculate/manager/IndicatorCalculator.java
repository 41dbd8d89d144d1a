/*
 * Runs a fixed chain of indicator calculators over a list of candles and lets single indicators be
 * rerun later. calculateAll stores the stock code and a KlineDataCache in static fields, then runs
 * every calculator on the list it was given. calculateRange and the recalculate methods read those
 * fields back, fetch the list the cache holds under that code, and rerun one calculator on it.
 * They do nothing until calculateAll has run with non-empty data, and they rely on the caller
 * having put the candle list into the cache under the same code.
 */
package com.sollenex.android.stockchart.algorithm.calculate.manager;

import android.text.TextUtils;

import com.sollenex.android.stockchart.algorithm.calculate.AmountIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.BiasIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.BollIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.CciIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.KdjIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.MaIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.MacdIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.PsyIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.QkCalculater;
import com.sollenex.android.stockchart.algorithm.calculate.RsiIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.VolumeIndicator;
import com.sollenex.android.stockchart.algorithm.calculate.WrIndicator;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.util.KlineDataCache;

import java.util.List;

public class IndicatorCalculator {

    /**
     * Key for every later cache lookup. Being static, it is shared by all callers, so a
     * calculateAll for another stock retargets every later recalculation.
     */
    private static String cacheKey;
    /**
     * While this is null, calculateRange and every recalculate method return without doing
     * anything.
     */
    private static KlineDataCache dataCache;

    /**
     * Runs twelve calculators in a fixed order, MA first and QK last, on the given list and
     * returns that same list object. A null or empty list is returned at once and leaves the
     * stored code and cache as they were.
     */
    public static List<KlineData> calculateAll(String code, List<KlineData> dataList, KlineDataCache cache) {
        if (dataList == null || dataList.size() <= 0) {
            return dataList;
        }
        dataCache = cache;
        cacheKey = code;

        MaIndicator maIndicator = new MaIndicator();
        maIndicator.calculate(dataList);

        BollIndicator bollIndicator = new BollIndicator();
        bollIndicator.calculate(dataList);

        BiasIndicator biasIndicator = new BiasIndicator();
        biasIndicator.calculate(dataList);

        CciIndicator cciIndicator = new CciIndicator();
        cciIndicator.calculate(dataList);

        KdjIndicator kdjIndicator = new KdjIndicator();
        kdjIndicator.calculate(dataList);

        PsyIndicator psyIndicator = new PsyIndicator();
        psyIndicator.calculatePsy(dataList);

        RsiIndicator rsiIndicator = new RsiIndicator();
        rsiIndicator.calculateRsi(dataList);

        WrIndicator wrIndicator = new WrIndicator();
        wrIndicator.calculateWr(dataList);

        MacdIndicator macdIndicator = new MacdIndicator();
        macdIndicator.calculateMacd(dataList);

        // 计算 VOLUME指标
        VolumeIndicator volumeIndicator = new VolumeIndicator();
        volumeIndicator.calculateVolume(dataList);

        // 计算 AMOUNT数据指标
        AmountIndicator amountIndicator = new AmountIndicator();
        amountIndicator.calculate(dataList);
        // 计算 QK数据指标
        QkCalculater qkCalculater = new QkCalculater();
        // calculateRange reruns only this last step, on a slice of the cached list.
        qkCalculater.calculateQk(dataList);
        return dataList;
    }

    /**
     * Reruns only the QK calculator on the slice [start, end) of the cached list. Both bounds must
     * be above zero, end must exceed start and be at most the list size, or nothing happens.
     * Example: with 100 cached candles, start 10 and end 40 cover candles 10 to 39, while start 0
     * is rejected, so the first candle is never part of a slice.
     */
    public static void calculateRange(int start, int end) {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            // The unchecked cast assumes the cache holds a List<KlineData> under this key.
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            if (start > 0 && end > 0 && dataList != null) {
                if (dataList.size() >= start && dataList.size() >= end && end > start) {
                    // subList is a view, so any change the QK calculator makes through it reaches
                    // the same elements held in the cached list.
                    List<KlineData> subList = dataList.subList(start, end);
                    QkCalculater qkCalculater = new QkCalculater();
                    qkCalculater.calculateQk(subList);
                }
            }
        }
    }


    /**
     * Reruns only MA on the cached list; the BOLL, BIAS, CCI, RSI, WR, VOLUME, AMOUNT, MACD, KDJ
     * and PSY methods below follow the same pattern, each with its own calculator.
     */
    public static void recalculateMa() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);

            MaIndicator maIndicator = new MaIndicator();
            maIndicator.calculate(dataList);
        }
    }

    public static void recalculateBoll() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);

            BollIndicator bollIndicator = new BollIndicator();
            bollIndicator.calculate(dataList);
        }
    }

    public static void recalculateBias() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            BiasIndicator biasIndicator = new BiasIndicator();
            biasIndicator.calculate(dataList);
        }
    }

    public static void recalculateCci() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            CciIndicator cciIndicator = new CciIndicator();
            cciIndicator.calculate(dataList);
        }
    }

    public static void recalculateRsi() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            RsiIndicator rsiIndicator = new RsiIndicator();
            rsiIndicator.calculateRsi(dataList);
        }
    }

    public static void recalculateWr() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            WrIndicator wrIndicator = new WrIndicator();
            wrIndicator.calculateWr(dataList);
        }
    }

    public static void recalculateVolume() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            VolumeIndicator volumeIndicator = new VolumeIndicator();
            volumeIndicator.calculateVolume(dataList);
        }
    }

    public static void recalculateAmount() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            AmountIndicator amountIndicator = new AmountIndicator();
            amountIndicator.calculate(dataList);
        }
    }

    public static void recalculateMacd() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            MacdIndicator macdIndicator = new MacdIndicator();
            macdIndicator.calculateMacd(dataList);
        }
    }

    public static void recalculateKdj() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            KdjIndicator kdjIndicator = new KdjIndicator();
            kdjIndicator.calculate(dataList);
        }
    }

    public static void recalculatePsy() {
        if (dataCache != null && !TextUtils.isEmpty(cacheKey)) {
            List<KlineData> dataList = (List<KlineData>) dataCache.getCache(cacheKey);
            PsyIndicator psyIndicator = new PsyIndicator();
            psyIndicator.calculatePsy(dataList);
        }
    }
}
