/*
 * Holds one stock entry in a portfolio, read from JSON by Gson and passed between Android
 * components as a Parcelable. The protected Parcel constructor, reached through CREATOR, must read
 * fields in exactly the order writeToParcel writes them: symbol, stockName, creation time, type,
 * exchange, remark, subType. isDelay is neither exposed to JSON nor written to the parcel, so a
 * copy rebuilt from a Parcel has it false.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PortfolioStock implements Parcelable {
  @Expose
  private String symbol;

  @SerializedName("name")
  @Expose
  private String stockName;

  @SerializedName("created")
  @Expose
  private Date createAt;

  @Expose
  private String exchange;

  /**
   * Starts at -1 and keeps that value when the JSON omits type, because Gson uses the public
   * no-arg constructor, which runs this initializer.
   */
  @Expose
  @SerializedName("type")
  private int type = -1;

  @SerializedName("sub_type")
  @Expose
  public String subType;

  private boolean isDelay = false; // 延迟的股票

  @Expose
  @SerializedName("remark")
  private String remark;


  public PortfolioStock() {
    super();
  }

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public String getStockName() {
    return stockName;
  }

  public void setStockName(String stockName) {
    this.stockName = stockName;
  }


  public Date getCreateAt() {
    return createAt;
  }

  public void setCreateAt(Date createAt) {
    this.createAt = createAt;
  }

  public String getExchange() {
    return exchange;
  }

  public void setExchange(String exchange) {
    this.exchange = exchange;
  }


  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public boolean isDelay() {
    return isDelay;
  }

  public void setDelay(boolean isDelay) {
    this.isDelay = isDelay;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  protected PortfolioStock(Parcel in) {
    symbol = in.readString();
    stockName = in.readString();
    // createAt travels as epoch milliseconds with -1 standing for null. A null date writes -1 and
    // reading -1 gives null back, while a date of 1000 ms comes back as new Date(1000).
    long tmpCreateAt = in.readLong();
    createAt = tmpCreateAt == -1 ? null : new Date(tmpCreateAt);
    type = in.readInt();
    exchange = in.readString();
    remark = in.readString();
    subType = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(symbol);
    dest.writeString(stockName);
    dest.writeLong(createAt != null ? createAt.getTime() : -1L);
    dest.writeInt(type);
    dest.writeString(exchange);
    dest.writeString(remark);
    dest.writeString(subType);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<PortfolioStock> CREATOR = new Creator<PortfolioStock>() {
    @Override
    public PortfolioStock createFromParcel(Parcel in) {
      return new PortfolioStock(in);
    }

    @Override
    public PortfolioStock[] newArray(int size) {
      return new PortfolioStock[size];
    }
  };
}
