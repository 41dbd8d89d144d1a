/*
 * One quote row with a premium, a price change and a type code from the constants below, filled by
 * Gson through public fields.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.Expose;

public class StockDataBar {

	/**
	 * Codes 1 to 8 for the type field; nothing here checks that type holds one of them.
	 */
	public static final int TYPE_AH_A = 1;
	public static final int TYPE_AH_H = 2;
	public static final int TYPE_AB_A = 3;
	public static final int TYPE_AB_B = 4;
	public static final int TYPE_KZZ_A = 5;
	public static final int TYPE_KZZ_K = 6;
    public static final int TYPE_HKWL = 7;
    public static final int TYPE_US_OPTION = 8;

	// 名字
	@Expose
	public String name;
	@Expose
	// 溢价
	public double premium;
	// 现价
	@Expose
	public double current;
	// 涨跌百分比
	@Expose
	public double percent;
	// 涨跌额
	@Expose
	public double chg;
	@Expose
	public String symbol;
	// 类型
	@Expose
	public int type;
    @Expose
    public double tick_size;
}
