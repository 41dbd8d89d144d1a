/*
 * Drives a securities order-entry screen that buys ("PURCHASE") or redeems ("REDEEM") one stock
 * for one trade account, keeping tradable info, available quantity and balance in its fields and
 * pushing results to the view. loadStock fetches tradable info, applies price, tick and trade
 * type, and then queries order conditions. The condition response fills available quantity and
 * balance, recomputes the total through submitOrder() and reapplies any chosen quantity ratio.
 * refreshQuote fetches a fee and opens a confirmation dialog whose confirm branch places the
 * order. If no write token is available, or the server asks for broker authorization, the order
 * waits in a PendingOrder and is resent once authorization succeeds.
 */
package com.sollenex.android.trade.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.NumberUtils2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.contract.OrderContract;
import com.sollenex.android.trade.fragment.AccountSelectFragment;
import com.sollenex.android.trade.model.OrderCondition;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeFee;

import java.util.ArrayList;
import java.util.List;

/**
 * 买入卖出功能模块/封装和控制（MVP模式）
 */
public class OrderPresenterImpl implements OrderContract.OrderPresenter {

    /**
     * The constructor sets these and they never change; every request reads the trader and asset
     * ids from account.
     */
    private final OrderContract.OrderView view;
    private final BaseActivity activity;
    private final TradeAccount account;
    /**
     * Only sent with the tradable-info request.
     */
    private final String marketCode;
    /**
     * Sent as the broker id with condition, fee-confirm and order requests, and with the
     * tradable-info request.
     */
    private final String channel;

    private String stockSymbol;
    private BrokerAuthHelper brokerAuth;
    private String orderId;
    private String orderDirection;
    private String lastErrorCode;
    private CommonDialog confirmDialog;
    /**
     * Quantity rounding step: 100 after a reset, then the stock's lot size, then the server's buy
     * unit when that is non-zero.
     */
    private double lotSize;
    /**
     * Whole units the server allows; quantity ratios split this number, and a failed condition
     * query sets it to 0.
     */
    private int availableQuantity;
    /**
     * Last ratio from setQuantityPercent, reapplied after each successful condition query; 0 means
     * none.
     */
    private int quantityRatio;

    private double tickSize;
    /**
     * Null until a condition response carries a balance; while null, submitOrder() disables submit
     * and leaves the amount label alone.
     */
    private Double availableBalance;
    private String stockName;
    private String stockCode;
    private double currentPrice;
    /**
     * Null after a tradable-info failure, which makes setQuantityPercent return at once.
     */
    private String tradeType;
    /**
     * Set only by submitOrder(); the confirmation dialog shows this value as the order amount.
     */
    private double totalAmount;
    /**
     * Null until tradable info is applied; refreshQuote and refreshBalance return early while it
     * is null.
     */
    private TradableStockInfo stockInfo;


    public OrderPresenterImpl(OrderContract.OrderView view, BaseActivity activity, TradeAccount account, String orderDirection, String marketCode, String channel) {
        this.view = view;
        this.activity = activity;
        this.marketCode = marketCode;
        this.account = account;
        this.channel = channel;
        this.orderDirection = orderDirection;
    }

    //获取可交易信息
    @Override
    public void loadStock(Stock stock) {
        // The symbol is saved before the request so that failure handling can use it as a fallback
        // code and name.
        stockSymbol = stock.getSymbol();
        requestTradableInfo(stock);
    }

    @Override
    public void setPriceInput(String orderDirection) {
        // resetOrderState sets the direction to "PURCHASE", so the direction must be assigned
        // after it.
        resetOrderState();
        this.orderDirection = orderDirection;
        // A condition query runs only once a stock and its tradable info are loaded; otherwise the
        // next loadStock will query.
        if (stockSymbol != null && stockInfo != null) {
            queryOrderCondition(true, account.getTid(), account.getAid(), tradeType, this.orderDirection, stockCode, currentPrice, channel);
        }
    }

    /**
     * Clears per-order state when the direction changes; lotSize returns to 100 until the server
     * sends a lot size or buy unit again.
     */
    private void resetOrderState() {
        quantityRatio = 0;
        orderDirection = "PURCHASE";
        availableQuantity = 0;
        lotSize = 100;
        lastErrorCode = null;
        availableBalance = null;
        orderId = null;
    }

