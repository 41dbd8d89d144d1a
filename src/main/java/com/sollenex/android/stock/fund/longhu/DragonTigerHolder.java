/*
 * Renders one expandable row of exchange trading-list data for a fund: a header (date, reason,
 * turnover, change, net/total buy and sell) and, below it, two five-seat tables of the branches on
 * the buy and sell lists. bind takes up to two beans for the row and sends each, by its rank type,
 * to bindBuyBranches or bindSellBranches, which both rewrite the shared header and fill their own
 * side's five slots, falling back to resetBranchViews for missing slots. Whether the tables are
 * shown comes from a position list owned by the caller and shared across rows; toggleFiveBranches
 * mutates it on tap. Branch names open a detail screen through bindBranchClick and
 * openBranchDetail.
 */
package com.sollenex.android.stock.fund.longhu;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.stock.SalesDepartmentDetailActivity;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holder for a recycled list, so every bind must overwrite or reset each view it touched
 * for an earlier row, or that row's values stay on screen.
 */
public class DragonTigerHolder extends BaseViewHolder {
    /**
     * Scheme singleton, read when the holder is created; it decides which of up/down colors and
     * backgrounds the buy and sell sides get.
     */
    StockColorScheme themeConfig = StockColorScheme.getInstance();

    /**
     * Used for resource colors and as the launch context for the branch detail screen.
     */
    Context context;
    /**
     * Quote of the fund on show; its symbol and type go into tracking events and it is passed on
     * to the branch detail screen.
     */
    StockQuote stockQuote;
    TextView dateText;
    LinearLayout dateSwitchLayout;
    ImageView dateSwitchImage;
    TextView reasonText;
    TextView amountText;
    TextView percentText;
    TextView netBuyText;
    TextView totalBuyText;
    TextView totalSellText;
    /**
     * Outer container of both five-seat tables; its visibility is the expanded or collapsed state
     * of the row.
     */
    LinearLayout fiveBuyAndSellLayout;
    LinearLayout fiveBuyLayout;
    LinearLayout fiveSellLayout;
    /**
     * Buy-side seats one to five, each with name, buy amount, sell amount and percent, plus a
     * totals line; filled only by bindBuyBranches or cleared by resetBuySide.
     */
    TextView buyOneName, buyOneBuyAmount, buyOneSellAmount, buyOnePercent;
    TextView buyTwoName, buyTwoBuyAmount, buyTwoSellAmount, buyTwoPercent;
    TextView buyThreeName, buyThreeBuyAmount, buyThreeSellAmount, buyThreePercent;
    TextView buyFourName, buyFourBuyAmount, buyFourSellAmount, buyFourPercent;
    TextView buyFiveName, buyFiveBuyAmount, buyFiveSellAmount, buyFivePercent;
    TextView buyTotalBuyAmount,buyTotalSellAmount,buyTotalPercent;

    /**
     * Sell-side counterparts of the buy seats, filled by bindSellBranches or cleared by
     * resetSellSide.
     */
    TextView sellOneName, sellOneBuyAmount, sellOneSellAmount, sellOnePercent;
    TextView sellTwoName, sellTwoBuyAmount, sellTwoSellAmount, sellTwoPercent;
    TextView sellThreeName, sellThreeBuyAmount, sellThreeSellAmount, sellThreePercent;
    TextView sellFourName, sellFourBuyAmount, sellFourSellAmount, sellFourPercent;
    TextView sellFiveName, sellFiveBuyAmount, sellFiveSellAmount, sellFivePercent;
    TextView sellTotalBuyAmount,sellTotalSellAmount,sellTotalPercent;
    /**
     * Tag labels beside the header date and beside each seat name; setBranchTag shows or hides the
     * seat ones.
     */
    TextView dateStatusText, buyOneStatus, buyTwoStatus, buyThreeStatus,buyFourStatus,buyFiveStatus;

    TextView sellOneStatus,sellTwoStatus,sellThreeStatus,sellFourStatus,sellFiveStatus;

