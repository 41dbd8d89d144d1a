/*
 * Holds a tagged, timestamped list of rise and fall buckets, each with a type code, a name and a
 * count. ItemsBean is Comparable, so sorting the items by natural order arranges them through the
 * private order mapping. The outer class only hands back what it holds and never sorts the list
 * itself.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class RiseFallDistribution implements Serializable {
    @Expose
    private List<RiseFallDistribution.ItemsBean> items;
    @Expose
    private String tag;
    @Expose
    private long timestamp;

    public List<RiseFallDistribution.ItemsBean> getItems() {
        return items;
    }

    public String getTag() {
        return tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public static class ItemsBean implements Comparable<ItemsBean>, Serializable {
        @Expose
        private int count;
        @Expose
        private String name;
        @Expose
        private int type;

        public int getCount() {
            return count;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * 跌停 (14) first, the falling 1 to 4, flat 5, the rising 6 to 9, then 涨停 (13) last.
         */
        @Override
        public int compareTo(ItemsBean another) {
            return Integer.compare(order(type), order(another.type));
        }

        /**
         * Maps 14 to 0 and 13 to 10 and leaves every other type unchanged. For example, types 13,
         * 5, 14 and 7 become 10, 5, 0 and 7, so they sort as 14, 5, 7, 13. A type of 10 ties with
         * 13, and count and name never affect the order.
         */
        private static int order(int type) {
            return type == 14 ? 0 : type == 13 ? 10 : type;
        }
    }
}