    @Override
    public void submitOrder() {
        // The view's price text is read as the order quantity, both here and in refreshQuote.
        if (TextUtils.isEmpty(view.getPriceText())) {
            return;
        }
        // Example: text "200" at a current price of 1.5 gives a total of 300.
        totalAmount = NumberUtils2.parseDouble(view.getPriceText()) * currentPrice;

        view.showPrice(String.valueOf(totalAmount));

        // Submit is enabled only when the balance is known and the balance minus the total is
        // below 1000; with a balance of 1200 and a total of 300, 900 < 1000 enables it.
        if (availableBalance != null && availableBalance - totalAmount < 1000) {
            view.setSubmitEnabled(true);
        } else {
            view.setSubmitEnabled(false);
        }

        // For the same numbers, "PURCHASE" shows 900 (1200 − 300), "REDEEM" shows 1500, and any
        // other direction leaves the label unchanged.
        if (availableBalance != null) {
            if ("PURCHASE".equals(orderDirection)) {
                view.showAmount(NumberFormatter.formatMoney(availableBalance - totalAmount));
            } else if ("REDEEM".equals(orderDirection)) {
                view.showAmount(NumberFormatter.formatMoney(availableBalance + totalAmount));
            }
        }
    }

    @Override
    public boolean checkSubmittable(boolean showError) {
        if (stockSymbol == null) {
            return false;
        }
        // Returns false when no stock is loaded or the parsed quantity is 0; the toast appears
        // only when showError is true.
        if (NumberUtils2.parseDouble(view.getPriceText()) == 0) {
            if (showError) {
                ToastUtil.showToast("交易数量不可为0");
            }
            return false;
        }
        return true;
    }

    private void requestTradableInfo(final Stock stock) {


        // The tradable info is merged with a quote built from the passed Stock, and the first
        // condition query is chained from the success path.
        String tid = account.getTid();
        ApiSession.getOrCreateInstance().getHttpClient()
                .getTradableStockInfo(tid, stock.getSymbol(), marketCode, channel, new HostBoundRequest<TradableStockInfo>(activity) {
                    @Override
                    public void onSuccess(TradableStockInfo model) {
                        // The lot size comes from the merged stock before applyTradableInfo runs,
                        // so the view gets its amount step first.
                        TradableStockInfo info = TradeAccountManager.toTradableInfo(model, new StockQuote(stock));

                        lotSize = info.getStock().getLotSize();
                        view.showAvailableAmount(lotSize);
                        applyTradableInfo(info);
                        // 初始化可用数量
                        queryOrderCondition(true, account.getTid(), account.getAid(), tradeType, orderDirection, stockCode, currentPrice, channel);
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        // Error "79000" only shows the server message in a dialog and applies
                        // nothing, so stockInfo keeps its earlier value; other errors fall back to
                        // info built from the local quote.
                        if (e instanceof SNBFApiError && "79000".equals(((SNBFApiError) e).getErrorCode())) {
                            CommonDialog.create(activity, null)
                                    .setTitle("提示")
                                    .setContent(e.getMessage())
                                    .setContentGravity(Gravity.CENTER)
                                    .setLeftButton("确定")
                                    .show();
                        } else {
                            ToastUtil.showError(e, true);
                            applyTradableInfo(TradeAccountManager.toTradableInfo(new StockQuote(stock)));
                        }
                        // On either failure path the symbol stands in for code and name, and
                        // tradeType is cleared; no condition query follows.
                        stockCode = stockSymbol;
                        stockName = stockSymbol;
                        tradeType = null;
                    }
                });
    }

    private void applyTradableInfo(TradableStockInfo model) {
        stockInfo = model;
        stockCode = stockInfo.getStock().getCode();
        stockName = stockInfo.getStock().getName();
        currentPrice = stockInfo.getStock().getCurrent();
        tickSize = stockInfo.getStock().getTickSize();

        // A zero tick would give the view a zero price step, so 0.001 is used instead.
        if (tickSize == 0) {
            tickSize = 0.001;
        }
        view.setPriceAndAmountStep(currentPrice, tickSize);
        tradeType = stockInfo.getTrade().getEtype();
    }

