/*
 * Carries an order-book snapshot for one symbol: price and percentage fields plus a list of
 * PankouTradeItem levels, each with buy and sell price, volume and order count.
 * getVerticalFivePankouItems turns the first five levels into a ten-row vertical ladder of
 * VerticalPankouItem. Both the snapshot and its levels are Parcelable. Each writeToParcel and its
 * matching CREATOR must handle fields in exactly the same order, so a new field has to be added at
 * the same position in both.
 */
package com.sollenex.android.stockchart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StockTradePankou implements Parcelable {

    @Expose
    private String symbol;
    /**
     * 时间戳
     */
    @Expose
    private long timestamp;
    /**
     * 价格
     */
    @Expose
    private Double price;

    @Expose
    private Double buyPct;

    @Expose
    private Double sellPct;

    @Expose
    private long diff;

    @Expose
    private Double ratio;

    @Expose
    private int level;

    private List<PankouTradeItem> tradeItems;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getBuyPct() {
        return buyPct;
    }

    public void setBuyPct(Double buyPct) {
        this.buyPct = buyPct;
    }

    public Double getSellPct() {
        return sellPct;
    }

    public void setSellPct(Double sellPct) {
        this.sellPct = sellPct;
    }

    public long getDiff() {
        return diff;
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }

    public Double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<PankouTradeItem> getTradeItems() {
        return tradeItems;
    }

    /**
     * Returns true only for a non-null, non-empty list. getVerticalFivePankouItems calls
     * tradeItems.size() without a null check, so this test guards it.
     */
    public boolean haveTradeItem(){
        return tradeItems != null && tradeItems.size() > 0;
    }

    /**
     * Builds ten rows: sell levels 5 down to 1, then buy levels 1 to 5. A level beyond the list is
     * replaced by a blank item. The fields are read directly, not through the null-to-zero
     * getters, so blank levels give null price and volume. For example, with 2 levels and filters
     * "S" and "B", the rows are S5, S4, S3, S2, S1, B1 to B5, where S5 to S3 and B3 to B5 are
     * blank.
     */
    public List<VerticalPankouItem> getVerticalFivePankouItems(String buyNameFilter,String sellNameFilter) {
        List<VerticalPankouItem> leftList = new ArrayList<>();
        List<VerticalPankouItem> rightList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PankouTradeItem item ;
            if (tradeItems.size() <= i){
                item = new PankouTradeItem();
            }else {
                item = tradeItems.get(i);
            }


            VerticalPankouItem left = new VerticalPankouItem();
            VerticalPankouItem right = new VerticalPankouItem();

            left.name = sellNameFilter + (i + 1);
            left.price = item.sellPrice;
            left.volume = item.sellVolume;

            right.name = buyNameFilter + (i + 1);
            right.price = item.buyPrice;
            right.volume = item.buyVolume;
            leftList.add(left);
            rightList.add(right);
        }
        // Reversing the sell rows puts level 5 on top, so sell level 1 sits directly above buy
        // level 1 in the combined list.
        Collections.reverse(leftList);
        List<VerticalPankouItem> result = new ArrayList<>();
        result.addAll(leftList);
        result.addAll(rightList);
        return result;
    }

    public void setTradeItems(List<PankouTradeItem> tradeItems) {
        this.tradeItems = tradeItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeLong(this.timestamp);
        // The boxed Doubles are written with writeValue, which records a type tag so a null
        // survives the round trip; writeDouble could not carry a null.
        dest.writeValue(this.price);
        dest.writeValue(this.buyPct);
        dest.writeValue(this.sellPct);
        dest.writeLong(this.diff);
        dest.writeValue(this.ratio);
        dest.writeInt(this.level);
        dest.writeList(this.tradeItems);
    }

    public static final Parcelable.Creator<StockTradePankou> CREATOR = new Parcelable.Creator<StockTradePankou>() {
        @Override
        public StockTradePankou createFromParcel(Parcel source) {
            StockTradePankou pankou = new StockTradePankou();
            pankou.symbol = source.readString();
            pankou.timestamp = source.readLong();
            pankou.price = (Double) source.readValue(Double.class.getClassLoader());
            pankou.buyPct = (Double) source.readValue(Double.class.getClassLoader());
            pankou.sellPct = (Double) source.readValue(Double.class.getClassLoader());
            pankou.diff = source.readLong();
            pankou.ratio = (Double) source.readValue(Double.class.getClassLoader());
            pankou.level = source.readInt();
            // The list is created before the call because readList adds into an existing list
            // rather than returning a new one.
            pankou.tradeItems = new ArrayList<>();
            source.readList(pankou.tradeItems, PankouTradeItem.class.getClassLoader());
            return pankou;
        }

        @Override
        public StockTradePankou[] newArray(int size) {
            return new StockTradePankou[size];
        }
    };

    /**
     * One order-book level: buy and sell price, volume and order count, all boxed so that each can
     * be unset.
     */
    public static class PankouTradeItem implements Parcelable {

        /**
         * 买入价
         */
        private Double buyPrice;
        /**
         * 卖出价
         */
        private Double sellPrice;
        /**
         * 买入量
         */
        private Long buyVolume;
        /**
         * 卖出量
         */
        private Long sellVolume;
        /**
         * 买入单数
         */
        private Integer buyNumber;
        /**
         * 卖出单数
         */
        private Integer sellNumber;

        public PankouTradeItem() {
        }


        /**
         * The price and volume getters return 0 in place of null. The buyNumber and sellNumber
         * getters have no such default and can return null.
         */
        public Double getBuyPrice() {
            return buyPrice == null ? 0 : buyPrice;
        }

        public void setBuyPrice(Double buyPrice) {
            this.buyPrice = buyPrice;
        }

        public Double getSellPrice() {
            return sellPrice == null ? 0 : sellPrice;
        }

        public void setSellPrice(Double sellPrice) {
            this.sellPrice = sellPrice;
        }

        public Long getBuyVolume() {
            return buyVolume == null ? 0 : buyVolume;
        }

        public void setBuyVolume(Long buyVolume) {
            this.buyVolume = buyVolume;
        }

        public Long getSellVolume() {
            return sellVolume == null ? 0 : sellVolume;
        }

        public void setSellVolume(Long sellVolume) {
            this.sellVolume = sellVolume;
        }

        public Integer getBuyNumber() {
            return buyNumber;
        }

        public void setBuyNumber(Integer buyNumber) {
            this.buyNumber = buyNumber;
        }

        public Integer getSellNumber() {
            return sellNumber;
        }

        public void setSellNumber(Integer sellNumber) {
            this.sellNumber = sellNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // All six boxed fields go through writeValue so that nulls survive, and
            // createFromParcel reads them back in the same order.
            dest.writeValue(this.buyPrice);
            dest.writeValue(this.sellPrice);
            dest.writeValue(this.buyVolume);
            dest.writeValue(this.sellVolume);
            dest.writeValue(this.buyNumber);
            dest.writeValue(this.sellNumber);
        }

        public static final Parcelable.Creator<PankouTradeItem> CREATOR = new Parcelable.Creator<PankouTradeItem>() {
            @Override
            public PankouTradeItem createFromParcel(Parcel source) {
                PankouTradeItem item = new PankouTradeItem();
                item.buyPrice = (Double) source.readValue(Double.class.getClassLoader());
                item.sellPrice = (Double) source.readValue(Double.class.getClassLoader());
                item.buyVolume = (Long) source.readValue(Long.class.getClassLoader());
                item.sellVolume = (Long) source.readValue(Long.class.getClassLoader());
                item.buyNumber = (Integer) source.readValue(Integer.class.getClassLoader());
                item.sellNumber = (Integer) source.readValue(Integer.class.getClassLoader());
                return item;
            }

            @Override
            public PankouTradeItem[] newArray(int size) {
                return new PankouTradeItem[size];
            }
        };

        @Override
        public String toString() {
            return "PankouTradeItem{" +
                    "buyPrice=" + buyPrice +
                    ", sellPrice=" + sellPrice +
                    ", buyVolume=" + buyVolume +
                    ", sellVolume=" + sellVolume +
                    ", buyNumber=" + buyNumber +
                    ", sellNumber=" + sellNumber +
                    '}';
        }
    }

    /**
     * One row of the vertical ladder. price and volume are null for rows padded from blank levels.
     */
    public static class VerticalPankouItem {
        public String name;
        public Double price;
        public Long volume;

        @Override
        public String toString() {
            return "VerticalPankouItem{" +
                    "name='" + name + '\'' +
                    ", price=" + price +
                    ", volume=" + volume +
                    '}';
        }
    }
}
