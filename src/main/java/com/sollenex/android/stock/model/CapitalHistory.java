/*
 * Holds four running sums and a list of dated amounts, parsed by Gson and serializable as a whole
 * because the nested item type also implements Serializable.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CapitalHistory implements Serializable{

	/**
	 * The sum fields are primitives, so an absent JSON key leaves 0.0 rather than null.
	 */
	@Expose
	private double sum3;
	@Expose
	private double sum5;
	@Expose
	private double sum10;

	public double getSum3() {
        return sum3;
    }

    public void setSum3(double sum3) {
        this.sum3 = sum3;
    }

    public double getSum5() {
        return sum5;
    }

    public void setSum5(double sum5) {
        this.sum5 = sum5;
    }

    public double getSum10() {
        return sum10;
    }

    public void setSum10(double sum10) {
        this.sum10 = sum10;
    }

    public double getSum20() {
        return sum20;
    }

    public void setSum20(double sum20) {
        this.sum20 = sum20;
    }

    public List<CapitalHistoryItem> getItmes() {
        return itmes;
    }

    public void setItmes(List<CapitalHistoryItem> itmes) {
        this.itmes = itmes;
    }

    @Expose
	private double sum20;
    @Expose
    private List<CapitalHistoryItem> itmes;


    /**
     * Being a static nested class, each item holds no reference to an enclosing CapitalHistory and
     * can be created and serialized on its own.
     */
    public static class CapitalHistoryItem implements Serializable{
    	
    	/**
    	 * As with itmes, the key amout is matched literally.
    	 */
    	@Expose
    	private double amout;

        public double getAmout() {
            return amout;
        }

        public void setAmout(double amout) {
            this.amout = amout;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        @Expose
    	private long timestamp;

        @Override
        public String toString() {
            return "CapitalHistoryItem{" +
                    "amout=" + amout +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "CapitalHistory{" +
                "sum3=" + sum3 +
                ", sum5=" + sum5 +
                ", sum10=" + sum10 +
                ", sum20=" + sum20 +
                ", itmes=" + itmes +
                '}';
    }
}
