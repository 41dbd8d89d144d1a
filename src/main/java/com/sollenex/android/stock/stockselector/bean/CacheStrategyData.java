/*
 * Holds the chosen strategy options in a Serializable form for saving locally, with one
 * SelectedOptionsBean per option for its chosen values and flags. It keeps the fields of
 * CreateStrategyData's OptionsBean that record the user's choices, but none of the option
 * definition such as requestKey, units or the sub-option lists. Every setter except setTitle turns
 * a null string into "" and a null list into an empty list.
 */
package com.sollenex.android.stock.stockselector.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 将选中的指标的数据缓存到本地时生成的对象
 */
public class CacheStrategyData implements Serializable {

    /**
     * Starts null, since no default list is created.
     */
    private List<SelectedOptionsBean> selectedOptions;

    public List<SelectedOptionsBean> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(List<SelectedOptionsBean> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    /**
     * The RegionCityBean and Contact lists are written along with this object, so their element
     * types must also be Serializable, or writing throws NotSerializableException.
     */
    public static class SelectedOptionsBean implements Serializable {

        /**
         * Fields start as null, 0 or false. The null-to-empty rules apply only to values that go
         * through the setters, so getters can still return null for a field that was never set.
         */
        private String title;
        private String subOptionDesc;
        private String requestString;
        private String minCustomValue;
        private String maxCustomValue;
        private List<RegionCityBean> areaArray;
        private int pickerSelectedRow1;
        private int pickerSelectedRow2;
        private List<Contact> industriesArray;
        private boolean hasSelected;//指标是否选中
        private boolean hasEditedSubOption;//是否修改过子指标

        public String getSubOptionDesc() {
            return subOptionDesc;
        }

        public void setSubOptionDesc(String subOptionDesc) {
            // A null description becomes "", so after this setter the field is not null.
            if (subOptionDesc == null) {
                this.subOptionDesc = "";
            } else {
                this.subOptionDesc = subOptionDesc;
            }
        }

        public String getMaxCustomValue() {
            return maxCustomValue;
        }

        public void setMaxCustomValue(String maxCustomValue) {
            if (maxCustomValue == null) {
                this.maxCustomValue = "";
            } else {
                this.maxCustomValue = maxCustomValue;
            }
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            // The title is stored as given, null included, unlike the other string setters.
            this.title = title;
        }

        public String getMinCustomValue() {
            return minCustomValue;
        }

        public void setMinCustomValue(String minCustomValue) {
            if (minCustomValue == null) {
                this.minCustomValue = "";
            } else {
                this.minCustomValue = minCustomValue;
            }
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

        public String getRequestString() {
            return requestString;
        }

        public void setRequestString(String requestString) {
            if (requestString == null) {
                this.requestString = "";
            } else {
                this.requestString = requestString;
            }
        }

        public List<Contact> getIndustriesArray() {
            return industriesArray;
        }

        public void setIndustriesArray(List<Contact> industriesArray) {
            // Null becomes a new empty list. A list that is passed in is kept by reference, so
            // later changes to that list show here.
            if (industriesArray == null) {
                this.industriesArray = new ArrayList<>();
            } else {
                this.industriesArray = industriesArray;
            }
        }

        public List<RegionCityBean> getAreaArray() {
            return areaArray;
        }

        public void setAreaArray(List<RegionCityBean> areaArray) {
            // Same rule as industries: null becomes an empty list, and any other list is shared,
            // not copied.
            if (areaArray == null) {
                this.areaArray = new ArrayList<>();
            } else {
                this.areaArray = areaArray;
            }
        }

        public boolean isHasSelected() {
            return hasSelected;
        }

        public void setHasSelected(boolean hasSelected) {
            this.hasSelected = hasSelected;
        }

        public boolean isHasEditedSubOption() {
            return hasEditedSubOption;
        }

        public void setHasEditedSubOption(boolean hasEditedSubOption) {
            this.hasEditedSubOption = hasEditedSubOption;
        }
    }
}
