/*
 * Presenter for an order-entry form. It keeps the form's state (stock info, accounts, price type,
 * price, amount and bid, ask and current quotes) in fields that the view's callbacks update, and
 * it recomputes the order value through updateBalance whenever price, amount or quotes change.
 * When tradable info arrives, it resets the quotes, pushes tick and lot steps to the view and
 * fetches either an order condition or a quote detail, depending on the trade etype.
 * Order-condition responses set the maximum amount, the balance display and, for sells, the
 * supervised account. loadTradableInfo submits a TradeOrderHandler built from the current fields,
 * and loadStockDetail then offers to share the order as a status.
 */
package com.sollenex.android.trade.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.TradeOrderHandler;
import com.sollenex.android.trade.contract.OrderFormContract;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;

/**
 * The view is cast to BaseFragment for every request and for the handler, so any implementation
 * passed in must be a BaseFragment.
 */
public class OrderPresenter implements OrderFormContract.OrderFormPresenter {
    private OrderFormContract.OrderFormView view = null;
    private TradableStockInfo stockInfo = null;
    private TradeAccount.HKTradeableAccount hkAccount = null;
    private TradeAccount account = null;
    /**
     * Latest order-condition response; on most request errors it is replaced by an empty
     * OrderCondition.
     */
    private OrderCondition orderCondition = null;
    /**
     * Only ever set to false here (in onQuoteLoaded); its value is handed to TradeOrderHandler on
     * submit.
     */
    private boolean quoteLoading;

    private String symbol = null;
    private String side = null;
    private boolean isAmendment = false;

    /**
     * Tick and lot steps start at 0.01 and 100, are overwritten from the loaded stock, and are
     * restored by refreshAccountBalance; lotSize also drives the rounding in calcAmount.
     */
    private double tickSize = 0.01d;
    private double lotSize = 100d;
    /**
     * Order value computed by updateBalance (amount times the chosen price), not the cash held in
     * the account.
     */
    private double accountBalance;
    /**
     * Enable amount from the last order condition, truncated to int, so 1234.9 becomes 1234.
     */
    private int maxAmount;
    /**
     * Last quick-fill fraction picked; re-applied after every order-condition response and zeroed
     * by submitOrderForm.
     */
    private int percentChoice = 0;
    private String priceType = null;
    /**
     * Taken from the order condition and used instead of price when the stock's currency unit is
     * HKD.
     */
    private double lastPriceRmb = 0.0;

    private double price = 0;
    private int amount = 0;
    /**
     * A quote of 0 means "not known": wherever bid or ask is 0, the code falls back to
     * currentPrice.
     */
    private double currentPrice = 0;
    private double askPrice = 0;
    private double bidPrice = 0;

    /**
     * Replaced by a fresh handler on each loadTradableInfo call.
     */
    private TradeOrderHandler orderRequest = null;
    /**
     * clear form 后，第一次设置的 监管账户，在 clearOrderForm 中清空。
     */
    private String secuAccountId;

    /**
     * Pushes the default steps to the view at once, so the inputs have steps before any stock is
     * loaded.
     */
    public OrderPresenter(OrderFormContract.OrderFormView view, String side, boolean isAmendment) {
        this.view = view;
        this.side = side;
        this.isAmendment = isAmendment;

        this.view.setPriceAndAmountStep(tickSize, lotSize);
    }



    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Picks the submit price: for MKT a buy uses ask and a sell uses bid, falling back to current
     * when that side is 0. For example, a MKT buy with ask 10.5 and current 10.4 sends 10.5, and
     * with ask 0 it sends 10.4; LMT sends the typed price.
     */
    @Override
    public void loadTradableInfo() {
        // Without stock info, a symbol or a non-zero amount, nothing is submitted.
        if (stockInfo == null || symbol == null || amount == 0) {
            return;
        }
        double orderPrice;
        if ("MKT".equals(priceType)) {
            orderPrice = currentPrice;
            if ("BUY".equals(side)) {
                if (askPrice != 0) {
                    orderPrice = askPrice;
                }
            } else if ("SELL".equals(side)) {
                if (bidPrice != 0) {
                    orderPrice = bidPrice;
                }
            }

        } else {
            orderPrice = price;
        }
        orderRequest = new TradeOrderHandler();
        orderRequest.setup((BaseFragment) view, account, stockInfo, side, priceType, orderPrice, amount,
                accountBalance, quoteLoading, hkAccount);
        orderRequest.startSubmit();
    }

