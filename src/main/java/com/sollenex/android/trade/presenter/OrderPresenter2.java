/*
 * Drives a simulated-order form around a single SimulationOrderParamsObj. View callbacks write its
 * fields, and quote requests fill the stock name and prices on the view. refreshLastPrice submits
 * the params map to the trade, bonus or join/split endpoint chosen by the action. The action
 * selects behaviour throughout: resetSimulateForm checks different fields per action, and changes
 * to action, date, symbol, share count or join/split type re-query the holding when the action is
 * JOIN_SPLIT_SHARES. A successful submit resets the form but keeps action, aid and date, and
 * loadDefaultStock posts a status text built from the params and the last quote shown.
 */
package com.sollenex.android.trade.presenter;

import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.contract.SimulateOrderContract;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.android.trade.model.SimulationOrderParamsObj;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class OrderPresenter2 implements SimulateOrderContract.SimulateOrderPresenter {

    private SimulateOrderContract.SimulateOrderView view;
    private SimulateAccount account;
    /**
     * The last quote passed to showQuote; loadDefaultStock uses it only while its symbol matches
     * the current order symbol.
     */
    private StockQuote stockQuote = null;
    private String tag = getClass().getSimpleName();
    /**
     * The order being edited. resetOrderParams swaps in a new object, so a caller still holding
     * the result of buildOrderParams keeps the old instance.
     */
    private SimulationOrderParamsObj orderParams = new SimulationOrderParamsObj();

    public OrderPresenter2(SimulateOrderContract.SimulateOrderView view, SimulateAccount account) {
        this.view = view;
        this.account = account;
        // The aid is copied into the params only for a non-null account.
        if (account != null) {
            setAccountId(account.getAid());
        }
    }

    @Override
    public void onAccountSelected(SimulateAccount simulateAccount) {
        this.account = simulateAccount;
        // simulateAccount must be non-null here, since getAid is called on it without a check.
        setAccountId(account.getAid());
    }

    /**
     * 清空orderparams
     */
    private void resetOrderParams() {
        // Params with a positive tid are left untouched, and the view is not cleared either.
        if (orderParams.getTid() > 0) {
            return;
        }
        // Passing null goes through applyStock, which blanks the symbol and the stock shown before
        // the whole form is cleared.
        onStockSelectedAndRefresh(null, false);
        view.clearAllInfo();
        // Action, aid and date survive the reset, so the next order starts with the same type,
        // account and date; every other field returns to its default.
        String action = orderParams.getAction();
        String aid = orderParams.getAid();
        String date = orderParams.getDate();
        orderParams = new SimulationOrderParamsObj();
        orderParams.setAction(action);
        orderParams.setAid(aid);
        orderParams.setDate(date);
    }



    /**
     * 查询当前股票的最新行情并刷新界面
     */
    @Override
    public void submitSimulateOrder() {
        // Without a symbol no quote is requested and no completion event is posted.
        if (TextUtils.isEmpty(orderParams.getSymbol())) {
            return;
        }

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchStockQuote(orderParams.getSymbol(),new HostBoundRequest<StockQuote>((BaseFragment) view) {
            @Override
            public void onError(SNBFClientException ex) {
                // On failure only the completion event is posted; the view keeps the quote it
                // already shows.
                EventBus.getDefault().post("QUERY_COMPLETE_LASTEST_PRICE");
            }

            @Override
            public void onSuccess(StockQuote response) {
                EventBus.getDefault().post("QUERY_COMPLETE_LASTEST_PRICE");
                if (response == null) {
                    return;
                }
                showQuote(response);
            }
        });
    }

    /**
     * 检查表单是否可用，任何一个字段有非法输入都会禁用按钮。
     */
    @Override
    public void resetSimulateForm() {
        String action = orderParams.getAction();
        boolean enableSubmitBtn = !TextUtils.isEmpty(orderParams.getDate())
                && !TextUtils.isEmpty(orderParams.getSymbol());
        // Date and symbol are needed for any action. Then BUY and SELL also need a price and a
        // positive amount, BONUS at least one positive per-ten value, and JOIN_SPLIT_SHARES a
        // positive count. Any other action keeps the button enabled once date and symbol are set.
        if (enableSubmitBtn) {
            // action is dereferenced here, so it must be set whenever date and symbol are.
            if (action.equals("BUY") || action.equals("SELL")) {
                enableSubmitBtn = !TextUtils.isEmpty(orderParams.getOrderPrice())
                        && orderParams.getOrderAmount() > 0;
            } else if (action.equals("BONUS")) {
                enableSubmitBtn = orderParams.getTenStocksBonusDividend() > 0
                        || orderParams.getTenStocksSharesPresented() > 0
                        || orderParams.getTenStocksSharesIncrease() > 0;
            } else if (action.equals("JOIN_SPLIT_SHARES")) {
                enableSubmitBtn = orderParams.getJoinSplitSharesCount() > 0;

            }
        }

        view.setSubmitBtnEnable(enableSubmitBtn);
    }

    /**
     * 更新view上显示的内容
     */
    private void showQuote(StockQuote response) {
        // Cached so loadDefaultStock can later read the name and currency of this symbol.
        this.stockQuote = response;
        String stockName = String.format("%s %s", response.name, response.symbol);
        view.refreshStock(stockName);
        view.refreshLastestPrice(response);
        view.updateCommissionAndTaxMenu(response);

        // The current price is formatted with the quote's tick size and prefilled as the buy
        // price.
        String lastestPrice = PriceFormatter.formatPrice(response.tickSize, response.current);

        view.refreshBuyPrice(lastestPrice);
    }

    @Override
    public void onDateSelected(String date) {

        if (TextUtils.isEmpty(date)) {
            return;
        }
        // The argument is stored as the order symbol and also used as the code for the quote
        // request.
        orderParams.setSymbol(date);

        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchStockQuote(date, new HostBoundRequest<StockQuote>((BaseFragment) view) {
            @Override
            public void onError(SNBFClientException errorResponse) {
                Logger2.info(tag, "onErrorResponse() " + this);
            }

            @Override
            public void onSuccess(StockQuote response) {
                Logger2.info(tag, "onResponse() " + this + "| " + response);
                if (response == null) {
                    return;
                }
                // The quote becomes a Stock passed with priceUpdate false. That stores the symbol
                // and may refresh the join/split holding without a second quote request; showQuote
                // then fills the view.
                onStockSelectedAndRefresh(toStock(response), false);

                showQuote(response);
            }
        });

    }

    /**
     * Copies only symbol, name and type, the fields the stock handlers read.
     */
    private Stock toStock(StockQuote entry) {
        Stock stock = new Stock();
        stock.setSymbol(entry.symbol);
        stock.setName(entry.name);
        stock.setType(entry.type);
        return stock;
    }

    @Override
    public void onStockSelectedAndRefresh(Stock stock, boolean priceUpdate) {
        // A null stock blanks the symbol and the shown stock. A stock with an empty symbol is
        // shown by its name, and its quote request returns at once.
        if (stock == null || TextUtils.isEmpty(stock.getSymbol())) {
            applyStock(stock);
        } else {
            orderParams.setSymbol(stock.getSymbol());
            // For a type PriceFormatter does not support for trading, the symbol is still stored,
            // but the method returns before applyStock and before the join/split refresh.
            if (!PriceFormatter.isTradeSupportedType(stock.getType())) {
                return;
            }
            // Only with priceUpdate is the stock shown and a new quote requested through
            // applyStock.
            if (priceUpdate) {
                applyStock(stock);
            }
        }

        // 拆合股，根据股票代码和时间进行刷新
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshJoinSplitHoldShare();
        }
    }

    @Override
    public void onStockSelected(Stock stock) {
        // Unlike onStockSelectedAndRefresh, this skips the type check and the join/split refresh.
        applyStock(stock);
    }

    private void applyStock(Stock stock) {
        if (stock == null) {
            orderParams.setSymbol("");
            view.refreshStock("");
        } else {
            String stockName = String.format("%s %s", stock.getName(), stock.getSymbol());
            view.refreshStock(stockName);
            orderParams.setSymbol(stock.getSymbol());

            // Any non-null stock triggers a quote request for its symbol, which in turn fills the
            // price fields.
            submitSimulateOrder();
        }
    }

    @Override
    public void onOrderTypeSelected(String stockType) {
        // The argument is stored as the order date and shown as the date.
        orderParams.setDate(stockType);
        view.refreshDate(stockType);

        // 拆合股，根据股票代码和时间进行刷新
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshJoinSplitHoldShare();
        }
    }

    public void setAccountId(String accountId) {
        orderParams.setAid(accountId);
    }


    @Override
    public void onPriceInput(double price) {
        // The value is stored as the join/split share count; the holding query below uses it as
        // multiplier or divisor.
        orderParams.setJoinSplitSharesCount(price);
        // 根据份额，进行刷新
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshJoinSplitHoldShare();
        }
    }

    @Override
    public void onPercentSelected(int percent) {
        // The value is stored as the join/split type; refreshJoinSplitHoldShare multiplies for
        // type 1 and divides for any other type.
        orderParams.setJoinSplitType(percent);

        // 根据拆股合股类型，进行刷新
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshJoinSplitHoldShare();
        }

    }

    @Override
    public void onStockCodeInput(String type) {
        // The input becomes the order action, which picks the checks in resetSimulateForm and the
        // endpoint in refreshLastPrice.
        orderParams.setAction(type);
        view.refreshOrderType(type);

        // 根据操作类型，进行刷新
        if ("JOIN_SPLIT_SHARES".equals(orderParams.getAction())) {
            refreshJoinSplitHoldShare();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void refreshLastPrice() {

        if (orderParams == null) {
            return;
        }
        Map<String, String> map = orderParams.getMapParams();
        String action = orderParams.getAction();

        // On success the view gets the action as read at that moment, and then the form resets; on
        // error loading is hidden and the error toasted.
        HttpCallback<SimulateTransaction> callback = new HttpCallback<SimulateTransaction>() {
            @Override
            public void onSuccess(SimulateTransaction response) {
                view.submitSuccess(orderParams.getAction());

                //交易成功后重置对象状态
                resetOrderParams();
            }

            @Override
            public void onError(SNBFClientException ex) {
                view.hideLoading();
                ToastUtil.showError(ex, true);
            }
        };

        // action must be non-null here. An action other than the three listed sends no request, so
        // neither callback runs.
        if (action.equals("BUY") || action.equals("SELL")) {
            ApiSession.getHttpClient().submitTrade(map, callback);
        } else if (action.equals("BONUS")) {
            ApiSession.getHttpClient().submitBonus(map, callback);
        } else if (action.equals("JOIN_SPLIT_SHARES")) {
            ApiSession.getHttpClient().submitJoinSplitShares(map, callback);
        }
    }

    @Override
    public SimulationOrderParamsObj buildOrderParams() {
        return orderParams;
    }

    @Override
    public SimulateAccount getCurrentAccount() {
        return account;
    }

    @Override
    public String getStockCode() {
        // Returns the order action, or an empty string when there are no params.
        return orderParams == null ? "" : orderParams.getAction();
    }

    @Override
    public void loadDefaultStock() {

        String action = orderParams.getAction();
        int joinType = orderParams.getJoinSplitType();
        String remark = (orderParams.getRemark() == null) ? "" : orderParams.getRemark();
        // Only a quote for the current symbol is used. Without one the name is left empty.
        StockQuote quote = (stockQuote != null && TextUtils.equals(stockQuote.symbol, orderParams.getSymbol())) ? stockQuote : null;
        String quoteName = (quote == null || quote.name == null) ? "" : quote.name;

        String msg = "";

        // These branches read the quote shown through showQuote for the current symbol, if any.
        // Any other action or join type leaves msg empty, and it is still posted.
        if ("BUY".equals(action) || "SELL".equals(action)) {
            String buyOrSell = "BUY".equals(action) ? "买入" : "卖出";
            msg = String.format("%s使用模拟盈亏以%s%s%s$%s(%s)$。%s",
                    orderParams.getDate(),
                    orderParams.getOrderPrice(),
                    currencyName(quote),
                    buyOrSell,
                    quoteName.trim(),
                    orderParams.getSymbol().trim(),
                    remark
            );

        } else if ("JOIN_SPLIT_SHARES".equals(action) && joinType == 2) {
            // Join type 2 gives the share-merge text and type 1 the split text, matching
            // refreshJoinSplitHoldShare, which divides the holding for type 2 and multiplies it
            // for type 1.
            msg = String.format("%1s$%2s(%3s)$合股，%4s合1。%4s",
                    orderParams.getDate(),
                    quoteName,
                    orderParams.getSymbol(),
                    orderParams.getJoinSplitSharesCount(),
                    remark
            );

        } else if ("JOIN_SPLIT_SHARES".equals(action) && joinType == 1) {
            msg = String.format("%1s$%2s(%3s)$拆股，%4s拆1。%4s",
                    orderParams.getDate(),
                    quoteName,
                    orderParams.getSymbol(),
                    orderParams.getJoinSplitSharesCount(),
                    remark
            );
        } else if ("BONUS".equals(action)) {
            // BONUS lists the per-ten increase, presented shares and dividend, in that order.
            msg = String.format("%1s$%2s(%3s)$除权除息，每10股转增%4s股，每10股送%5s股，每10股红利%6s。%7s",
                    orderParams.getDate(),
                    quoteName,
                    orderParams.getSymbol(),
                    orderParams.getTenStocksSharesIncrease(),
                    orderParams.getTenStocksSharesPresented(),
                    orderParams.getTenStocksBonusDividend(),
                    remark);
        }

        // Both callbacks are empty, so the result of posting the status is not reported to the
        // user.
        ApiSession.getHttpClient().postStatus((String) null, msg, "S4hjLsK4Iv", (String) null, (String) null, new HttpCallback<Status>() {
            @Override
            public void onSuccess(Status response) {

            }
            @Override
            public void onError(SNBFClientException ex) {

            }
        });

    }

    private String currencyName(StockQuote entry) {
        // A missing quote defaults to CNY, and a currency other than CNY, USD or HKD, null
        // included, also falls back to the yuan label.
        String currency = "CNY";
        if (entry != null) {
            currency = entry.currency;
        }
        if ("CNY".equals(currency)) {
            return ResourceUtils.getString(R.string.trade_currency_rmb_yuan);
        } else if ("USD".equals(currency)) {
            return ResourceUtils.getString(R.string.trade_currency_usd);
        } else if ("HKD".equals(currency)) {
            return ResourceUtils.getString(R.string.trade_currency_hkd);
        }

        return ResourceUtils.getString(R.string.trade_currency_rmb_yuan);
    }

    /**
     * 通过份额、日期和拆合股类型计算拆合股后的持股数
     */
    private void refreshJoinSplitHoldShare() {
        // A missing date, symbol or aid, or a count of zero or less, shows 0 without making a
        // request.
        if (TextUtils.isEmpty(orderParams.getDate())
                || TextUtils.isEmpty(orderParams.getSymbol())
                || TextUtils.isEmpty(orderParams.getAid())
                || orderParams.getJoinSplitSharesCount() <= 0) {
            view.refreshAfterJoinSplitHoldShareCount(0);
        } else {
            // 需要查询持有股数
            ApiSession.getHttpClient().fetchHoldShareCount(orderParams.getAid(), orderParams.getDate(), orderParams.getSymbol(),new HttpCallback<Double>() {

                @Override
                public void onSuccess(Double response) {
                    // Worked example: with 1000 shares held and a count of 10, type 1 gives 10000
                    // and any other type gives 100. Count and type are read when the response
                    // arrives, so a change made during the request is applied.
                    double sharesCount = orderParams.getJoinSplitSharesCount();
                    double result = 0;
                    if (orderParams.getJoinSplitType() == 1) {
                        result = response * sharesCount;
                    } else {
                        result = response / sharesCount;
                    }
                    view.refreshAfterJoinSplitHoldShareCount(result);
                }

                @Override
                public void onError(SNBFClientException ex) {
                    // On failure only a toast is shown; the view keeps its previous count.
                    ToastUtil.showError(ex);
                }

            });
        }
    }
}
