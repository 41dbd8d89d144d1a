/*
 * Models a Gson-parsed list of leader entries. Each ItemsBean holds an id, a position name, a
 * manage type code, a salary with its currency code, and a name. All fields are marked @Expose and
 * matched by field name, and the accessors store and return values without conversion.
 */
package com.sollenex.android.stock.model;

import java.util.List;

public class USF10CompanyLeaders {
    /**
     * Null when the response has no items key.
     */
    @com.google.gson.annotations.Expose
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {
        @com.google.gson.annotations.Expose
        private String personal_id;
        @com.google.gson.annotations.Expose
        private String position_name;
        @com.google.gson.annotations.Expose
        private String manage_type_code;
        /**
         * A boxed Double, so an absent salary stays null. currency_code is kept separately and is
         * not applied to this number here.
         */
        @com.google.gson.annotations.Expose
        private Double salary;
        @com.google.gson.annotations.Expose
        private String currency_code;
        @com.google.gson.annotations.Expose
        private String manager_name;

        public String getPersonal_id() {
            return personal_id;
        }

        public void setPersonal_id(String personal_id) {
            this.personal_id = personal_id;
        }

        /**
         * These accessors read and write the position_name field. Gson itself uses the field name
         * position_name as the JSON key, not the accessor name.
         */
        public String getPosition_name_cn() {
            return position_name;
        }

        public void setPosition_name_cn(String position_name_cn) {
            this.position_name = position_name_cn;
        }

        public String getManage_type_code() {
            return manage_type_code;
        }

        public void setManage_type_code(String manage_type_code) {
            this.manage_type_code = manage_type_code;
        }

        public Double getSalary() {
            return salary;
        }

        public void setSalary(Double salary) {
            this.salary = salary;
        }

        public String getCurrency_code() {
            return currency_code;
        }

        public void setCurrency_code(String currency_code) {
            this.currency_code = currency_code;
        }

        public String getManager_name() {
            return manager_name;
        }

        public void setManager_name(String manager_name) {
            this.manager_name = manager_name;
        }
    }
}
