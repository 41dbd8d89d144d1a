/*
 * Describes one portfolio group, read from JSON and passed between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel move the same nine fields in the same
 * order, and that order is the wire format, so a new field must go at the same position in both.
 * The nested classes hold plain int constants for ids, categories and types rather than enums, so
 * nothing checks that a stored value is one of them.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Portfolio implements Parcelable {

  public static class PortfolioID {
    //股票组合id
    public static final int STOCK_PORTFOLIOID_ALL = -1;
    public static final int STOCK_PORTFOLIOID_SIMULATE = -4;
    public static final int STOCK_PORTFOLIOID_HS = -5;
    public static final int STOCK_PORTFOLIOID_US = -6;
    public static final int STOCK_PORTFOLIOID_HK = -7;
    //基金组合id
    public static final int FUND_PORTFOLIOID_ALL = -110;
    public static final int FUND_PORTFOLIOID_PRIVATE = -16;
    public static final int FUND_PORTFOLIOID_FUND = -17;
    //雪球组合id
    public static final int CUBE_PORTFOLIOID_ALL = -120;
    public static final int CUBE_PORTFOLIOID_MINE = -24;
    public static final int CUBE_PORTFOLIOID_HS = -27;
    public static final int CUBE_PORTFOLIOID_US = -25;
    public static final int CUBE_PORTFOLIOID_HK = -26;
  }


  // 分类
  public static class Category {
    public static final int STOCK = 1, FUND = 2, CUBE = 3;
  }

  @Expose
  private int id;
  @Expose
  private String name;
  @Expose
  private int orderId;
  @Expose
  private boolean include;
  @Expose
  private int type; // 自选组合 or 系统组合 比如全部
  @Expose
  private long uid; // 用户id
  @Expose
  private int category;
  @SerializedName("created_at")
  @Expose
  private long createdAt;
  @SerializedName("updated_at")
  @Expose
  private long updatedAt;

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeInt(orderId);
    // include travels as the int 1 or 0, and createFromParcel treats only exactly 1 as true.
    dest.writeInt(include ? 1 : 0);
    dest.writeInt(type);
    dest.writeLong(uid);
    dest.writeInt(category);
    dest.writeLong(createdAt);
    dest.writeLong(updatedAt);
  }


  public static final Creator<Portfolio> CREATOR = new Creator<Portfolio>() {
    @Override
    public Portfolio createFromParcel(Parcel source) {
      // Uses the implicit no-arg constructor and then assigns the private fields directly, which
      // the anonymous Creator can do because it is nested inside Portfolio.
      Portfolio p = new Portfolio();
      p.id = source.readInt();
      p.name = source.readString();
      p.orderId = source.readInt();
      p.include = source.readInt() == 1;
      p.type = source.readInt();
      p.uid = source.readLong();
      p.category = source.readInt();
      p.createdAt = source.readLong();
      p.updatedAt = source.readLong();
      return p;
    }

    @Override
    public Portfolio[] newArray(int size) {
      return new Portfolio[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }


  public static class Type {
    public static final int CUSTOM = 1;
    /**
     * ALL shares the value -1 with PortfolioID.STOCK_PORTFOLIOID_ALL, so a bare -1 does not show
     * which constant set it came from.
     */
    public static final int ALL = -1;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getOrderId() {
    return orderId;
  }

  public void setOrderId(int orderId) {
    this.orderId = orderId;
  }

  public boolean isInclude() {
    return include;
  }

  public void setInclude(boolean include) {
    this.include = include;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public long getUid() {
    return uid;
  }

  public void setUid(long uid) {
    this.uid = uid;
  }

  public int getCategory() {
    return category;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  /**
   * Boxes the primitive field into a Long, so the result is never null.
   */
  public Long getCreatedAt() {
    return createdAt;
  }

  /**
   * Unboxes its argument into the primitive field, so passing null throws NullPointerException.
   * The same holds for setUpdatedAt.
   */
  public void setCreatedAt(Long createdAt) {
    this.createdAt = createdAt;
  }

  public Long getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(Long updatedAt) {
    this.updatedAt = updatedAt;
  }
}
