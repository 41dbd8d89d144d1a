/*
 * Holds one process-wide set of chart indicator settings and moves it between memory, Android
 * SharedPreferences and JSON. A caller reaches the single instance through getInstance, installs a
 * bean with setDetail or reset, and may persist it per symbol with saveDetail or read one back
 * with loadDetail. Incoming JSON is reshaped by parseDetail into the bean layout, and two beans
 * can be combined indicator by indicator with merge. The in-memory bean also drives
 * getMaxActiveValue, while recalculation requests are forwarded to IndicatorCalculator.
 */
package com.sollenex.android.stockchart.algorithm.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.stockchart.algorithm.calculate.manager.IndicatorCalculator;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 保存指标信息
 */
public class AlgorithmSettings {

    /**
     * Holder idiom: the JVM initialises this nested class on the first getInstance call, so the
     * instance is created lazily and exactly once, without explicit locking.
     */
    private static class InstanceHolder {
        private static AlgorithmSettings instance = new AlgorithmSettings();
    }

    /**
     * Name of the SharedPreferences file that saveDetail and loadDetail share; each symbol is a
     * separate key inside it, so the two must keep using the same name to find each other's
     * entries.
     */
    private final String prefsName = "KLINE_SETTING";
    /**
     * Current settings read by the getters and getMaxActiveValue; starts as an empty bean and is
     * replaced wholesale by setDetail or reset, never edited field by field here.
     */
    private AlgorithmDetailBean detail = new AlgorithmDetailBean();
    /**
     * In-memory auxiliary-indicator count, separate from the persisted value under the MultiAuxNum
     * key.
     */
    private int multiAuxNum;

    /**
     * Private so that InstanceHolder is the only place an instance is built.
     */
    private AlgorithmSettings() {
    }

    /**
     * Replaces the shared bean for every caller of getInstance; a null argument is accepted, and
     * getMaxActiveValue then returns 0.
     */
    public void setDetail(AlgorithmDetailBean detail) {
        this.detail = detail;
    }

    /**
     * Discards the current settings in favour of a freshly constructed bean, whatever defaults
     * that bean's constructor gives.
     */
    public void reset() {
        detail = new AlgorithmDetailBean();
    }

    public static AlgorithmSettings getInstance() {
        return InstanceHolder.instance;
    }

    public AlgorithmDetailBean getDetail() {
        return this.detail;
    }

    /**
     * Each of these suffixed getters reads through getDetail, so it reflects whatever bean was
     * most recently installed rather than one captured earlier.
     */
    public AlgorithmDetailBean.MaBean getMaBean2() {
        return getDetail().getMaBean();
    }

    public AlgorithmDetailBean.BollBean getBollBean2() {
        return getDetail().getBollBean();
    }

    public AlgorithmDetailBean.VolumeBean getVolumeBean2() {
        return getDetail().getVolumeBean();
    }

    public AlgorithmDetailBean.AmountBean getAmountBean2() {
        return getDetail().getAmountBean();
    }

    public AlgorithmDetailBean.MacdBean getMacdBean2() {
        return getDetail().getMacdBean();
    }

    public AlgorithmDetailBean.KdjBean getKdjBean2() {
        return getDetail().getKdjBean();
    }

    public AlgorithmDetailBean.RsiBean getRsiBean2() {
        return getDetail().getRsiBean();
    }

    public AlgorithmDetailBean.WrBean getWrBean2() {
        return getDetail().getWrBean();
    }

    public AlgorithmDetailBean.CciBean getCciBean2() {
        return getDetail().getCciBean();
    }

    public AlgorithmDetailBean.BiasBean getBiasBean2() {
        return getDetail().getBiasBean();
    }

    public AlgorithmDetailBean.PsyBean getPsyBean2() {
        return getDetail().getPsyBean();
    }

