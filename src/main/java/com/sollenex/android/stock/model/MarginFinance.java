/*
 * Holds margin-financing terms for one symbol as read from JSON, keeping most rates as the strings
 * received rather than as parsed numbers.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class MarginFinance {

  /**
   * The rate fields are Strings, so any arithmetic needs parsing first, and a missing key leaves
   * null.
   */
  @Expose
  private String overnightMargin;

  @Expose
  private String interestRate;// 年利率 %

  @Expose
  private String longInitialMargin;// 多头初始保证金 %

  @Expose
  private String longMaintenanceMargin;// 多头维持保证金 %

  @Expose
  private String shortFeeRate;// 空头费用 %

  /**
   * Unlike the rate fields, this is a primitive double, so an absent key reads as 0.0 and cannot
   * be told apart from a real zero.
   */
  @Expose
  private double shortAvailable;// 剩余可融券数量

  @Expose
  private String shortMargin; // 空头保证金比例 %
  /**
   * symbol is the only identifying field. The getters and setters below are plain pass-throughs
   * with no validation or conversion.
   */
  @Expose
  private String symbol;

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public String getOvernightMargin() {
    return overnightMargin;
  }

  public void setOvernightMargin(String overnightMargin) {
    this.overnightMargin = overnightMargin;
  }

  public String getInterestRate() {
    return interestRate;
  }

  public void setInterestRate(String interestRate) {
    this.interestRate = interestRate;
  }

  public String getLongInitialMargin() {
    return longInitialMargin;
  }

  public void setLongInitialMargin(String longInitialMargin) {
    this.longInitialMargin = longInitialMargin;
  }

  public String getLongMaintenanceMargin() {
    return longMaintenanceMargin;
  }

  public void setLongMaintenanceMargin(String longMaintenanceMargin) {
    this.longMaintenanceMargin = longMaintenanceMargin;
  }

  public String getShortFeeRate() {
    return shortFeeRate;
  }

  public void setShortFeeRate(String shortFeeRate) {
    this.shortFeeRate = shortFeeRate;
  }

  public double getShortAvailable() {
    return shortAvailable;
  }

  public void setShortAvailable(double shortAvailable) {
    this.shortAvailable = shortAvailable;
  }

  public String getShortMargin() {
    return shortMargin;
  }

  public void setShortMargin(String shortMargin) {
    this.shortMargin = shortMargin;
  }
}
