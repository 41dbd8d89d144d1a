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

        @Override
        public int compareTo(ItemsBean another) {
            return type - another.type;
        }
    }
}
