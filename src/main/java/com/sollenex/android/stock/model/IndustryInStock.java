/*
 * Describes an industry and its leading stock: code, class, name and percent, plus the top stock's
 * current value, name, percent and symbol. Fields are filled by Gson or by the setters, so an
 * instance can also be built by hand.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IndustryInStock implements Serializable {
    @Expose
    private String code;
    @Expose
    private String indClass;
    @Expose
    private String name;
    /**
     * percent, topStockCurrent and topStockPercent are primitive doubles. An absent key leaves 0,
     * which looks the same as a real zero.
     */
    @Expose
    private double percent;
    @Expose
    private double topStockCurrent;
    @Expose
    private String topStockName;
    @Expose
    private double topStockPercent;
    @Expose
    private String topStockSymbol;

    public String getCode() {
        return code;
    }

    public String getIndClass() {
        return indClass;
    }

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public double getTopStockCurrent() {
        return topStockCurrent;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public double getTopStockPercent() {
        return topStockPercent;
    }

    /**
     * Setters store values as given without checks, and nothing ties the top-stock fields to code
     * or name.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setTopStockCurrent(double topStockCurrent) {
        this.topStockCurrent = topStockCurrent;
    }

    public void setTopStockName(String topStockName) {
        this.topStockName = topStockName;
    }

    public void setTopStockPercent(double topStockPercent) {
        this.topStockPercent = topStockPercent;
    }

    public void setTopStockSymbol(String topStockSymbol) {
        this.topStockSymbol = topStockSymbol;
    }
}