    /**
     * updateAmount decides whether the amount label changes on this response; every call in this
     * class passes true.
     */
    private void queryOrderCondition(final boolean updateAmount, String tid, String aid, String tradeTypeParam, String direction, String code, final double price, String brokerId) {
        ApiSession.getOrCreateInstance().getHttpClient().getOrderCondition(tradeTypeParam, tid, aid, direction, code, price, brokerId,
                new HostBoundRequest<ArrayList<OrderCondition>>(activity) {

                    @Override
                    public void onSuccess(ArrayList<OrderCondition> conditions) {
                        // Only the first condition in the list is read.
                        OrderCondition condition = conditions.get(0);

                        if (condition.getEnableAmount() != null) {
                            // The cast truncates, so an enable amount of 1234.9 becomes 1234; a
                            // null amount keeps the previous value.
                            availableQuantity = (int) condition.getEnableAmount().doubleValue();
                        }

                        Double amount = condition.getEnableBalance();
                        if (account != null) {
                            view.showQuantity(availableQuantity);
                        }
                        if (amount != null) {
                            availableBalance = amount;
                            // The balance field is updated even when updateAmount is false; only
                            // the label depends on the flag.
                            if (updateAmount) {
                                view.showAmount(NumberFormatter.formatMoneyNullable(availableBalance));
                            }
                        }

                        // Recomputes the total and submit state against the new balance.
                        submitOrder();//刷新价格
                        // The ratio is reapplied before the buy unit below updates lotSize, so
                        // this pass rounds with the earlier lot size.
                        if (quantityRatio != 0) {
                            setQuantityPercent(quantityRatio);
                        }

                        if (condition.getBuyUnit() != 0) {
                            lotSize = condition.getBuyUnit();
                            view.showAvailableAmount(lotSize);
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        // On failure the balance field keeps its last value; only the label and
                        // quantity are cleared.
                        if (updateAmount) {
                            view.showAmount("--");
                            availableQuantity = 0;
                        }
                    }
                });
    }

    @Override
    public void setQuantityPercent(int percentOrNumber) {
        if (account == null) return;
        if (tradeType == null) return;
        // Stored so that each later condition response reapplies the same split.
        quantityRatio = percentOrNumber;

        int quantity = 0;

        // 1 to 4 take all, a half, a third or a quarter of the available quantity using integer
        // division; any other value gives 0.
        switch (percentOrNumber) {
            case 0:
                break;
            case 1:
                quantity = availableQuantity / 1;
                break;
            case 2:
                quantity = availableQuantity / 2;
                break;
            case 3:
                quantity = availableQuantity / 3;
                break;
            case 4:
                quantity = availableQuantity / 4;
                break;
            default:
                break;
        }
        // Example: available 1050, lot 100, ratio 2 gives 525, rounded down to 500; ratio 1 keeps
        // 1050.
        quantity = roundToLotSize(quantity, percentOrNumber);

        // submitOrder() runs before the view receives the new quantity, so it recomputes from the
        // text the view already holds.
        submitOrder();
        // The rounded quantity goes to the view through showStockName as text.
        view.showStockName(String.valueOf(quantity));
    }

    private int roundToLotSize(int unroundedQuantity, int percent) {
        // Ratio 1 returns the quantity unchanged, with neither clamping nor lot rounding.
        if (percent == 1) {
            return unroundedQuantity;
        }
        if (unroundedQuantity < 0) {
            unroundedQuantity = 0;
        }
        // Rounds down to a whole number of lots; 525 with lot 100 gives (int) 5.25 = 5, then 500.
        if (unroundedQuantity % lotSize != 0) {
            return (int) (((int) (unroundedQuantity / lotSize)) * lotSize);
        } else {
            return unroundedQuantity;
        }
    }

    @Override
    public void refreshQuote() {
        if (stockInfo == null) {
            return;
        }

        // The fee request starts only when the view text is a valid number; the loading dialog is
        // closed in showOrderConfirm.
        if (NumberUtils2.isValidNumber(view.getPriceText())) {
            queryTradeFee(account.getTid(), currentPrice, Double.parseDouble(view.getPriceText()), orderDirection, stockSymbol);
            activity.showRequestingDialog();
        }
    }

    @Override
    public void refreshBalance() {
        if (stockInfo == null) {
            return;
        }

        queryOrderCondition(true, account.getTid(), account.getAid(), tradeType, orderDirection, stockCode, currentPrice, channel);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Either outcome opens the confirmation dialog, so the order flow continues even without a
     * fee.
     */
    private void queryTradeFee(String traderId, final double price, final double dealQuant, String direction, String stockSymbol) {
        ApiSession.getOrCreateInstance().getHttpClient().getTradeFee(traderId, price, dealQuant, direction, stockSymbol,
                new HostBoundRequest<TradeFee>(activity) {
                    @Override
                    public void onSuccess(TradeFee tradeFee) {
                        // Confirms with the price captured at request time.
                        showOrderConfirm(account.getTid(), tradeFee.getCalculateAmount(), channel, price, dealQuant);
                    }

                    @Override
                    public void onFailure(SNBFClientException e) {
                        // 如果获取手续费失败，弹框中不显示手续费
                        showOrderConfirm(account.getTid(), 0.00, channel, currentPrice, dealQuant);
                    }
                });
    }

    /**
     * The title depends on the direction: "PURCHASE" gets the purchase title and any other value
     * the redeem title.
     */
    private void showOrderConfirm(final String traderId, double fee, final String broker, final double price, final double dealQuant) {

        String confirmTitle = "PURCHASE".equals(orderDirection) ? "确认申购" : "确认赎回";

        activity.dismissLoadingDialog();

        // A fee of 0.00, including the one used after a failed fee query, leaves the fee line
        // empty.
        String feeText = (fee == 0.00) ? "" : String.format("手续费：%s（参考）", NumberFormatter.formatPrice2(fee));
        // The quantity is truncated to an int for display, and the amount comes from totalAmount,
        // not price × quantity.
        String confirmContent = String.format("账户：%s(%s)\n代码：%s %s \n净值：%s \n数量：%s \n金额：%s \n%s",
                account.getTradeBroker().getTraderName(), account.getRealAccountId(),
                stockName, stockSymbol, String.valueOf(price), Integer.valueOf((int) dealQuant), NumberFormatter.formatPrice2(totalAmount), feeText);

        confirmDialog = CommonDialog.create(activity, new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int button) {
                // Index 2 submits; index 0 and any other index reset the view hint with
                // showQuantityHint(0, null).
                switch (button) {
                    case 0:
                        view.showQuantityHint(0, null);
                        break;
                    case 2:
                        // A stored account info supplies the write token directly; without one,
                        // authorization starts with code "70005" and the order is kept for a
                        // retry.
                        if (UserSession.getInstance().getAccountInfo(account.getAid()) != null) {
                            String writeToken = UserSession.getInstance().getAccountInfo(account.getAid()).getWriteToken();
                            submitOrder(account.getTid(), account.getAid(), orderDirection, stockCode, channel, price, dealQuant, writeToken, tradeType);
                            view.clearInputs();
                        } else {
                            startBrokerAuth("70005", account, new PendingOrder(price, dealQuant));
                        }
                        break;
                    default:
                        view.showQuantityHint(0, null);
                }
            }
        })
                .setTitle(confirmTitle)
                .setContent(confirmContent)
                .setLeftButton(activity.getString(R.string.cancel))
                .setRightButton(activity.getString(R.string.confirm));
        confirmDialog.show();
    }

