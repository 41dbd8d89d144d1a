/*
 * Wraps a JSON "items" array of dividend records, reached through getBonus and setBonus. Each
 * BonusBean keeps two Long values and a divdstep string. All three are boxed, so a key absent from
 * the JSON leaves null, and unboxing that null into a primitive throws NullPointerException.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class HKF10Dividend {

    @Expose
    private List<BonusBean> items;

    public List<BonusBean> getBonus() {
        return items;
    }

    public void setBonus(List<BonusBean> items) {
        this.items = items;
    }

    public static class BonusBean {
        @Expose
        private Long datedivpy;
        @Expose
        private String divdstep;
        @Expose
        private Long dertsdiv;

        public Long getDatedivpy() {
            return datedivpy;
        }

        public void setDatedivpy(Long datedivpy) {
            this.datedivpy = datedivpy;
        }

        public String getDivdstep() {
            return divdstep;
        }

        public void setDivdstep(String divdstep) {
            this.divdstep = divdstep;
        }

        public Long getDertsdiv() {
            return dertsdiv;
        }

        public void setDertsdiv(Long dertsdiv) {
            this.dertsdiv = dertsdiv;
        }
    }
}