    /**
     * Looks every view up once so bind can run on each recycle without repeated findViewById
     * calls.
     */
    public DragonTigerHolder(Context context, View itemView, StockQuote stockQuote) {
        super(itemView);
        this.context = context;
        this.stockQuote = stockQuote;
        dateText = itemView.findViewById(R.id.fund_dragon_tiger_date_text_view);
        dateSwitchLayout = itemView.findViewById(R.id.fund_dragon_tiger_date_switch_image_layout);
        dateSwitchImage = itemView.findViewById(R.id.fund_dragon_tiger_date_switch_image);
        reasonText = itemView.findViewById(R.id.fund_dragon_tiger_reason_text_view);
        amountText = itemView.findViewById(R.id.fund_dragon_tiger_amount_text_view);
        percentText = itemView.findViewById(R.id.fund_dragon_tiger_percent_text_view);
        netBuyText = itemView.findViewById(R.id.fund_dragon_tiger_net_buy_text_view);
        totalBuyText = itemView.findViewById(R.id.fund_dragon_tiger_total_buy_text_view);
        totalSellText = itemView.findViewById(R.id.fund_dragon_tiger_total_sell_text_view);

        // These layouts must be found before the background lines below, which dereference them.
        fiveBuyAndSellLayout = itemView.findViewById(R.id.fund_dragon_tiger_five_buy_and_sell_layout);
        fiveBuyLayout = itemView.findViewById(R.id.fund_dragon_tiger_five_buy_layout);
        fiveSellLayout = itemView.findViewById(R.id.fund_dragon_tiger_five_sell_layout);

        // Backgrounds are fixed here once per holder, mirrored between sides: with red-up on, buy
        // gets the up background and sell the down one, and the other way round otherwise; a
        // scheme change after creation is not picked up by existing holders.
        fiveBuyLayout.setBackgroundColor(context.getResources().getColor(themeConfig.isRedUp() ? R.color.fund_up_bg : R.color.fund_down_bg));
        fiveSellLayout.setBackgroundColor(context.getResources().getColor(themeConfig.isRedUp() ? R.color.fund_down_bg : R.color.fund_up_bg));

        // The percent views come from ids ending in buy_percent for every seat, on both sides.
        buyOneName = itemView.findViewById(R.id.fund_dragon_tiger_buy_one_name);
        buyOneBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_one_buy_amount);
        buyOneSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_one_sell_amount);
        buyOnePercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_one_buy_percent);
        buyTwoName = itemView.findViewById(R.id.fund_dragon_tiger_buy_two_name);
        buyTwoBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_two_buy_amount);
        buyTwoSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_two_sell_amount);
        buyTwoPercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_two_buy_percent);
        buyThreeName = itemView.findViewById(R.id.fund_dragon_tiger_buy_three_name);
        buyThreeBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_three_buy_amount);
        buyThreeSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_three_sell_amount);
        buyThreePercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_three_buy_percent);
        buyFourName  = itemView.findViewById(R.id.fund_dragon_tiger_buy_four_name);
        buyFourBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_four_buy_amount);
        buyFourSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_four_sell_amount);
        buyFourPercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_four_buy_percent);
        buyFiveName = itemView.findViewById(R.id.fund_dragon_tiger_buy_five_name);
        buyFiveBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_five_buy_amount);
        buyFiveSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_five_sell_amount);
        buyFivePercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_five_buy_percent);
        buyTotalBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_total_buy_amount);
        buyTotalSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_buy_total_sell_amount);
        buyTotalPercent = itemView.findViewById(R.id.fund_dragon_tiger_buy_total_buy_percent);

        // Sell table ids mirror the buy ones with sell in place of buy.
        sellOneName = itemView.findViewById(R.id.fund_dragon_tiger_sell_one_name);
        sellOneBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_one_buy_amount);
        sellOneSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_one_sell_amount);
        sellOnePercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_one_buy_percent);
        sellTwoName = itemView.findViewById(R.id.fund_dragon_tiger_sell_two_name);
        sellTwoBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_two_buy_amount);
        sellTwoSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_two_sell_amount);
        sellTwoPercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_two_buy_percent);
        sellThreeName = itemView.findViewById(R.id.fund_dragon_tiger_sell_three_name);
        sellThreeBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_three_buy_amount);
        sellThreeSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_three_sell_amount);
        sellThreePercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_three_buy_percent);
        sellFourName  = itemView.findViewById(R.id.fund_dragon_tiger_sell_four_name);
        sellFourBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_four_buy_amount);
        sellFourSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_four_sell_amount);
        sellFourPercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_four_buy_percent);
        sellFiveName = itemView.findViewById(R.id.fund_dragon_tiger_sell_five_name);
        sellFiveBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_five_buy_amount);
        sellFiveSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_five_sell_amount);
        sellFivePercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_five_buy_percent);
        sellTotalBuyAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_total_buy_amount);
        sellTotalSellAmount = itemView.findViewById(R.id.fund_dragon_tiger_sell_total_sell_amount);
        sellTotalPercent = itemView.findViewById(R.id.fund_dragon_tiger_sell_total_buy_percent);

        // The seat status ids follow their own tv_symbol_status naming, with sell_ marking the
        // sell side.
        dateStatusText = itemView.findViewById(R.id.fund_dragon_tiger_date_text_view_status);
        buyOneStatus = itemView.findViewById(R.id.tv_symbol_status_one);
        buyTwoStatus = itemView.findViewById(R.id.tv_symbol_status_two);
        buyThreeStatus = itemView.findViewById(R.id.tv_symbol_status_third);
        buyFourStatus = itemView.findViewById(R.id.tv_symbol_status_four);
        buyFiveStatus = itemView.findViewById(R.id.tv_symbol_status_five);
        sellOneStatus = itemView.findViewById(R.id.tv_symbol_status_sell_one);
        sellTwoStatus = itemView.findViewById(R.id.tv_symbol_status_sell_two);
        sellThreeStatus = itemView.findViewById(R.id.tv_symbol_status_sell_third);
        sellFourStatus = itemView.findViewById(R.id.tv_symbol_status_sell_four);
        sellFiveStatus = itemView.findViewById(R.id.tv_symbol_status_sell_five);
    }

    /**
     * Fills the row from beans, whose first one or two entries are the buy and sell lists of one
     * date, and applies the expanded state for position from expandedPosition, a caller-owned list
     * of position strings shared by all rows.
     */
    public void bind(ArrayList<FundDragonTigerBean> beans, int position, List<String> expandedPosition) {
        // A null list leaves every view as the previous bind left it.
        if (beans == null) {
            return;
        }
        //前两条数据按榜单类型分别填充买入或卖出的五个席位
        FundDragonTigerBean item = beans.get(0);
        // With a single bean, item2 is a freshly built bean rather than null; what it renders then
        // depends on the rank type that bean starts with.
        FundDragonTigerBean item2 = new FundDragonTigerBean();
        if (beans.size() > 1) {
            //有二条数据
            item2 = beans.get(1);
        }

        // The header tag shows only when the first bean's code_tag is 1.
        dateStatusText.setVisibility(item.getCode_tag() == 1 ? View.VISIBLE : View.GONE);

        // Rank type 1 is written to the buy seats and 2 to the sell seats; any other value writes
        // neither side nor the header for this bean.
        if (item != null && item.getRank_type() == 1) {
            bindBuyBranches(item);
        } else if (item != null && item.getRank_type() == 2) {
            bindSellBranches(item);
        }
        // With only one bean, the side it did not fill is cleared to placeholders, so a recycled
        // row cannot keep the other side of an earlier date. Example: one bean of rank type 2
        // fills the sell seats and resetBuySide blanks all five buy seats.
        if (beans.size() < 2 && item.getRank_type() == 1) {
            resetSellSide();
        } else if (beans.size() < 2 && item.getRank_type() == 2) {
            resetBuySide();
        }
        // The second bean is bound after the first and both bind methods rewrite the shared
        // header, so when both match a rank type the header shows the second bean's date, reason
        // and amounts. Example: beans of rank types 2 then 1 fill sell then buy, and the header
        // ends up from the buy bean.
        if (item2 != null && item2.getRank_type() == 1) {
            bindBuyBranches(item2);

        } else if (item2 != null && item2.getRank_type() == 2) {
            bindSellBranches(item2);
        }


        // Arrow and table visibility are both derived from the shared list on every bind, so a
        // recycled holder shows the state of its new position and not its old one.
        dateSwitchImage.setImageResource(expandedPosition.contains(String.valueOf(position)) ? R.drawable.arrow_up_fund : R.drawable.arrow_down_fund);
        fiveBuyAndSellLayout.setVisibility(expandedPosition.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind so it captures the current position and list; a
        // listener kept from an earlier bind would toggle the wrong row.
        dateSwitchLayout.setOnClickListener((v) -> {
            toggleFiveBranches(expandedPosition, position, v);
        });
    }

    /**
     * Flips this row's entry in the shared list, then redraws arrow and table from the list.
     * Example: list ["3"] and position 3 gives an empty list, a down arrow and a hidden table;
     * position 5 adds "5" and expands.
     */
    private void toggleFiveBranches(List expandedPosition, int position, View v) {
        // Positions are stored as strings so remove matches by equality; with integers,
        // remove(int) would drop the element at that index instead.
        if (expandedPosition.contains(String.valueOf(position))) {
            expandedPosition.remove(String.valueOf(position));
        } else {
            expandedPosition.add(String.valueOf(position));
        }
        // The state is re-read from the list after the change instead of being inverted, so views
        // and list cannot drift apart.
        dateSwitchImage.setImageResource(expandedPosition.contains(String.valueOf(position)) ? R.drawable.arrow_up_fund: R.drawable.arrow_down_fund);
        fiveBuyAndSellLayout.setVisibility(expandedPosition.contains(String.valueOf(position)) ? View.VISIBLE : View.GONE);

        // A tracking event is sent on every toggle, open or close, but only when the quote and its
        // symbol are present.
        if (null != stockQuote) {
            if (!TextUtils.isEmpty(stockQuote.symbol)) {
                TrackEvent event = new TrackEvent(1600, 98);
                event.addProperty("symbol", stockQuote.symbol);
                event.addProperty("type", String.valueOf(stockQuote.type));
                EventTracker.track(event);
            }
        }
    }

    /**
     * Writes the shared header from this bean, then the five sell seats from branches 0 to 4 in
     * list order, then the sell totals line.
     */
    private void bindSellBranches(FundDragonTigerBean item) {
        // The header is overwritten by whichever side is bound last in bind.
        dateText.setText(DateUtil.formatDate(item.getTd_date()));
        //事件原因
        reasonText.setText(item.getInfo_type_name());
        amountText.setText(NumberFormatter.formatAmount(item.getTrans_amt())); //成交金额
        percentText.setText(NumberFormatter.formatChange(item.getChg(), 2));
        // A null change is drawn in the flat color; otherwise the scheme picks the color from the
        // signed value.
        percentText.setTextColor(item.getChg() == null?themeConfig.getFlatColor():themeConfig.getChangeColor(item.getChg().doubleValue()));//涨跌幅

        // Net buy gets the same null-to-flat rule as the change above.
        netBuyText.setText(NumberFormatter.formatAmount(item.getNet_buy()));
        netBuyText.setTextColor(item.getNet_buy() == null?themeConfig.getFlatColor():themeConfig.getChangeColor(item.getNet_buy().doubleValue()));//净买入
        totalBuyText.setText(NumberFormatter.formatAmount(item.getTotal_in())); //总买入
        // Total buy and total sell use fixed up and down colors whatever their sign.
        totalBuyText.setTextColor(themeConfig.getUpColor());
        totalSellText.setText(NumberFormatter.formatAmount(item.getTotal_out())); //总卖出
        totalSellText.setTextColor(themeConfig.getDownColor());

        // Each seat checks the list is present, long enough and that the entry is non-null;
        // failing any, the seat is reset. Example: three branches fill seats one to three and
        // reset four and five to "--".
        if (item.getBranches() != null && item.getBranches().size() > 0 && item.getBranches().get(0) != null) {
            sellOneName.setText(item.getBranches().get(0).getBranch_name());
            sellOneBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(0).getBuy_amt()));
            sellOneSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(0).getSell_amt()));
            sellOneBuyAmount.setTextColor(themeConfig.getUpColor());
            sellOneSellAmount.setTextColor(themeConfig.getDownColor());
            // Seat buy and sell amounts always get up and down colors, undoing the flat color a
            // previous reset may have left.
            sellOnePercent.setText(NumberFormatter.formatRatio(item.getBranches().get(0).getRatio(), 2));

            // The tag is set on every fill so a tag from a previous row is hidden again when this
            // branch has none.
            setBranchTag(sellOneStatus, item.getBranches().get(0).getBranch_tag());
            // The click is rebound per fill so the name opens this branch and not one from a
            // recycled row.
            bindBranchClick(sellOneName, item.getBranches().get(0).getBranch_id(), item.getBranches().get(0).getBranch_name());
        } else {
            resetBranchViews(sellOneName, sellOneStatus, sellOneBuyAmount, sellOneSellAmount, sellOnePercent);
        }
        // Seat two repeats the seat one steps with index 1.
        if (item.getBranches() != null && item.getBranches().size() > 1 && item.getBranches().get(1) != null) {
            sellTwoName.setText(item.getBranches().get(1).getBranch_name());
            sellTwoBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(1).getBuy_amt()));
            sellTwoSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(1).getSell_amt()));
            sellTwoBuyAmount.setTextColor(themeConfig.getUpColor());
            sellTwoSellAmount.setTextColor(themeConfig.getDownColor());

            sellTwoPercent.setText(NumberFormatter.formatRatio(item.getBranches().get(1).getRatio(), 2));
            setBranchTag(sellTwoStatus, item.getBranches().get(1).getBranch_tag());
            bindBranchClick(sellTwoName, item.getBranches().get(1).getBranch_id(), item.getBranches().get(1).getBranch_name());
        } else {
            resetBranchViews(sellTwoName, sellTwoStatus, sellTwoBuyAmount, sellTwoSellAmount, sellTwoPercent);
        }

        if (item.getBranches() != null && item.getBranches().size() > 2 && item.getBranches().get(2) != null) {
            sellThreeName.setText(item.getBranches().get(2).getBranch_name());
            sellThreeBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(2).getBuy_amt()));
            sellThreeSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(2).getSell_amt()));
            sellThreeBuyAmount.setTextColor(themeConfig.getUpColor());
            sellThreeSellAmount.setTextColor(themeConfig.getDownColor());
            sellThreePercent.setText(NumberFormatter.formatRatio(item.getBranches().get(2).getRatio(), 2));
            setBranchTag(sellThreeStatus, item.getBranches().get(2).getBranch_tag());
            bindBranchClick(sellThreeName, item.getBranches().get(2).getBranch_id(), item.getBranches().get(2).getBranch_name());
        } else {
            resetBranchViews(sellThreeName, sellThreeStatus, sellThreeBuyAmount, sellThreeSellAmount, sellThreePercent);
        }

        if (item.getBranches() != null && item.getBranches().size() > 3 && item.getBranches().get(3) != null) {
            sellFourName.setText(item.getBranches().get(3).getBranch_name());
            sellFourBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(3).getBuy_amt()));
            sellFourSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(3).getSell_amt()));
            sellFourBuyAmount.setTextColor(themeConfig.getUpColor());
            sellFourSellAmount.setTextColor(themeConfig.getDownColor());
            sellFourPercent.setText(NumberFormatter.formatRatio(item.getBranches().get(3).getRatio(), 2));
            setBranchTag(sellFourStatus, item.getBranches().get(3).getBranch_tag());
            bindBranchClick(sellFourName, item.getBranches().get(3).getBranch_id(), item.getBranches().get(3).getBranch_name());
        } else {
            resetBranchViews(sellFourName, sellFourStatus, sellFourBuyAmount, sellFourSellAmount, sellFourPercent);
        }

        if (item.getBranches() != null && item.getBranches().size() > 4 && item.getBranches().get(4) != null) {
            sellFiveName.setText(item.getBranches().get(4).getBranch_name());
            sellFiveBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(4).getBuy_amt()));
            sellFiveSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(4).getSell_amt()));
            sellFiveBuyAmount.setTextColor(themeConfig.getUpColor());
            sellFiveSellAmount.setTextColor(themeConfig.getDownColor());
            sellFivePercent.setText(NumberFormatter.formatRatio(item.getBranches().get(4).getRatio(), 2));
            setBranchTag(sellFiveStatus, item.getBranches().get(4).getBranch_tag());
            bindBranchClick(sellFiveName, item.getBranches().get(4).getBranch_id(), item.getBranches().get(4).getBranch_name());
        } else {
            resetBranchViews(sellFiveName, sellFiveStatus, sellFiveBuyAmount, sellFiveSellAmount, sellFivePercent);
        }

        // Side totals come from the bean itself, not summed from the seats shown, so they stand
        // even when fewer than five seats are filled.
        sellTotalBuyAmount.setText(NumberFormatter.formatAmount(item.getBuy_total()));
        sellTotalSellAmount.setText(NumberFormatter.formatAmount(item.getSell_total()));
        sellTotalBuyAmount.setTextColor(themeConfig.getUpColor());
        sellTotalSellAmount.setTextColor(themeConfig.getDownColor());
        // Unlike the seat percents, this percent is not recolored here.
        sellTotalPercent.setText(NumberFormatter.formatRatio(item.getRatio_total(),2));
    }

    /**
     * The id and name are captured in the listener, so the click opens the branch that was bound
     * last.
     */
    private void bindBranchClick(TextView branchName, String branchCode, String name) {
        branchName.setOnClickListener((view) -> {
            openBranchDetail(branchCode, name, view);
        });
    }

    /**
     * Opens the branch detail screen and sends a tracking event, in that order.
     */
    private void openBranchDetail(String code, String name, View v) {
        // An empty branch id means no detail screen: the click does nothing and no event is sent.
        if (!TextUtils.isEmpty(code)) {
            SalesDepartmentDetailActivity.start(context, stockQuote, code, name);
            // The event carries only the quote symbol.
            TrackEvent event = new TrackEvent(2805, 69);
            event.addProperty("symbol", stockQuote.symbol);
            EventTracker.track(event);
        }
    }

    /**
     * Mirror of bindSellBranches for the buy side: same header writes, seats one to five from
     * branches 0 to 4, then the buy totals line.
     */
    private void bindBuyBranches(FundDragonTigerBean item) {
        // Shared header again; bind decides which side's bean ends up shown here.
        dateText.setText(DateUtil.formatDate(item.getTd_date()));
        reasonText.setText(item.getInfo_type_name());
        amountText.setText(NumberFormatter.formatAmount(item.getTrans_amt())); //成交金额
        percentText.setText(NumberFormatter.formatChange(item.getChg(), 2));
        percentText.setTextColor(item.getChg() == null?themeConfig.getFlatColor():themeConfig.getChangeColor(item.getChg().doubleValue()));//涨跌幅

        netBuyText.setText(NumberFormatter.formatAmount(item.getNet_buy()));
        netBuyText.setTextColor(item.getNet_buy() == null?themeConfig.getFlatColor():themeConfig.getChangeColor(item.getNet_buy().doubleValue()));//净买入
        totalBuyText.setText(NumberFormatter.formatAmount(item.getTotal_in())); //总买入
        totalBuyText.setTextColor(themeConfig.getUpColor());
        totalSellText.setText(NumberFormatter.formatAmount(item.getTotal_out())); //总卖出
        totalSellText.setTextColor(themeConfig.getDownColor());

        // The same per-seat guard as the sell side; any missing or null entry resets that seat
        // alone, leaving the others filled.
        if (item.getBranches() != null && item.getBranches().size() > 0 && item.getBranches().get(0) != null) {
            buyOneName.setText(item.getBranches().get(0).getBranch_name());
            buyOneBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(0).getBuy_amt()));
            buyOneSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(0).getSell_amt()));
            buyOneBuyAmount.setTextColor(themeConfig.getUpColor());
            buyOneSellAmount.setTextColor(themeConfig.getDownColor());
            buyOnePercent.setText(NumberFormatter.formatRatio(item.getBranches().get(0).getRatio(), 2));
            // Here the click is bound before the tag, the reverse of the sell side; the two calls
            // touch different views, so their order does not matter.
            bindBranchClick(buyOneName, item.getBranches().get(0).getBranch_id(), item.getBranches().get(0).getBranch_name());
            setBranchTag(buyOneStatus, item.getBranches().get(0).getBranch_tag());
        } else {
            resetBranchViews(buyOneName, buyOneStatus, buyOneBuyAmount, buyOneSellAmount, buyOnePercent);
        }

        if (item.getBranches() != null && item.getBranches().size() > 1 && item.getBranches().get(1) != null) {
            buyTwoName.setText(item.getBranches().get(1).getBranch_name());
            buyTwoBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(1).getBuy_amt()));
            buyTwoSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(1).getSell_amt()));
            buyTwoBuyAmount.setTextColor(themeConfig.getUpColor());
            buyTwoSellAmount.setTextColor(themeConfig.getDownColor());
            buyTwoPercent.setText(NumberFormatter.formatRatio(item.getBranches().get(1).getRatio(), 2));
            bindBranchClick(buyTwoName, item.getBranches().get(1).getBranch_id(), item.getBranches().get(1).getBranch_name());
            setBranchTag(buyTwoStatus, item.getBranches().get(1).getBranch_tag());
        } else {
            resetBranchViews(buyTwoName, buyTwoStatus, buyTwoBuyAmount, buyTwoSellAmount, buyTwoPercent);
        }

        if (item.getBranches() != null && item.getBranches().size() > 2 && item.getBranches().get(2) != null) {
            buyThreeName.setText(item.getBranches().get(2).getBranch_name());
            buyThreeBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(2).getBuy_amt()));
            buyThreeSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(2).getSell_amt()));
            buyThreeBuyAmount.setTextColor(themeConfig.getUpColor());
            buyThreeSellAmount.setTextColor(themeConfig.getDownColor());
            buyThreePercent.setText(NumberFormatter.formatRatio(item.getBranches().get(2).getRatio(), 2));
            bindBranchClick(buyThreeName, item.getBranches().get(2).getBranch_id(), item.getBranches().get(2).getBranch_name());
            setBranchTag(buyThreeStatus, item.getBranches().get(2).getBranch_tag());
        } else {
            resetBranchViews(buyThreeName, buyThreeStatus, buyThreeBuyAmount, buyThreeSellAmount, buyThreePercent);
        }

        if (item.getBranches() != null && item.getBranches().size() > 3 && item.getBranches().get(3) != null) {
            buyFourName.setText(item.getBranches().get(3).getBranch_name());
            buyFourBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(3).getBuy_amt()));
            buyFourSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(3).getSell_amt()));
            buyFourBuyAmount.setTextColor(themeConfig.getUpColor());
            buyFourSellAmount.setTextColor(themeConfig.getDownColor());
            buyFourPercent.setText(NumberFormatter.formatRatio(item.getBranches().get(3).getRatio(), 2));
            bindBranchClick(buyFourName, item.getBranches().get(3).getBranch_id(), item.getBranches().get(3).getBranch_name());
            setBranchTag(buyFourStatus, item.getBranches().get(3).getBranch_tag());
        } else {
            resetBranchViews(buyFourName, buyFourStatus, buyFourBuyAmount, buyFourSellAmount, buyFourPercent);
        }

        // Seat five is the last one filled; branches after index 4 are not shown.
        if (item.getBranches() != null && item.getBranches().size() > 4 && item.getBranches().get(4) != null) {
            buyFiveName.setText(item.getBranches().get(4).getBranch_name());
            buyFiveBuyAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(4).getBuy_amt()));
            buyFiveSellAmount.setText(NumberFormatter.formatAmount(item.getBranches().get(4).getSell_amt()));
            buyFiveBuyAmount.setTextColor(themeConfig.getUpColor());
            buyFiveSellAmount.setTextColor(themeConfig.getDownColor());
            buyFivePercent.setText(NumberFormatter.formatRatio(item.getBranches().get(4).getRatio(), 2));
            bindBranchClick(buyFiveName, item.getBranches().get(4).getBranch_id(), item.getBranches().get(4).getBranch_name());
            setBranchTag(buyFiveStatus, item.getBranches().get(4).getBranch_tag());
        } else {
            resetBranchViews(buyFiveName, buyFiveStatus, buyFiveBuyAmount, buyFiveSellAmount, buyFivePercent);
        }

        // Buy totals line, written even when no seat was filled.
        buyTotalBuyAmount.setText(NumberFormatter.formatAmount(item.getBuy_total()));
        buyTotalSellAmount.setText(NumberFormatter.formatAmount(item.getSell_total()));
        buyTotalBuyAmount.setTextColor(themeConfig.getUpColor());
        buyTotalSellAmount.setTextColor(themeConfig.getDownColor());
        buyTotalPercent.setText(NumberFormatter.formatRatio(item.getRatio_total(),2));
    }

    /**
     * Puts one seat into its empty look: "--" in all four texts, tag hidden, click removed and all
     * texts in the flat color.
     */
    private void resetBranchViews(TextView branchName, TextView branchStatus, TextView buyAmount, TextView sellAmount, TextView buyPercent) {
        branchName.setText("--");
        buyAmount.setText("--");
        sellAmount.setText("--");
        buyPercent.setText("--");
        // INVISIBLE rather than GONE keeps the tag's space, so seat rows stay aligned whether or
        // not a tag is shown.
        branchStatus.setVisibility(View.INVISIBLE);
        // Removing the listener stops a blanked seat from opening the branch a recycled row last
        // held.
        branchName.setOnClickListener(null);

        // The fill path sets buy and sell colors again but never the name color, so names keep the
        // flat color from here.
        branchName.setTextColor(themeConfig.getFlatColor());
        buyAmount.setTextColor(themeConfig.getFlatColor());
        sellAmount.setTextColor(themeConfig.getFlatColor());
        buyPercent.setTextColor(themeConfig.getFlatColor());
    }

    /**
     * Blanks all five buy seats and the buy totals, for a row whose beans filled only the sell
     * side.
     */
    private void resetBuySide() {
        resetBranchViews(buyOneName, buyOneStatus, buyOneBuyAmount, buyOneSellAmount, buyOnePercent);
        resetBranchViews(buyTwoName, buyTwoStatus, buyTwoBuyAmount, buyTwoSellAmount, buyTwoPercent);
        resetBranchViews(buyThreeName, buyThreeStatus, buyThreeBuyAmount, buyThreeSellAmount, buyThreePercent);
        resetBranchViews(buyFourName, buyFourStatus, buyFourBuyAmount, buyFourSellAmount, buyFourPercent);
        resetBranchViews(buyFiveName, buyFiveStatus, buyFiveBuyAmount, buyFiveSellAmount, buyFivePercent);
        // Totals get the placeholder text, but their colors stay as last set.
        buyTotalBuyAmount.setText("--");
        buyTotalSellAmount.setText("--");
        buyTotalPercent.setText("--");
    }

    /**
     * Blanks all five sell seats and the sell totals, the counterpart of resetBuySide for a row
     * with buy data only.
     */
    private void resetSellSide() {
        resetBranchViews(sellOneName, sellOneStatus, sellOneBuyAmount, sellOneSellAmount, sellOnePercent);
        resetBranchViews(sellTwoName, sellTwoStatus, sellTwoBuyAmount, sellTwoSellAmount, sellTwoPercent);
        resetBranchViews(sellThreeName, sellThreeStatus, sellThreeBuyAmount, sellThreeSellAmount, sellThreePercent);
        resetBranchViews(sellFourName, sellFourStatus, sellFourBuyAmount, sellFourSellAmount, sellFourPercent);
        resetBranchViews(sellFiveName, sellFiveStatus, sellFiveBuyAmount, sellFiveSellAmount, sellFivePercent);
        sellTotalBuyAmount.setText("--");
        sellTotalSellAmount.setText("--");
        sellTotalPercent.setText("--");
    }

    /**
     * Maps a branch tag to a label beside the seat name: 2 shows the institution label, 3 the
     * hot-money label, any other value hides it.
     */
    private void setBranchTag(TextView branchStatus, int tag) {
        // Both shown cases set visibility as well as text, because a reset or an earlier tag may
        // have left the view hidden.
        if (tag == 2) {
            branchStatus.setVisibility(View.VISIBLE);
            branchStatus.setText("机构");
        } else if(tag == 3) {
            branchStatus.setVisibility(View.VISIBLE);
            branchStatus.setText("游资");
        } else {
            branchStatus.setVisibility(View.INVISIBLE);
        }
    }
}
