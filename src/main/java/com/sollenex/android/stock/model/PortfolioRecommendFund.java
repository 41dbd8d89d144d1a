/*
 * Holds one recommended fund read from JSON. Every field, including yield, is a String kept
 * exactly as received and stays null when its key is missing, so any numeric use of yield needs
 * parsing first. The accessors are plain pass-throughs.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class PortfolioRecommendFund {
  @Expose
  private String fd_code;//基金代码
  @Expose
  private String fd_name; //名称
  @Expose
  private String yield; //年化收益率
  @Expose
  private String yield_name; //年化收益率字段名
  @Expose
  private String recommend; //推荐理由

  public String getFd_code() {
    return fd_code;
  }

  public void setFd_code(String fd_code) {
    this.fd_code = fd_code;
  }

  public String getFd_name() {
    return fd_name;
  }

  public void setFd_name(String fd_name) {
    this.fd_name = fd_name;
  }

  public String getYield() {
    return yield;
  }

  public void setYield(String yield) {
    this.yield = yield;
  }

  public String getYield_name() {
    return yield_name;
  }

  public void setYield_name(String yield_name) {
    this.yield_name = yield_name;
  }

  public String getRecommend() {
    return recommend;
  }

  public void setRecommend(String recommend) {
    this.recommend = recommend;
  }
}
