/*
 * Holds one quote snapshot read from JSON into public fields. Apart from the primitive timestamp,
 * every field is a wrapper type, so absent keys stay null and must be checked before unboxing.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrePostQuotec {
  @Expose
  public String symbol;

  @Expose
  public long timestamp;

  @Expose
  public Double current;

  @Expose
  @SerializedName("chg")
  public Double change;

  /**
   * percent alone is a Float, so arithmetic that mixes it with the Double fields widens it and can
   * expose float rounding.
   */
  @Expose
  public Float percent;

  @Expose
  public Double high;

  @Expose
  public Double low;

  @Expose
  public Double tradeVolume;

  @Expose
  public Double volume;

  @Expose
  public Double lastClose;

  @Expose
  public Double open;

  @Expose
  public Double avgPrice;

  @Expose
  public Double amount;

  @Expose
  public Integer level;

  @Expose
  public Integer side;

  @Expose
  public Boolean isTrade;

  @Expose
  public Double floatMarketCapital;

  @Expose
  public Double marketCapital;

  @Expose
  public Double turnoverRate;

  @Expose
  public Integer tradeSession;

  @Expose
  public Double amplitude;
}