    /**
     * The helper is kept in brokerAuth while it runs; success resubmits the pending order, and
     * failure resets the hint.
     */
    private void startBrokerAuth(String errorCode, TradeAccount brokerAccount, final PendingOrder pendingOrder) {
        //尝试重新授权
        brokerAuth = BrokerAuthHelper.create(errorCode, brokerAccount, activity, new BrokerAuthHelper.BrokerAuthListener() {
            @Override
            public void onSuccess() {
                if (pendingOrder != null) {
                    pendingOrder.submitWithWriteToken(true);
                }
            }

            @Override
            public void onFailure() {
                if (pendingOrder != null) {
                    pendingOrder.submitWithWriteToken(false);
                }
            }
        }, new AccountSelectFragment.AccountSelectListener() {
            @Override
            public void onAccountSelected(TradeAccount account) {
            }
        });

        brokerAuth.start();
    }

    /**
     * Each call wraps the same price and quantity in a new PendingOrder so that an authorization
     * error can resend the identical order.
     */
    public void submitOrder(String traderId, String assetId, String orderDirecetionParam, String stockSymbol
            , String brokerId, double price, double quantity, String wtoken, String tradeTypeC) {
        OrderSubmitCallback callback = new OrderSubmitCallback(new PendingOrder(price, quantity));
        ApiSession.getOrCreateInstance().getHttpClient().placeOrder(traderId, assetId, orderDirecetionParam, stockSymbol, brokerId, price,
                quantity, wtoken, tradeTypeC, callback);
    }

