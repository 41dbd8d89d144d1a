package com.sollenex.android.common.model.fund;

import com.google.gson.annotations.Expose;

/**
 * 解析
 * [{"date": "20170809", "nav": "1.3120", "percentage": "0.0400%"},
 * {"date": "20170808", "nav": "1.3115", "percentage": "1.3200%"},
 * {"date": "20170807", "nav": "1.2940", "percentage": "1.1500%"},
 * {"date": "20170804", "nav": "1.2790", "percentage": "0.4600%"},
 * {"date": "20170803", "nav": "1.2730", "percentage": "-1.7500%"},
 * {"date": "20170802", "nav": "1.2960", "percentage": "0.0800%"}]
 */

public class NavHistoryItem {
    /**
     * 日期
     */
    @Expose
    public String date;
    /**
     * 净值
     */
    @Expose
    public String nav;
    /**
     * 涨幅百分比
     */
    @Expose
    public String percentage;
}
