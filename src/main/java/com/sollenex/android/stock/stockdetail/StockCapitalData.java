/*
 * Mutable holder that groups capital-flow, short-selling, big-deal, margin, holding and list data
 * in public fields for its users to fill. Only shortSellingList starts as an empty list, so code
 * may add to it without a null check; the other references stay null until assigned. timestamp is
 * a boxed Long and is null until set, and loaded starts false.
 */
package com.sollenex.android.stock.stockdetail;

import com.sollenex.android.stock.model.CapitalAssort;
import com.sollenex.android.stock.model.CapitalHistory;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.view.CapitalFlowLineChart;

import java.util.ArrayList;
import java.util.List;

public class StockCapitalData
{
    public Long timestamp;
    public CapitalAssort assort;
    public List<CapitalFlowLineChart.DataPoint> flowLines;
    public CapitalHistory history;
    public ArrayList<ArrayList<ShortSellingBean.ShortSelling>> shortSellingList = new ArrayList<>();
    public FundBigDealBean bigDeal;
    public FundMarginTradingBean.FundMarginTradingItem marginTrading;
    public ArrayList<FundDragonTigerBean> dragonTiger;

    public ShortSellingBean.ShortSelling shortSelling;
    public ShareHoldingBean.ShareHolding shareHolding;

    public boolean loaded = false;


}
