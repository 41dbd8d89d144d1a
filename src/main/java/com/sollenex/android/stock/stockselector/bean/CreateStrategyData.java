/*
 * Models a strategy configuration that Gson parses into three markets, cn, hk and us, each holding
 * titled groups of options. The nesting runs CreateStrategyData → StrateGyData → ListBean →
 * OptionsBean, and every level is Serializable, so the whole tree can be written as one object.
 * Each OptionsBean carries both the option's definition (request key, units, regular, sub-option
 * lists and type) and its current choices (selection flags, custom min and max, picker rows,
 * industries and areas). Setters store values as given with no null handling, so fields absent
 * from the JSON stay null, 0 or false.
 */
package com.sollenex.android.stock.stockselector.bean;

import com.google.gson.annotations.Expose;
import com.sollenex.android.stock.model.StrategyRequestData;

import java.io.Serializable;
import java.util.List;

/**
 * 选股策略数据，由Gson解析，市场分别为cn, hk, us
 */

public class CreateStrategyData implements Serializable {


    @Expose
    private StrateGyData cn;
    @Expose
    private StrateGyData hk;
    @Expose
    private StrateGyData us;

    public StrateGyData getCn() {
        return cn;
    }

    public void setCn(StrateGyData cn) {
        this.cn = cn;
    }

    public StrateGyData getHk() {
        return hk;
    }

    public void setHk(StrateGyData hk) {
        this.hk = hk;
    }

    public StrateGyData getUs() {
        return us;
    }

    public void setUs(StrateGyData us) {
        this.us = us;
    }

    /**
     * One market's configuration is only a list of groups, and that list is null if the JSON omits
     * it.
     */
    public static class StrateGyData implements Serializable{
        @Expose
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * A titled group of options, whose options list keeps the order of the JSON array.
         */
        public static class ListBean implements Serializable{
            @Expose
            private String title;
            @Expose
            private List<OptionsBean> options;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            /**
             * One selectable condition. It shares eleven fields, by name and type, with
             * CacheStrategyData.SelectedOptionsBean, which keeps only those for caching; the
             * definition fields exist only here.
             */
            public static class OptionsBean implements Serializable {
                /**
                 * Primitive flags default to false when their key is missing from the JSON.
                 */
                @Expose
                private boolean canEditSubOptions;
                @Expose
                private boolean hasSelected;
                @Expose
                private String requestKey;
                @Expose
                private String regular;
                @Expose
                private String requestString;//请求的字符串
                @Expose
                private String units;//单位
                @Expose
                private String title;//标题
                @Expose
                private String subOptionDesc;//子指标名称
                /**
                 * Defaults to 0 when the key is missing, as the two picker row fields do.
                 */
                @Expose
                private int subOptionsType;
                /**
                 * Elements are StrategyRequestData objects, which must also be Serializable for
                 * this tree to be written with Java serialization.
                 */
                @Expose
                private List<StrategyRequestData> subOptionsLevel1;//子指标第一个数组
                @Expose
                private List<StrategyRequestData> subOptionsLevel2;//子指标第二个数组
                @Expose
                private String minCustomValue;//子指标的最小数
                @Expose
                private String maxCustomValue;//子指标的最大数
                @Expose
                private int pickerSelectedRow1;//用来记录pickerView选择的数据
                @Expose
                private int pickerSelectedRow2;
                @Expose
                private boolean hasEditedSubOption;
                /**
                 * Both lists default to null, not to an empty list, when the JSON has no such key.
                 */
                @Expose
                private List<Contact> industriesArray;
                @Expose
                private List<RegionCityBean> areaArray;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getSubOptionDesc() {
                    return subOptionDesc;
                }

                public void setSubOptionDesc(String subOptionDesc) {
                    // Stored as given. Unlike the cached copy's setter, null is not turned into ""
                    // here.
                    this.subOptionDesc = subOptionDesc;
                }

                public String getRequestKey() {
                    return requestKey;
                }

                public void setRequestKey(String requestKey) {
                    this.requestKey = requestKey;
                }

                public boolean isCanEditSubOptions() {
                    return canEditSubOptions;
                }

                public void setCanEditSubOptions(boolean canEditSubOptions) {
                    this.canEditSubOptions = canEditSubOptions;
                }

                public String getUnits() {
                    return units;
                }

                public void setUnits(String units) {
                    this.units = units;
                }

                public String getRegular() {
                    return regular;
                }

                public void setRegular(String regular) {
                    this.regular = regular;
                }

                public int getSubOptionsType() {
                    return subOptionsType;
                }

                public void setSubOptionsType(int subOptionsType) {
                    this.subOptionsType = subOptionsType;
                }

                public List<StrategyRequestData> getSubOptionsLevel1() {
                    return subOptionsLevel1;
                }

                public void setSubOptionsLevel1(List<StrategyRequestData> subOptionsLevel1) {
                    this.subOptionsLevel1 = subOptionsLevel1;
                }

                public List<StrategyRequestData> getSubOptionsLevel2() {
                    return subOptionsLevel2;
                }

                public void setSubOptionsLevel2(List<StrategyRequestData> subOptionsLevel2) {
                    this.subOptionsLevel2 = subOptionsLevel2;
                }

                public boolean isHasSelected() {
                    return hasSelected;
                }

                public void setHasSelected(boolean hasSelected) {
                    this.hasSelected = hasSelected;
                }

                public List<Contact> getIndustriesArray() {
                    return industriesArray;
                }

                public void setIndustriesArray(List<Contact> industriesArray) {
                    // A list passed in is kept by reference and is not copied, and null stays
                    // null.
                    this.industriesArray = industriesArray;
                }

                public String getRequestString() {
                    return requestString;
                }

                public void setRequestString(String requestString) {
                    this.requestString = requestString;
                }

                public String getMaxCustomValue() {
                    return maxCustomValue;
                }

                public void setMaxCustomValue(String maxCustomValue) {
                    // Custom bounds are kept as strings exactly as set, and nothing here checks
                    // that min is below max.
                    this.maxCustomValue = maxCustomValue;
                }

                public String getMinCustomValue() {
                    return minCustomValue;
                }

                public void setMinCustomValue(String minCustomValue) {
                    this.minCustomValue = minCustomValue;
                }

                public int getPickerSelectedRow1() {
                    return pickerSelectedRow1;
                }

                public void setPickerSelectedRow1(int pickerSelectedRow1) {
                    this.pickerSelectedRow1 = pickerSelectedRow1;
                }

                public int getPickerSelectedRow2() {
                    return pickerSelectedRow2;
                }

                public void setPickerSelectedRow2(int pickerSelectedRow2) {
                    this.pickerSelectedRow2 = pickerSelectedRow2;
                }

                public boolean isHasEditedSubOption() {
                    return hasEditedSubOption;
                }

                public void setHasEditedSubOption(boolean hasEditedSubOption) {
                    this.hasEditedSubOption = hasEditedSubOption;
                }


                public List<RegionCityBean> getAreaArray() {
                    return areaArray;
                }

                public void setAreaArray(List<RegionCityBean> areaArray) {
                    // The same by-reference and null rules apply as for the industries list.
                    this.areaArray = areaArray;
                }
            }
        }
    }

}
