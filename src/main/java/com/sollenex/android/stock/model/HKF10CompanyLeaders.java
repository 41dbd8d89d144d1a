/*
 * Wraps a list of company-leader records that sits under the JSON key "items" and is reached
 * through getSkholder and setSkholder. Each SkholderBean keeps boxed values, so any key missing
 * from a record reads back as null.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HKF10CompanyLeaders {

    /**
     * Gson reads the field, not the accessor, so the key stays "items" whatever the getter and
     * setter are called.
     */
    @Expose
    private List<SkholderBean> items;

    public List<SkholderBean> getSkholder() {
        return items;
    }

    public void setSkholder(List<SkholderBean> items) {
        this.items = items;
    }

    public static class SkholderBean {
        @Expose
        private Long idvunic;
        @Expose
        private String name;
        @Expose
        private String psnname_ogdis;
        @Expose
        private Integer psnrefc;

        public Long getIdvunic() {
            return idvunic;
        }

        public void setIdvunic(Long idvunic) {
            this.idvunic = idvunic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPsnname_ogdis() {
            return psnname_ogdis;
        }

        public void setPsnname_ogdis(String psnname_ogdis) {
            this.psnname_ogdis = psnname_ogdis;
        }

        public Integer getPsnrefc() {
            return psnrefc;
        }

        public void setPsnrefc(Integer psnrefc) {
            this.psnrefc = psnrefc;
        }
    }
}