    /**
     * Shown for error "70105"; index 2 opens the broker's appointOrder page, and every branch
     * resets the hint to 0.
     */
    private void showAppointmentDialog() {
        confirmDialog = CommonDialog.create(activity, new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int button) {
                switch (button) {
                    case 0:
                        view.showQuantityHint(0, null);
                        break;
                    case 2:
                        UrlOpener.open(UrlBuilder.build(String.format("/broker/appointOrder?tid=%s&aid=%s", account.getTid(), account.getAid())), activity);
                        view.showQuantityHint(0, null);
                        break;
                    default:
                        view.showQuantityHint(0, null);
                }
            }
        })
                .setTitle("提示")
                .setContent("您的帐户还未完成指定交易，请完成后再进行证券交易")
                .setContentGravity(Gravity.CENTER)
                .setLeftButton(activity.getString(R.string.cancel))
                .setRightButton("去了解");
        confirmDialog.show();
    }

    @Override
    public void resetOrder() {
        // Opens the broker transfer page for this account's trader and asset ids.
        UrlOpener.open(UrlBuilder.build(String.format("/broker/transfer?tid=%s&aid=%s", account.getTid(), account.getAid())), activity);
    }

    /**
     * Turns a placement result into a view hint, a dialog, a broadcast or an authorization retry.
     */
    private class OrderSubmitCallback implements HttpCallback<List<OrderSheet>> {

        private PendingOrder pendingOrder;

        public OrderSubmitCallback(PendingOrder pendingOrder) {
            this.pendingOrder = pendingOrder;
        }

        @Override
        public void onSuccess(List<OrderSheet> result) {
            // The first sheet must carry an order id; hint 2 appears only while the orderId field
            // is null, and an empty list or missing id gives hint 4.
            if (result.size() > 0 && result.get(0).getOrderId() != null) {
                if (orderId == null) {
                    view.showQuantityHint(2, null);
                }
            } else {
                view.showQuantityHint(4, null);
            }
        }

        @Override
        public void onFailure(SNBFClientException error) {
            // The loading dialog is closed only for API errors; other exceptions show a toast and
            // hint 4.
            if (error instanceof SNBFApiError) {
                activity.dismissLoadingDialog();
                SNBFApiError apiError = (SNBFApiError) error;
                // Authorization codes that carry data rebuild the broker account from the error's
                // JSON and retry this callback's pending order after authorization; "70001"
                // broadcasts a broker-list update.
                if (BrokerAuthHelper.needsBrokerAuth(apiError.getErrorCode()) && apiError.getData() != null) {
                    TradeAccount brokerAccount = TradeAccountManager.parseAccount(GsonUtil.getGson().fromJson(apiError.getData(), JsonObject.class));

                    startBrokerAuth(apiError.getErrorCode(), brokerAccount, pendingOrder);
                } else if ("70001".equals(apiError.getErrorCode())) {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));
                } else if ("70105".equals(apiError.getErrorCode())) {
                    //尚未开通指定交易
                    showAppointmentDialog();
                } else if ("70000".equals(apiError.getErrorCode()) || "70007".equals(apiError.getErrorCode())
                        || "70010".equals(apiError.getErrorCode()) || "79014".equals(apiError.getErrorCode())) {
                    // These four codes share hint 4 with the server message.
                    view.showQuantityHint(4, apiError.getMessage());
                } else {
                    // Any other API error code gets hint 3 with the server message.
                    view.showQuantityHint(3, apiError.getMessage());
                }
            } else {
                ToastUtil.showError(error);
                view.showQuantityHint(4, null);
            }
        }
    }

    /**
     * Holds only price and quantity; direction, code, trade type and account are read from the
     * presenter when it is resent.
     */
    private class PendingOrder {
        private double price;
        private double quantity;

        public PendingOrder(double price, double quantity) {
            this.price = price;
            this.quantity = quantity;
        }

        private void submitWithWriteToken(boolean shouldSubmit) {
            if (shouldSubmit) {
                // On a retry the write token is read again from the session, where authorization
                // is expected to have stored account info.
                String writeToken = UserSession.getInstance().getAccountInfo(account.getAid()).getWriteToken();
                submitOrder(account.getTid(), account.getAid(), orderDirection, stockCode, channel, price, quantity, writeToken, tradeType);
            } else {
                view.showQuantityHint(0, null);
            }
        }
    }
}