    /**
     * 获取辅助指标的个数
     */
    public int loadMultiAuxNum(Context context) {
        // Reads through PrefsUtil under the same key that saveMultiAuxNum writes; the in-memory
        // field is left untouched.
        return PrefsUtil.getInt("MultiAuxNum", 2, context);
    }

    public void saveMultiAuxNum(Context context, int multiAuxNum) {
        this.multiAuxNum = loadMultiAuxNum(context);
        PrefsUtil.putInt("MultiAuxNum", multiAuxNum, context);

    }
    /**
     * Returns only the in-memory field; it is not reloaded from preferences here.
     */
    public int getMultiAuxNum() {
        return this.multiAuxNum;
    }

    /**
     * Sets the in-memory count only; nothing is persisted.
     */
    public void setMultiAuxNum(int multiAuxNum){
       this.multiAuxNum = multiAuxNum;
    }

    public void saveDetail(Context context, String symbol) {
        // Silently does nothing when there is no context, no bean or no symbol, so callers cannot
        // tell a skipped save from a completed one.
        if (context == null || detail == null || TextUtils.isEmpty(symbol)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The whole bean is serialised with Gson and stored under the symbol, so saving the same
        // symbol again overwrites its previous entry.
        String json = new Gson().toJson(detail);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a loadDetail right after sees the new value.
        sp.edit().putString(symbol, json).apply();
    }

    /**
     * Returns a new bean built from the stored JSON and does not install it; the caller must pass
     * it to setDetail to make it current.
     */
    public AlgorithmDetailBean loadDetail(Context context, String symbol) {
        if (context == null || TextUtils.isEmpty(symbol)) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key yields the empty-string default, which the check below turns into a null
        // result, the same as a null context or empty symbol.
        String json = sp.getString(symbol, "");
        if (!TextUtils.isEmpty(json)) {
            // Gson's fromJson is not wrapped in a try here, so malformed stored text throws a
            // JsonSyntaxException to the caller.
            AlgorithmDetailBean detailBean = new Gson().fromJson(json, AlgorithmDetailBean.class);
            return detailBean;
        } else {
            return null;
        }
    }

    /**
     * Regroups a response of the form data.items[] into one object keyed by indicator type, then
     * lets Gson bind that object to AlgorithmDetailBean. For example, an item {type:"T",
     * update_time:5, settings:[{name:"a",...}]} becomes
     * {"T":{"update_time":5,"type":"T","a":{name:"a",...}}}. Which keys actually bind depends on
     * how AlgorithmDetailBean names its fields; keys it does not declare are ignored by Gson.
     */
    public AlgorithmDetailBean parseDetail(JsonObject jsonObject) {
        try {
            JsonObject json = new JsonObject();
            // Missing data or items, or items that are not an array, raise an exception that the
            // catch below turns into a null result.
            JsonArray array = jsonObject.get("data").getAsJsonObject().getAsJsonArray("items");
            for (int i = 0; i < array.size(); i++) {
                JsonObject element = array.get(i).getAsJsonObject();
                String type = element.get("type").getAsString();
                JsonObject typeJson = new JsonObject();
                // The item's own update_time and type are copied beside the settings so the bound
                // bean carries the timestamp that merge compares.
                typeJson.add("update_time", element.get("update_time"));
                typeJson.add("type", element.get("type"));
                JsonArray array2 = element.getAsJsonArray("settings");
                for (int j = 0; j < array2.size(); j++) {
                    JsonObject element2 = array2.get(j).getAsJsonObject();
                    // Each setting is stored whole under its name; if two settings share a name,
                    // JsonObject.add keeps the later one.
                    typeJson.add(element2.get("name").getAsString(), element2);
                }
                // A repeated type likewise replaces the earlier item's object, so the last item of
                // each type wins.
                json.add(type, typeJson);
            }
            Gson gson = new Gson();
            return gson.fromJson(json, AlgorithmDetailBean.class);
        } catch (Exception e) {
            // Any failure while reshaping or binding is only printed and reported as null, so
            // callers must handle a null bean.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 逐个指标合并：两者不同时取 update_time 较新的一个，否则取 detail2 的
     *
     * @return 合并成一个总的detail
     */
    public AlgorithmDetailBean merge(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2) {
        // Both inputs are required; one null argument gives a null result rather than the other
        // bean.
        if (detail1 == null || detail2 == null) {
            return null;
        }
        // The result starts as null; mergeMa sees that and creates the bean, and each later helper
        // receives and returns that same object, filling in one indicator per step. Indicators not
        // handled by a helper keep the new bean's defaults.
        AlgorithmDetailBean detail = null;
        detail = mergeMa(detail1, detail2, detail);
        detail = mergeBoll(detail1, detail2, detail);
        detail = mergeVolume(detail1, detail2, detail);
        detail = mergeAmount(detail1, detail2, detail);
        detail = mergeMacd(detail1, detail2, detail);
        detail = mergeKdj(detail1, detail2, detail);
        detail = mergeRsi(detail1, detail2, detail);
        detail = mergeWr(detail1, detail2, detail);
        detail = mergeCci(detail1, detail2, detail);
        detail = mergeBias(detail1, detail2, detail);
        detail = mergePsy(detail1, detail2, detail);
        return detail;
    }


    /**
     * Picks the PSY part for the merged bean. The second bean's part is taken when either part is
     * null, either part prints as empty text, or both print the same; otherwise the first bean's
     * part is chosen only when its update_time is strictly greater. For example, times 200 and 100
     * choose the first part, while 100 and 100 choose the second. A null second part therefore
     * leaves null in the result even when the first part exists.
     */
    private AlgorithmDetailBean mergePsy(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.PsyBean psyBean1 = detail1.getPsyBean();
        AlgorithmDetailBean.PsyBean psyBean2 = detail2.getPsyBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        // Sameness is judged by the toString text of the two parts, not by equals, so it depends
        // on what that method prints.
        if (psyBean1 == null || psyBean2 == null || TextUtils.isEmpty(psyBean1.toString()) || TextUtils.isEmpty(psyBean2.toString())
                || TextUtils.equals(psyBean1.toString(), psyBean2.toString())) {
            detail.setPsyBean(psyBean2);
        } else {
            if (psyBean1.getUpdate_time() > psyBean2.getUpdate_time()) {
                detail.setPsyBean(psyBean1);
            } else {
                detail.setPsyBean(psyBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the BIAS part; ties in update_time go to
     * detail2.
     */
    private AlgorithmDetailBean mergeBias(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.BiasBean biasBean1 = detail1.getBiasBean();
        AlgorithmDetailBean.BiasBean biasBean2 = detail2.getBiasBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (biasBean1 == null || biasBean2 == null || TextUtils.isEmpty(biasBean1.toString()) || TextUtils.isEmpty(biasBean2.toString())
                || TextUtils.equals(biasBean1.toString(), biasBean2.toString())) {
            detail.setBiasBean(biasBean2);
        } else {
            if (biasBean1.getUpdate_time() > biasBean2.getUpdate_time()) {
                detail.setBiasBean(biasBean1);
            } else {
                detail.setBiasBean(biasBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the CCI part.
     */
    private AlgorithmDetailBean mergeCci(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.CciBean cciBean1 = detail1.getCciBean();
        AlgorithmDetailBean.CciBean cciBean2 = detail2.getCciBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (cciBean1 == null || cciBean2 == null || TextUtils.isEmpty(cciBean1.toString()) || TextUtils.isEmpty(cciBean2.toString())
                || TextUtils.equals(cciBean1.toString(), cciBean2.toString())) {
            detail.setCciBean(cciBean2);
        } else {
            if (cciBean1.getUpdate_time() > cciBean2.getUpdate_time()) {
                detail.setCciBean(cciBean1);
            } else {
                detail.setCciBean(cciBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the WR part.
     */
    private AlgorithmDetailBean mergeWr(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.WrBean wrBean1 = detail1.getWrBean();
        AlgorithmDetailBean.WrBean wrBean2 = detail2.getWrBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (wrBean1 == null || wrBean2 == null || TextUtils.isEmpty(wrBean1.toString()) || TextUtils.isEmpty(wrBean2.toString())
                || TextUtils.equals(wrBean1.toString(), wrBean2.toString())) {
            detail.setWrBean(wrBean2);
        } else {
            if (wrBean1.getUpdate_time() > wrBean2.getUpdate_time()) {
                detail.setWrBean(wrBean1);
            } else {
                detail.setWrBean(wrBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the RSI part.
     */
    private AlgorithmDetailBean mergeRsi(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.RsiBean rsiBean1 = detail1.getRsiBean();
        AlgorithmDetailBean.RsiBean rsiBean2 = detail2.getRsiBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (rsiBean1 == null || rsiBean2 == null || TextUtils.isEmpty(rsiBean1.toString()) || TextUtils.isEmpty(rsiBean2.toString())
                || TextUtils.equals(rsiBean1.toString(), rsiBean2.toString())) {
            detail.setRsiBean(rsiBean2);
        } else {
            if (rsiBean1.getUpdate_time() > rsiBean2.getUpdate_time()) {
                detail.setRsiBean(rsiBean1);
            } else {
                detail.setRsiBean(rsiBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the KDJ part.
     */
    private AlgorithmDetailBean mergeKdj(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.KdjBean kdjBean1 = detail1.getKdjBean();
        AlgorithmDetailBean.KdjBean kdjBean2 = detail2.getKdjBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (kdjBean1 == null || kdjBean2 == null || TextUtils.isEmpty(kdjBean1.toString()) || TextUtils.isEmpty(kdjBean2.toString())
                || TextUtils.equals(kdjBean1.toString(), kdjBean2.toString())) {
            detail.setKdjBean(kdjBean2);
        } else {
            if (kdjBean1.getUpdate_time() > kdjBean2.getUpdate_time()) {
                detail.setKdjBean(kdjBean1);
            } else {
                detail.setKdjBean(kdjBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the MACD part.
     */
    private AlgorithmDetailBean mergeMacd(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.MacdBean macdBean1 = detail1.getMacdBean();
        AlgorithmDetailBean.MacdBean macdBean2 = detail2.getMacdBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (macdBean1 == null || macdBean2 == null || TextUtils.isEmpty(macdBean1.toString()) || TextUtils.isEmpty(macdBean2.toString())
                || TextUtils.equals(macdBean1.toString(), macdBean2.toString())) {
            detail.setMacdBean(macdBean2);
        } else {
            if (macdBean1.getUpdate_time() > macdBean2.getUpdate_time()) {
                detail.setMacdBean(macdBean1);
            } else {
                detail.setMacdBean(macdBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the volume part.
     */
    private AlgorithmDetailBean mergeVolume(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.VolumeBean volumeBean1 = detail1.getVolumeBean();
        AlgorithmDetailBean.VolumeBean volumeBean2 = detail2.getVolumeBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (volumeBean1 == null || volumeBean2 == null || TextUtils.isEmpty(volumeBean1.toString()) || TextUtils.isEmpty(volumeBean2.toString())
                || TextUtils.equals(volumeBean1.toString(), volumeBean2.toString())) {
            detail.setVolumeBean(volumeBean2);
        } else {
            if (volumeBean1.getUpdate_time() > volumeBean2.getUpdate_time()) {
                detail.setVolumeBean(volumeBean1);
            } else {
                detail.setVolumeBean(volumeBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the amount part.
     */
    private AlgorithmDetailBean mergeAmount(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.AmountBean amountBean1 = detail1.getAmountBean();
        AlgorithmDetailBean.AmountBean amountBean2 = detail2.getAmountBean();

        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (amountBean1 == null || amountBean2 == null || TextUtils.isEmpty(amountBean1.toString()) || TextUtils.isEmpty(amountBean2.toString())
                || TextUtils.equals(amountBean1.toString(), amountBean2.toString())) {
            detail.setAmountBean(amountBean2);
        } else {
            if (amountBean1.getUpdate_time() > amountBean2.getUpdate_time()) {
                detail.setAmountBean(amountBean1);
            } else {
                detail.setAmountBean(amountBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the BOLL part.
     */
    private AlgorithmDetailBean mergeBoll(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.BollBean bollBean1 = detail1.getBollBean();
        AlgorithmDetailBean.BollBean bollBean2 = detail2.getBollBean();

        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (bollBean1 == null || bollBean2 == null || TextUtils.isEmpty(bollBean1.toString()) || TextUtils.isEmpty(bollBean2.toString())
                || TextUtils.equals(bollBean1.toString(), bollBean2.toString())) {
            detail.setBollBean(bollBean2);
        } else {
            if (bollBean1.getUpdate_time() > bollBean2.getUpdate_time()) {
                detail.setBollBean(bollBean1);
            } else {
                detail.setBollBean(bollBean2);
            }
        }
        return detail;
    }

    /**
     * Same selection rule as mergePsy, applied to the MA part; it is called first in merge, so it
     * is the helper that normally creates the result bean.
     */
    private AlgorithmDetailBean mergeMa(AlgorithmDetailBean detail1, AlgorithmDetailBean detail2, AlgorithmDetailBean detail) {
        AlgorithmDetailBean.MaBean maBean1 = detail1.getMaBean();
        AlgorithmDetailBean.MaBean maBean2 = detail2.getMaBean();
        if (detail == null) {
            detail = new AlgorithmDetailBean();
        }
        if (maBean1 == null || maBean2 == null || TextUtils.isEmpty(maBean1.toString()) || TextUtils.isEmpty(maBean2.toString())
                || TextUtils.equals(maBean1.toString(), maBean2.toString())) {
            detail.setMaBean(maBean2);
        } else {
            if (maBean1.getUpdate_time() > maBean2.getUpdate_time()) {
                detail.setMaBean(maBean1);
            } else {
                detail.setMaBean(maBean2);
            }
        }
        return detail;
    }

    /**
     * 重新计算指定的指标
     *
     * @param indicator 指标名
     */
    public void calculateIndicator(String indicator) {

        // A switch on a null String throws NullPointerException, and any name not listed falls
        // through with no recalculation. The volume and amount cases are keyed by the Chinese
        // labels, so callers must pass exactly those strings.
        switch (indicator) {
            case "MA":
                IndicatorCalculator.recalculateMa();
                break;

            case "BOLL":
                IndicatorCalculator.recalculateBoll();
                break;

            case "成交量":
                IndicatorCalculator.recalculateVolume();
                break;

            case "成交额":
                IndicatorCalculator.recalculateAmount();
                break;

            case "MACD":
                IndicatorCalculator.recalculateMacd();
                break;

            case "KDJ":
                IndicatorCalculator.recalculateKdj();
                break;

            case "RSI":
                IndicatorCalculator.recalculateRsi();
                break;

            case "WR":
                IndicatorCalculator.recalculateWr();
                break;

            case "CCI":
                IndicatorCalculator.recalculateCci();
                break;

            case "BIAS":
                IndicatorCalculator.recalculateBias();
                break;

            case "PSY":
                IndicatorCalculator.recalculatePsy();
                break;
        }
    }

    public void recalculate(int beginIndex, int endIndex) {
        // Delegates the index range unchanged; how the bounds are interpreted is left to
        // IndicatorCalculator.
        IndicatorCalculator.calculateRange(beginIndex, endIndex);
    }

    /**
     * 获取所有已开启指标参数中的最大值
     */
    public int getMaxActiveValue() {
        // Uses the in-memory bean only, never the stored preferences; with no bean installed the
        // answer is 0.
        if (detail == null) {
            return 0;
        }
        // Collects switched-on parameter values from every indicator part, then returns the
        // largest. For example, MA entries 5 and 10 on and 60 off, plus a BOLL entry of 20 on,
        // give a maximum of 20.
        List<Integer> list = new ArrayList<>();
        AlgorithmDetailBean.MaBean maBean = detail.getMaBean();
        AlgorithmDetailBean.BollBean bollBean = detail.getBollBean();
        AlgorithmDetailBean.BiasBean biasBean = detail.getBiasBean();
        AlgorithmDetailBean.CciBean cciBean = detail.getCciBean();
        AlgorithmDetailBean.KdjBean kdjBean = detail.getKdjBean();
        AlgorithmDetailBean.MacdBean macdBean = detail.getMacdBean();
        AlgorithmDetailBean.PsyBean psyBean = detail.getPsyBean();
        AlgorithmDetailBean.RsiBean rsiBean = detail.getRsiBean();
        AlgorithmDetailBean.VolumeBean volumeBean = detail.getVolumeBean();
        AlgorithmDetailBean.AmountBean amountBean = detail.getAmountBean();
        AlgorithmDetailBean.WrBean wrBean = detail.getWrBean();
        // Each part is skipped when it is null or its list is null or empty, so a partly filled
        // bean still yields a result.
        if (maBean != null && maBean.getList() != null && maBean.getList().size() > 0) {
            collectActiveValues(list, maBean.getList());
        }
        if (bollBean != null && bollBean.getList() != null && bollBean.getList().size() > 0) {
            collectActiveValues(list, bollBean.getList());
        }
        if (biasBean != null && biasBean.getList() != null && biasBean.getList().size() > 0) {
            collectActiveValues(list, biasBean.getList());
        }
        if (cciBean != null && cciBean.getList() != null && cciBean.getList().size() > 0) {
            collectActiveValues(list, cciBean.getList());
        }
        if (kdjBean != null && kdjBean.getList() != null && kdjBean.getList().size() > 0) {
            collectActiveValues(list, kdjBean.getList());
        }
        if (macdBean != null && macdBean.getList() != null && macdBean.getList().size() > 0) {
            collectActiveValues(list, macdBean.getList());
        }
        if (psyBean != null && psyBean.getList() != null && psyBean.getList().size() > 0) {
            collectActiveValues(list, psyBean.getList());
        }
        if (rsiBean != null && rsiBean.getList() != null && rsiBean.getList().size() > 0) {
            collectActiveValues(list, rsiBean.getList());
        }
        if (volumeBean != null && volumeBean.getList() != null && volumeBean.getList().size() > 0) {
            collectActiveValues(list, volumeBean.getList());
        }
        if (amountBean != null && amountBean.getList() != null && amountBean.getList().size() > 0) {
            collectActiveValues(list, amountBean.getList());
        }
        if (wrBean != null && wrBean.getList() != null && wrBean.getList().size() > 0) {
            collectActiveValues(list, wrBean.getList());
        }
        // Collections.max throws on an empty list, so this guard returns 0 when no entry was
        // switched on.
        if (list.size() > 0) {
            return Collections.max(list);
        }
        return 0;
    }

    /**
     * Appends to the caller's list instead of returning a new one, so getMaxActiveValue can pool
     * values from all indicators before taking the maximum.
     */
    private void collectActiveValues(List<Integer> list, List<AlgorithmDetailBean.ADIBean> adis) {
        for (AlgorithmDetailBean.ADIBean adi : adis) {
            // Only an on/off flag exactly equal to 1 counts; any other value leaves the entry out
            // of the maximum.
            if (adi.getOnOff() == 1) {
                list.add(Integer.valueOf(adi.getValue()));
            }
        }
    }

}
