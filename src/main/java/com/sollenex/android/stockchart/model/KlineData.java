/*
 * Holds one candlestick bar: its prices, volume and amount, plus many precomputed indicator
 * values. Most of these are boxed Doubles, so a value missing from the data stays null. @Expose
 * marks the fields that a Gson instance set to exclude unexposed fields will read and write. The
 * methods ending in Fields group these values into Double arrays. Most groups have a fixed length,
 * but maFields, mavolFields and maAmountFields read the current switches from AlgorithmSettings on
 * every call, so their length follows the settings. parse has an empty body and changes nothing.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmSettings;

import java.util.ArrayList;
import java.util.List;

public class KlineData extends ChartData {

    @Expose
    public boolean bb;
    @Expose
    public boolean bs;
    @Expose
    public boolean longhu;

    public List<LongHuEvent> exitRights;
    public List<Interval> QKs;
    @Expose
    public double open;
    @Expose
    public double high;
    @Expose
    public double low;
    /**
     * close is a boxed Double while open, high and low are primitives, so close is the only price
     * that can be null. In klineFields a null can therefore appear only in the last slot.
     */
    @Expose
    public Double close;
    @Expose
    public double chg;
    @Expose
    public double percent;
    /**
     * The JSON key "turnoverrate" is mapped onto this camel-case field.
     */
    @Expose
    @SerializedName("turnoverrate")
    public double turnoverRate;
    @Expose
    public double amount;
    /**
     * volume is a primitive long, so it reads 0 when absent rather than null. mavolFields widens
     * it to double, which loses exactness only above 2^53.
     */
    @Expose
    public long volume;

    /**
     * 均线数据
     */
    @Expose
    public Double ma1;
    @Expose
    public Double ma2;
    @Expose
    public Double ma3;

    @Expose
    public Double ma4;

    @Expose
    public Double ma5;

    @Expose
    public Double ma6;

    @Expose
    public Double ma7;

    @Expose
    public Double mavol1;

    @Expose
    public Double mavol2;

    @Expose
    public Double maAmount1;

    @Expose
    public Double maAmount2;

    @Expose
    public Double kdjk;
    @Expose
    public Double kdjd;
    @Expose
    public Double kdjj;
    @Expose
    public Double dif;
    @Expose
    public Double dea;
    @Expose
    public Double macd;
    @Expose
    public Double rsi1;
    @Expose
    public Double rsi2;
    @Expose
    public Double rsi3;
    @Expose
    public Double wr6;
    @Expose
    public Double wr10;
    @Expose
    public Double cci;
    @Expose
    public Double pe;
    @Expose
    public Double bias1;
    @Expose
    public Double bias2;
    @Expose
    public Double bias3;

    @Expose
    public Double psy;
    @Expose
    public Double psyma;

    @Expose
    public Double ub;
    @Expose
    public Double lb;

    @Expose
    public Double pb;
    @Expose
    public Double ps;
    @Expose
    public Double pcf;
    @Expose
    public Double market_capital;
    @Expose
    public Double balance;
    @Expose
    public Double hold_volume_cn;
    @Expose
    public Double hold_ratio_cn;
    @Expose
    public Double net_volume_cn;
    @Expose
    public Double hold_volume_hk;
    @Expose
    public Double hold_ratio_hk;
    @Expose
    public Double net_volume_hk;
    @Expose
    public Double md;

    /**
     * Returns the bar as open, high, low, close in that fixed order. The first three are boxed
     * from primitives and are never null.
     */
    public Double[] klineFields() {
        return new Double[]{
                open,
                high,
                low,
                close
        };
    }

    /**
     * Looks up the moving-average switches on every call and adds each average only when its onOff
     * equals 1, keeping the order ma1 to ma7. For example, if only ma1 and ma3 are switched on,
     * the result is {ma1, ma3}: index 1 holds ma3, not ma2. With every switch off the array is
     * empty, and an enabled average whose value is unset still adds a null.
     */
    public Double[] maFields() {
        AlgorithmDetailBean.MaBean bean = AlgorithmSettings.getInstance().getMaBean2();
        List<Double> result = new ArrayList<>();
        if (bean.getMa1().getOnOff() == 1) {
            result.add(ma1);
        }
        if (bean.getMa2().getOnOff() == 1) {
            result.add(ma2);
        }
        if (bean.getMa3().getOnOff() == 1) {
            result.add(ma3);
        }
        if (bean.getMa4().getOnOff() == 1) {
            result.add(ma4);
        }

        if (bean.getMa5().getOnOff() == 1) {
            result.add(ma5);
        }

        if (bean.getMa6().getOnOff() == 1) {
            result.add(ma6);
        }

        if (bean.getMa7().getOnOff() == 1) {
            result.add(ma7);
        }

        int size = result.size();
        // Passing an array of exactly the list's size lets toArray fill it and return that same
        // array.
        return result.toArray(new Double[size]);
    }

    /**
     * Slot 0 is always the raw volume widened to double, followed by mavol1 and then mavol2 when
     * each is switched on. The length is therefore 1 to 3, and index 1 is mavol2 when only V2 is
     * on.
     */
    public Double[] mavolFields() {
        AlgorithmDetailBean.VolumeBean bean = AlgorithmSettings.getInstance().getVolumeBean2();
        List<Double> result = new ArrayList<>();
        result.add((double) volume);
        if (bean.getV1().getOnOff() == 1) {
            result.add(mavol1);
        }
        if (bean.getV2().getOnOff() == 1) {
            result.add(mavol2);
        }

        int size = result.size();
        return result.toArray(new Double[size]);
    }

    /**
     * Works like mavolFields: amount always comes first, then maAmount1 and maAmount2 when their
     * switches are on, giving a length of 1 to 3.
     */
    public Double[] maAmountFields() {
        AlgorithmDetailBean.AmountBean bean = AlgorithmSettings.getInstance().getAmountBean2();
        List<Double> result = new ArrayList<>();
        result.add(amount);
        if (bean.getA1().getOnOff() == 1) {
            result.add(maAmount1);
        }
        if (bean.getA2().getOnOff() == 1) {
            result.add(maAmount2);
        }

        int size = result.size();
        return result.toArray(new Double[size]);
    }

    /**
     * The third slot reuses ma2, the same field that maFields returns for the second average
     * switch.
     */
    public Double[] bollFields() {
        return new Double[]{
                ub,
                lb,
                ma2
        };
    }

    public Double[] kdjFields() {
        return new Double[]{
                kdjk,
                kdjd,
                kdjj
        };
    }

    public Double[] macdFields() {
        return new Double[]{
                dif,
                dea,
                macd
        };
    }

    public Double[] rsiFields() {
        return new Double[]{
                rsi1,
                rsi2,
                rsi3
        };
    }

    public Double[] wrFields() {
        return new Double[]{
                wr6,
                wr10
        };
    }

    public Double[] biasFields() {
        return new Double[]{
                bias1,
                bias2,
                bias3
        };
    }

    /**
     * Wraps the single value in a one-element array, the same shape the multi-value groups use.
     * The element is null when cci is unset.
     */
    public Double[] cciFields() {
        return new Double[]{
                cci
        };
    }

    public Double[] psyFields() {
        return new Double[]{
                psy,
                psyma
        };
    }

    public Double[] pbFields() {
        return new Double[]{
                pb
        };
    }

    public Double[] peFields() {
        return new Double[]{
                pe
        };
    }

    public Double[] psFields() {
        return new Double[]{
                ps
        };
    }

    public Double[] pcfFields() {
        return new Double[]{
                pcf
        };
    }

    /**
     * Each of these single-field methods returns a fresh one-element array around its field, with
     * null kept as null.
     */
    public Double[] marketCapitalFields() {
        return new Double[]{market_capital};
    }

    public Double[] balanceFields() {
        return new Double[]{balance};
    }

    public Double[] holdVolumeCnFields() {
        return new Double[]{hold_volume_cn};
    }

    public Double[] holdRatioCnFields() {
        return new Double[]{hold_ratio_cn};
    }

    public Double[] netVolumeCnFields() {
        return new Double[]{net_volume_cn};
    }

    public Double[] holdVolumeHkFields() {
        return new Double[]{hold_volume_hk};
    }

    public Double[] holdRatioHkFields() {
        return new Double[]{hold_ratio_hk};
    }

    public Double[] netVolumeHkFields() {
        return new Double[]{net_volume_hk};
    }

    public void parse(JsonElement data) {

    }

}