    @Override
    public boolean isAccountValid() {
        // A limit order with price 0 fails; a market order passes with price 0 because its price
        // comes from quotes.
        if (stockInfo == null || amount == 0 || "LMT".equals(priceType) && price == 0.0) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * True unless the stock type is fund or bond; passed as the second argument of getQuoteDetail.
     */
    private boolean isValidAmount(int stockType) {
        return !(PriceFormatter.isFundType(stockType) || PriceFormatter.isBondType(stockType));
    }


    @Override
    public void onTradableInfoLoaded(TradableStockInfo stockInfo) {
        // currentPrice, bid and ask are cleared before the null check, so a stale price from the
        // previous stock is never reused.
        currentPrice = 0;
        askPrice = 0;
        bidPrice = 0;
        this.stockInfo = stockInfo;
        if (this.stockInfo == null) {
            return;
        }
        if (this.stockInfo.getStock() != null) {
            symbol = this.stockInfo.getStock().getSymbol();
        }
        tickSize = this.stockInfo.getStock().getTickSize();
        lotSize = this.stockInfo.getStock().getLotSize();
        // Steps reach the view before the quote or condition fetch, so inputs use the new stock's
        // tick and lot.
        this.view.setPriceAndAmountStep(tickSize, lotSize);
        fetchQuote();
    }


    @Override
    public void onAccountSelected(TradeAccount account) {
        this.account = account;
    }

    @Override
    public void onStockCodeChanged(String symbol) {
        // submitOrderForm only clears percentChoice here.
        this.submitOrderForm();
        this.side = symbol;
    }

    @Override
    public void onPriceChanged(double price) {
        // Skipping an unchanged price avoids a repeated order-condition request.
        if (this.price == price) {
            return;
        }
        this.price = price;
        refreshOrderCondition();
    }

    @Override
    public void onPercentSelected(int percent) {
        amount = percent;
        updateBalance();   // 这个地方没清楚是为什么要刷新一下
    }

    @Override
    public void onPriceEntered(String priceType) {
        // init is true only on the first price type after construction or refreshAccountBalance.
        boolean init = this.priceType == null;
        // True when switching into or out of MKT. For example, LMT to MKT shows the market label,
        // MKT to LMT shows currentPrice (or price when currentPrice is 0), LMT to LMT refreshes
        // the condition, and null to LMT does nothing.
        boolean needChangeQuote = "MKT".equals(this.priceType) || "MKT".equals(priceType);
        this.priceType = priceType;
        if (needChangeQuote) {
            if ("MKT".equals(priceType)) {
                view.setOrderPriceText("市价");
            } else {
                if (symbol == null) {
                    view.setOrderPriceText("");
                } else {
                    view.setOrderPriceText(String.valueOf((currentPrice == 0 ? price : currentPrice)));
                }
            }
        } else if (!init) {
            refreshQuoteData();
        }

        // Amendments log one fixed event; new orders log type 1 for LMT and 2 for MKT, and other
        // types log nothing.
        if (isAmendment) {
            EventTracker.track(new TrackEvent(1505, 11));
        } else {
            TrackEvent event = new TrackEvent(1517, 10);
            if ("LMT".equals(priceType)) {
                event.addProperty("type", "1");
                EventTracker.track(event);
            } else if("MKT".equals(priceType)) {
                event.addProperty("type", "2");
                EventTracker.track(event);
            }
        }
    }

    @Override
    public void onHkAccountSelected(TradeAccount.HKTradeableAccount account) {
        hkAccount = account;
    }

    @Override
    public void onQuoteLoaded(StockQuote stockQuote) {
        // Cleared before the guard, so even an ignored quote ends the loading state.
        quoteLoading = false;
        if (stockInfo == null || symbol == null) {
            return;
        }
        // Only market orders take the pushed current price; bid and ask of this quote are not
        // read.
        if ("MKT".equals(priceType)) {
            currentPrice = stockQuote.getCurrent();
            updateBalance();
        }
    }

    @Override
    public void refreshAccountBalance() {
        // Resets numeric form state to constructor defaults; stockInfo, symbol, accounts,
        // orderCondition and the view's steps are left unchanged.
        tickSize = 0.01d;
        lotSize = 100d;
        percentChoice = 0;
        maxAmount = 0;
        accountBalance = 0;
        priceType = null;
        price = 0;
        amount = 0;
        currentPrice = 0;
        askPrice = 0;
        bidPrice = 0;
    }

    private void refreshOrderCondition() {
        if (stockInfo == null || symbol == null) {
            return;
        }
        // A request is sent only with an account and a stock code, but updateBalance below always
        // runs, so the display follows price edits even without a request.
        if (account != null && stockInfo != null &&  stockInfo.getStock().getCode()!=null) {
            this.fetchOrderCondition(stockInfo.getTrade().getEtype(), account.getTid(), account.getAid(), side, stockInfo.getStock().getCode(),
                    price, priceType);
        }
        updateBalance();
    }

    @Override
    public void refreshQuoteData() {
        if (stockInfo == null || symbol == null) {
            return;
        }
        // Unlike refreshOrderCondition, this also needs side and priceType, and it does not
        // recompute the balance itself.
        if (account != null && side != null && stockInfo.getStock().getCode()!=null && priceType != null) {
            this.fetchOrderCondition(stockInfo.getTrade().getEtype(),account.getTid(), account.getAid(), side, stockInfo.getStock().getCode(), price,
                    priceType);
        }

    }

    /**
     * Builds the response callback first, then chooses between the Hong Kong and the plain
     * endpoint.
     */
    private void fetchOrderCondition(String etype, String tid, String aid, String side, String symbol, double prc,
                                     String type) {
        HostBoundRequest<ArrayList<OrderCondition>> crBoxRequest = new HostBoundRequest<ArrayList<OrderCondition>>((BaseFragment) view) {
                    @Override
                    public void onResponse(ArrayList<OrderCondition> conditions) {
                        // Only the first condition in the list is used.
                        orderCondition = conditions.get(0);
                        lastPriceRmb = orderCondition.getLastPriceRmb();
                        view.setEnableAmountHint(orderCondition.getEnableAmount());
                        if (orderCondition.getEnableAmount() != null) {
                            maxAmount = (int) orderCondition.getEnableAmount().doubleValue();
                        }
                        updateBalance();
                        view.setAccountBalanceInfo(orderCondition, accountBalance);
                        // Re-applying the saved fraction makes the filled amount follow the new
                        // maxAmount.
                        if (percentChoice != 0) {
                            onVolumeChanged(percentChoice);
                        }
                        // Runs last, after the balance is shown, so the account switch uses the
                        // newly loaded condition.
                        updateSecuAcc(orderCondition.getTradableAccountId());
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        if (error instanceof SNBFApiError) {
                            // Error code 70012 leaves the previous condition and balance as they
                            // were.
                            if (TextUtils.equals("70012", ((SNBFApiError) error).getErrorCode())) {
                                return;
                            }
                        }
                        // Other errors swap in an empty condition, so the balance display loses
                        // the old limits.
                        OrderCondition condition = new OrderCondition();
                        orderCondition = condition;
                        updateBalance();
                    }
                };
        ApiSession.getOrCreateInstance();
        ApiService httpClient = ApiSession.getHttpClient();

        // For MKT the passed price is ignored and the quote-derived price is sent instead, e.g. a
        // sell with bid 0 and current 8.2 sends 8.2.
        if ("MKT".equals(priceType)) {
            if ("BUY".equals(this.side)) {
                prc = askPrice == 0 ? currentPrice : askPrice;
            } else if ("SELL".equals(this.side)) {
                prc = bidPrice == 0 ? currentPrice : bidPrice;
            }
        }
        // 港股账户需要传参数
        if (TradeAccountManager.isHkIssueType(stockInfo.getStock().getIssueType()) && hkAccount != null) {
            httpClient.getHkOrderCondition(etype, tid, aid, side, symbol, prc, type,
                    hkAccount.getId(), hkAccount.getExchange(), crBoxRequest);
        } else {
            httpClient.getOrderCondition(etype, tid, aid, side, symbol, prc, type, crBoxRequest);
        }
    }

    /**
     * Only the first non-empty id seen on a sell is adopted and pushed to the view; later ids are
     * ignored until clearOrderForm clears it, and buys only log.
     */
    private void updateSecuAcc(String secuAccId) {
        if (TextUtils.isEmpty(secuAccId)) {
            return;
        }

        //卖出且是第一次设置：同步更新 监管账户
        if ("SELL".equals(side) && TextUtils.isEmpty(this.secuAccountId)) {
            this.secuAccountId = secuAccId;
            view.autoChangeHKAccount(secuAccId);
            Logger2.info(this.getClass().getSimpleName(), "updateSecuAcc() change Acc to: " + secuAccId);
        } else {
            if ("BUY".equals(side)) {
                //买入：不做任何更改
                Logger2.info(this.getClass().getSimpleName(), "updateSecuAcc() 买入，忽略");
            }
            if (!TextUtils.isEmpty(this.secuAccountId)) {
                //不是第一次：不做任何更改
                Logger2.info(this.getClass().getSimpleName(), "updateSecuAcc() 不是第一次，忽略");
            }
        }
    }

    @Override
    public void clearOrderForm() {
        secuAccountId = null;
    }

    /**
     * Etypes that use order conditions skip the quote endpoint; in that path a request also needs
     * the account's trade broker.
     */
    private void fetchQuote() {
        if (stockInfo == null) {
            return;
        }

        if (PriceFormatter.isOrderConditionEtype(stockInfo.getTrade().getEtype())) {
            if (account != null && stockInfo.getStock().getCode()!=null&&account.getTradeBroker() != null) {
                this.fetchOrderCondition(stockInfo.getTrade().getEtype(), account.getTid(),
                        account.getAid(), side, stockInfo.getStock().getCode(), price, priceType);
            }
            return;
        }

        ApiSession.getOrCreateInstance();
        ApiService httpClient = ApiSession.getHttpClient();
        // The callback fills bid, ask and current, then seeds the price box.
        httpClient.getQuoteDetail(symbol, isValidAmount(stockInfo.getStock().getType()),
                new HostBoundRequest<JsonObject>((BaseFragment) OrderPresenter.this.view) {
            @Override
            public void onResponse(JsonObject obj) {
                // Without "data", only current comes from the stock model; bid and ask stay 0 from
                // onTradableInfoLoaded, so the fallback picks current.
                if (JsonParser2.isMissing(obj, "data")) {
                    currentPrice = stockInfo.getStock().getCurrent();
                } else {
                    JsonObject detail = obj.get("data").getAsJsonObject();

                    bidPrice = NumberUtils2.toDouble(detail.get("bp1"));
                    askPrice = NumberUtils2.toDouble(detail.get("sp1"));
                    currentPrice = NumberUtils2.toDouble(detail.get("current"));
                }
                double tempPrice = 0;
                if ("BUY".equals(side)) {
                    tempPrice = askPrice == 0 ? currentPrice : askPrice;
                } else if ("SELL".equals(side)) {
                    tempPrice = bidPrice == 0 ? currentPrice : bidPrice;
                }

                // The price text is filled only when it parses to 0, so a price the user typed is
                // never overwritten.
                if (NumberUtils2.parseDouble(view.getOrderPriceText()) == 0.0) {
                    view.setOrderPriceText(String.valueOf(tempPrice));
                    Logger2.info("debugOrder", "限价: " + tempPrice + " | from: v5/quotec");
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {

            }
        });
    }

    /**
     * Maps percent 1 to 4 onto maxAmount divided by that number, then rounds to lots. For example,
     * maxAmount 1000 with percent 3 gives 333, which becomes 300 with lot 100. Any other value
     * gives 0 and an event without a type.
     */
    @Override
    public void onVolumeChanged(int percent) {
        if (stockInfo == null || symbol == null) {
            return;
        }
        if (account == null) {
            return;
        }
        // Saved before the balance update so the next order-condition response can reapply it.
        percentChoice = percent;
        updateBalance();

        //交易按钮
        TrackEvent event;
        int option = 0;
        if (isAmendment) {
            event = new TrackEvent(1505, 4);
        } else {
            event = new TrackEvent(1517, 13);
        }

        switch (percent) {
            case 1:
                option = maxAmount / 1;
                event.addProperty("type", "1");
                break;
            case 2:
                option = maxAmount / 2;
                event.addProperty("type", "2");
                break;
            case 3:
                option = maxAmount / 3;
                event.addProperty("type", "3");
                break;
            case 4:
                option = maxAmount / 4;
                event.addProperty("type", "4");
                break;
        }

        // Only a full sell (percent 1) keeps odd lots; every other choice is rounded down to whole
        // lots.
        amount = calcAmount(option, percent);
        view.setOrderAmountText(String.valueOf(amount));
        EventTracker.track(event);
    }

    @Override
    public void submitOrderForm() {
        percentChoice = 0;
    }

    /**
     * Picks the first matching rule: zero amount gives 0, stock type 17 gives amount times 100,
     * MKT uses the bid or ask fallback price, HKD uses lastPriceRmb, and everything else uses the
     * typed price. For example, LMT 12.5 times 200 gives 2500.
     */
    private void updateBalance() {
        if (amount == 0) {
            accountBalance = 0;
        } else if (stockInfo != null && 17 == stockInfo.getStock().getType()) {
            accountBalance = NumberUtils2.multiply(amount, 100.0);
        } else if ("MKT".equals(priceType)) {
            double mktPrice = 0.0;
            if ("BUY".equals(side)) {
                mktPrice = askPrice == 0 ? currentPrice : askPrice;
            } else if ("SELL".equals(side)) {
                mktPrice = bidPrice == 0 ? currentPrice : bidPrice;
            }
            accountBalance = NumberUtils2.multiply(amount, mktPrice);
        } else if (stockInfo != null && "HKD".equals(stockInfo.getStock().getCurrencyUnit())) { // 港股通
            accountBalance = NumberUtils2.multiply(lastPriceRmb, amount);
        } else {
            accountBalance = NumberUtils2.multiply(price, amount);
        }
        // Passed orderCondition may still be null before the first condition response.
        view.setAccountBalanceInfo(orderCondition, accountBalance);
    }

    /**
     * The parameter shadows the field maxAmount, and the local lotSize copies the field.
     */
    private int calcAmount(int maxAmount, int percent) {
        // Selling everything returns the amount as is, including odd lots and any negative value.
        if (percent == 1 && "SELL".equals(side)) {
            return maxAmount;
        } else {
            // Negative amounts become 0 so that rounding never produces a negative order.
            if (maxAmount<0){
                maxAmount = 0;
            }
            double mAmount = maxAmount;
            double lotSize = this.lotSize;
            int amount;
            // 不足一手的部分向下取整
            if (mAmount % lotSize == 0) {
                amount = maxAmount;
            } else {
                // Truncates to whole lots, e.g. 350 with lot 100 gives 3 lots, which is 300.
                amount = (int) (((int) (mAmount / lotSize)) * lotSize);
            }
            return amount;
        }
    }

    /**
     * Builds share text from side, name, symbol and, for non-market orders, the price, then shows
     * a confirm dialog; any side other than SELL reads as a buy.
     */
    @Override
    public void loadStockDetail() {
        if (stockInfo == null) {
            return;
        }
        String action = "买入";
        switch (side) {
            case "BUY":
                action = "买入";
                break;
            case "SELL":
                action = "卖出";
                break;
        }
        String stock = "$" + stockInfo.getStock().getName() + "(" + symbol + ")$";

        String shareText;
        if ("MKT".equals(priceType)) {
            shareText = "我刚刚在#雪球实盘交易#市价委托" + action + stock + "。";
        } else {
            shareText = "我刚刚在#雪球实盘交易#委托" + action + stock + "，委托" + action + "价" + price + "。";
        }
        final Activity ownerActivity = ((BaseFragment) view).getActivity();
        // A separate variable is needed because shareText is assigned in two branches and so
        // cannot be captured by the anonymous listener.
        String tempShareText = shareText;
        CommonDialog
                .create(ownerActivity, new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        // Every button refreshes the order condition; only index 2 shares, and the
                        // other indexes close an OrderFullActivity page.
                        switch (which) {
                            case 0:
                                if (ownerActivity instanceof OrderFullActivity) {
                                    ((OrderFullActivity) ownerActivity).closeOrderPage();
                                }
                                refreshQuoteData();
                                break;
                            case 2:
                                if (!isAmendment) {
                                    EventTracker.track(new TrackEvent(1517, 19));
                                }
                                shareOrder(ownerActivity, tempShareText);
                                refreshQuoteData();
                                break;
                            default:
                                if (ownerActivity instanceof OrderFullActivity) {
                                    ((OrderFullActivity) ownerActivity).closeOrderPage();
                                }
                                refreshQuoteData();
                        }
                    }
                })
                .setTitle("分享给球友")
                .setContent(shareText)
                .setContentGravity(Gravity.CENTER)
                .setLeftButton(ownerActivity.getString(R.string.cancel))
                .setRightButton("确定")
                .show();
    }

    /**
     * Posts the text as a status tagged with the symbol; the page closes on success and on error,
     * and an error also shows a toast.
     */
    private void shareOrder(final Activity activity, String shareText) {
        ApiSession.getOrCreateInstance();
        ApiService httpClient = ApiSession.getHttpClient();
        httpClient.postStatus(null, shareText, "yO51t0AH4X", "stock", symbol, new HostBoundRequest<Status>((BaseFragment) this.view) {
            @Override
            public void onResponse(Status obj) {
                if (activity instanceof OrderFullActivity) {
                    ((OrderFullActivity) activity).closeOrderPage();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (activity instanceof OrderFullActivity) {
                    ((OrderFullActivity) activity).closeOrderPage();
                }
                ToastUtil.showError(error, true);
            }
        });
    }
}
