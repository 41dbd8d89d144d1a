/*
 * Holds one new-issue listing read from JSON: symbol and name, a minimum and maximum issue price,
 * a lotwinAmount and an apply end date.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class NewStock {
  @Expose
  private String symbol;
  @Expose
  private String name;
  /**
   * isspriceMin and isspriceMax are read separately. Nothing here checks that the minimum does not
   * exceed the maximum, and both read 0.0 when absent.
   */
  @Expose
  private double isspriceMin;
  @Expose
  private double isspriceMax;
  @Expose
  private double lotwinAmount;
  /**
   * A long that holds whatever integral value the JSON carries. No time-unit or time-zone
   * conversion happens here.
   */
  @Expose
  private long applyEndDate;

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public double getIsspriceMin() {
    return isspriceMin;
  }

  public void setIsspriceMin(double isspriceMin) {
    this.isspriceMin = isspriceMin;
  }

  public double getIsspriceMax() {
    return isspriceMax;
  }

  public void setIsspriceMax(double isspriceMax) {
    this.isspriceMax = isspriceMax;
  }

  public double getLotwinAmount() {
    return lotwinAmount;
  }

  public void setLotwinAmount(double lotwinAmount) {
    this.lotwinAmount = lotwinAmount;
  }

  public long getApplyEndDate() {
    return applyEndDate;
  }

  public void setApplyEndDate(long applyEndDate) {
    this.applyEndDate = applyEndDate;
  }
}
