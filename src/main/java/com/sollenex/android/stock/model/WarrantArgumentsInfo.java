/*
 * Collects the query parameters for a warrant list: symbol, sort field and order, paging,
 * single-value filters, and from/to bounds for strike price, outstanding ratio, conversion ratio,
 * premium rate, call price and implied volatility. Every value is a String written through a
 * setter and read back through its getter, and any value never set stays null. The class has no
 * Gson annotations and no logic, so no validation or conversion happens here.
 */
package com.sollenex.android.stock.model;

public class WarrantArgumentsInfo {
    private String symbol;

    private String orderby;     //排序字段
    private String order;       //排序顺序
    /**
     * page and size are text, so numbers go in as their decimal strings, such as "1" and "20";
     * nothing here parses them or checks that they are positive.
     */
    private String page;        //页码
    private String size;        //每页大小

    /**
     * bond_type and moneyness are free text; the class does not limit them to the call/put or
     * in/out choices the comments name.
     */
    private String bond_type;    //权证类型 认购  认沽
    /**
     * expiration_date is a String here, while WarrantInfo holds its expiration date as a long, so
     * a value has to be converted between the two forms.
     */
    private String expiration_date; //到期时间
    private String issuer; //发行商
    private String moneyness; //价内  价外

    private String gearing_ratio;  //杠杆
    /**
     * Each from/to pair is two independent fields. Nothing checks that from is not above to, and
     * either end may be left null.
     */
    private String strike_price_from; //行权价 开始
    private String strike_price_to; //行权价 结束
    private String outstanding_ratio_from; //流通股比例 开始
    private String outstanding_ratio_to; //流通股比例 结束

    private String conversion_ratio_from; //换股比例 开始
    private String conversion_ratio_to; //换股比例 结束
    private String premium_rate_from; //溢价率 开始
    private String premium_rate_to; //溢价率 结束
    private String call_price_from; //收回价 开始
    private String call_price_to; //收回价 结束
    private String implied_volatility_from; //隐含波动率 开始
    private String implied_volatility_to; //隐含波动率 结束


    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The accessor names are camelCase (getOrderBy) while the fields are snake_case or lower case
     * (orderby). Code that maps parameters by field name and code that maps them by accessor name
     * therefore see different names.
     */
    public String getOrderBy() {
        return orderby;
    }

    public void setOrderBy(String orderby) {
        this.orderby = orderby;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBondType() {
        return bond_type;
    }

    public void setBondType(String bond_type) {
        this.bond_type = bond_type;
    }

    public String getExpirationDate() {
        return expiration_date;
    }

    public void setExpirationDate(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getMoneyness() {
        return moneyness;
    }

    public void setMoneyness(String moneyness) {
        this.moneyness = moneyness;
    }

    public String getGearingRatio() {
        return gearing_ratio;
    }

    public void setGearingRatio(String gearing_ratio) {
        this.gearing_ratio = gearing_ratio;
    }

    public String getStrikePriceFrom() {
        return strike_price_from;
    }

    public void setStrikePriceFrom(String strike_price_from) {
        this.strike_price_from = strike_price_from;
    }

    public String getStrikePriceTo() {
        return strike_price_to;
    }

    public void setStrikePriceTo(String strike_price_to) {
        this.strike_price_to = strike_price_to;
    }

    public String getOutstandingRatioFrom() {
        return outstanding_ratio_from;
    }

    public void setOutstandingRatioFrom(String outstanding_ratio_from) {
        this.outstanding_ratio_from = outstanding_ratio_from;
    }

    public String getOutstandingRatioTo() {
        return outstanding_ratio_to;
    }

    public void setOutstandingRatioTo(String outstanding_ratio_to) {
        this.outstanding_ratio_to = outstanding_ratio_to;
    }

    public String getConversionRatioFrom() {
        return conversion_ratio_from;
    }

    public void setConversionRatioFrom(String conversion_ratio_from) {
        this.conversion_ratio_from = conversion_ratio_from;
    }

    public String getConversionRatioTo() {
        return conversion_ratio_to;
    }

    public void setConversionRatioTo(String conversion_ratio_to) {
        this.conversion_ratio_to = conversion_ratio_to;
    }

    public String getPremiumRateFrom() {
        return premium_rate_from;
    }

    public void setPremiumRateFrom(String premium_rate_from) {
        this.premium_rate_from = premium_rate_from;
    }

    public String getPremiumRateTo() {
        return premium_rate_to;
    }

    public void setPremiumRateTo(String premium_rate_to) {
        this.premium_rate_to = premium_rate_to;
    }

    public String getCallPriceFrom() {
        return call_price_from;
    }

    public void setCallPriceFrom(String call_price_from) {
        this.call_price_from = call_price_from;
    }

    public String getCallPriceTo() {
        return call_price_to;
    }

    public void setCallPriceTo(String call_price_to) {
        this.call_price_to = call_price_to;
    }

    public String getImpliedVolatilityFrom() {
        return implied_volatility_from;
    }

    public void setImpliedVolatilityFrom(String implied_volatility_from) {
        this.implied_volatility_from = implied_volatility_from;
    }

    public String getImpliedVolatilityTo() {
        return implied_volatility_to;
    }

    public void setImpliedVolatilityTo(String implied_volatility_to) {
        this.implied_volatility_to = implied_volatility_to;
    }
}
