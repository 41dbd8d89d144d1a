/*
 * Runs one order submission as a chain of handler messages, each handled in handleMsg. startSubmit
 * posts VERIFY directly for futures exchange types, or LOADING_START for other types, which
 * fetches the fee and then posts VERIFY with the confirmation text. VERIFY shows a confirm dialog.
 * On confirmation it goes to PLACE_ORDER if the session holds the account, and otherwise to
 * BROKER_AUTH, which posts PLACE_ORDER once authorization succeeds. A placed order continues to
 * CANCEL_ORDER when orderNo is set, or to FOLLOW_STOCK otherwise, and request failures go through
 * handleError, which can send the flow back into BROKER_AUTH. Progress reaches listeners as
 * TradeMessages.CodeMessage events on the EventBus, and setup must run before startSubmit because
 * every step reads the fields it stores.
 */
package com.sollenex.android.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.wrapper.StockFollowItem;
import com.sollenex.android.trade.fragment.AccountSelectFragment;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeFee;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;

/**
 * 处理下单流程：查询手续费、确认、券商验证、下单及后续操作.
 */
public class TradeOrderHandler implements MessageReceiver {

    /**
     * Step codes for handleMsg. Each asynchronous step posts the next code to the handler rather
     * than calling the next step itself, so every transition passes through the switch in
     * handleMsg.
     */
    private static final int LOADING_START = 0x1;
    private static final int VERIFY = 0x3;
    private static final int BROKER_AUTH = 0x4;
    private static final int PLACE_ORDER = 0x5;
    private static final int CANCEL_ORDER = 0x6;
    private static final int FOLLOW_STOCK = 0x7;

    /**
     * Static, so it is shared by every instance. While any confirm dialog is open, another
     * showConfirmDialog emits false at once instead of stacking a second dialog, and the dismiss
     * listener clears the flag.
     */
    private static boolean dialogShowing = false;

    private BaseFragment fragment = null;
    private TradeAccount account = null;
    private TradeAccount.HKTradeableAccount hkAccount = null;
    private TradableStockInfo stockInfo = null;
    private String action;
    private String priceType;
    private double price;
    private int quantity;
    private double amount;
    private boolean skipFollow;
    private String orderNo;
    /**
     * Built with this object as its MessageReceiver, so every step code sent here is delivered to
     * handleMsg.
     */
    private WeakMessageHandler handler = null;

    public TradeOrderHandler() {
        handler = new WeakMessageHandler<>(this);
    }

    /**
     * 设置下单的基础信息
     */
    public void setup(
            BaseFragment fragment,
            TradeAccount account,
            TradableStockInfo stockInfo,
            String action,
            String priceType,
            double price,
            int quantity,
            double amount,
            boolean skipFollow,
            TradeAccount.HKTradeableAccount hkAccount) {
        // Nothing is validated here. fragment, account and stockInfo must be non-null before
        // startSubmit, because later steps dereference them without checks. hkAccount may be null,
        // which drops the extra account line from the confirm text and sends empty HK fields for
        // special issues.
        this.fragment = fragment;
        this.account = account;
        this.stockInfo = stockInfo;
        this.action = action;
        this.priceType = priceType;
        this.price = price;
        this.quantity = quantity;
        this.amount = amount;
        this.skipFollow = skipFollow;
        this.hkAccount = hkAccount;
    }

    /**
     * 开始提交订单
     */
    public void startSubmit() {
        // Futures exchange types skip the fee request and confirm with fee 0, which
        // buildConfirmText renders without a commission line.
        if (PriceFormatter.isFuturesType(stockInfo.getTrade().getEtype())) {
            Message msg = new Message();
            msg.what = VERIFY;
            msg.obj = buildConfirmText(0);
            handler.sendMessage(msg);
        } else {
            // All other types fetch the fee first, under a progress dialog.
            handler.sendEmptyMessage(LOADING_START);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case LOADING_START:
                // The progress dialog shown here is only dismissed in VERIFY. fetchFee turns a
                // request failure into a null value rather than an error, so this step still
                // reaches VERIFY when the fee request fails.
                fragment.showProgressDialog();
                fetchFee().subscribe(new DefaultSubscriber<TradeFee>() {
                    @Override
                    public void onNext(TradeFee tradeFee) {
                        // Each observable in this class delivers a single value, so the subscriber
                        // ends its subscription as soon as that value arrives.
                        unsubscribe();
                        // A null fee (failed request) becomes 0, so the confirm text simply omits
                        // the commission line instead of showing an estimate.
                        double calAmount = tradeFee == null ? 0 : tradeFee.getCalculateAmount();
                        Message msg = new Message();
                        msg.what = VERIFY;
                        msg.obj = buildConfirmText(calAmount);
                        handler.sendMessage(msg);
                    }
                });
                break;
            case VERIFY:
                fragment.dismissProgressDialog();
                // The dialog emits true only for button index 2. A missing activity, an already
                // open dialog or any other button yields false.
                showConfirmDialog((String) msg.obj).subscribe(new DefaultSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        unsubscribe();
                        EventTracker.track(1517, 18);
                        if (result) {
                            // placeOrder reads the write token from this same session account
                            // without a null check. PLACE_ORDER is therefore posted directly only
                            // when the lookup finds the account; otherwise broker authorization
                            // runs first, with "70005" as its message.
                            if (UserSession.getInstance().getAccount(account.getAid()) != null) {
                                handler.sendEmptyMessage(PLACE_ORDER);
                                EventBus.getDefault().post(new TradeMessages.CodeMessage(5));
                            } else {
                                Message msg = new Message();
                                msg.what = BROKER_AUTH;
                                msg.obj = "70005";
                                handler.sendMessage(msg);
                                EventBus.getDefault().post(new TradeMessages.CodeMessage(6));
                            }
                        } else {
                            // A declined or blocked confirmation ends the flow with
                            // CodeMessage(0).
                            EventBus.getDefault().post(new TradeMessages.CodeMessage(0));
                        }
                    }
                });
                break;
            case BROKER_AUTH:
                // The string handed to BrokerAuthHelper is either "70005" from VERIFY or the API
                // error code forwarded by handleError.
                showTradeVerify((String) msg.obj).subscribe(new DefaultSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        unsubscribe();
                        if (result) {
                            handler.sendEmptyMessage(PLACE_ORDER);
                            EventBus.getDefault().post(new TradeMessages.CodeMessage(5));
                        } else {
                            EventBus.getDefault().post(new TradeMessages.CodeMessage(0));
                        }
                    }
                });
                break;
            case PLACE_ORDER:
                // The flag comes from a Boolean attached as msg.obj, or false when nothing is
                // attached. Both statements compute the same value, so
                // sendEmptyMessage(PLACE_ORDER) gives withHkCode false, and the normal stock code
                // and exchange are sent.
                boolean withHkCode = false, defaultValue = msg.obj != null ? (boolean) msg.obj : false;
                withHkCode = msg.obj != null ? (boolean) msg.obj : defaultValue;
                DefaultSubscriber<OrderSheet> sub = new DefaultSubscriber<OrderSheet>() {
                    @Override
                    public void onNext(OrderSheet orderSheet) {
                        unsubscribe();
                        // A missing sheet or order id ends with CodeMessage(4). When orderNo is
                        // set, the returned xoid is cancelled before following; otherwise the
                        // order counts as done with CodeMessage(2) and moves on to FOLLOW_STOCK.
                        if (orderSheet == null || orderSheet.getOrderId() == null) {
                            EventBus.getDefault().post(new TradeMessages.CodeMessage(4));
                        } else if (orderNo != null) {
                            Message msg = new Message();
                            msg.what = CANCEL_ORDER;
                            msg.obj = orderSheet.getXoid();
                            handler.sendMessage(msg);
                        } else {
                            EventBus.getDefault().post(new TradeMessages.CodeMessage(2));
                            handler.sendEmptyMessage(FOLLOW_STOCK);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                        // Reached when placeOrder's request fails. handleError decides whether to
                        // re-authorize, show a dialog or report a failure code.
                        handleError(e);
                    }
                };
                placeOrder(withHkCode).subscribe(sub);
                break;
            case CANCEL_ORDER:
                // cancelOrder emits true on both success and failure, so once its request finishes
                // this always posts CodeMessage(2) and moves on to FOLLOW_STOCK.
                cancelOrder((String) msg.obj).subscribe(new DefaultSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        unsubscribe();
                        if (result) {
                            EventBus.getDefault().post(new TradeMessages.CodeMessage(2));
                            handler.sendEmptyMessage(FOLLOW_STOCK);
                        }
                    }
                });
                break;
            case FOLLOW_STOCK:
                // Following happens only after a BUY whose stock type is not 17 and when
                // skipFollow is false. In every other case the flow ends here without further
                // events.
                if (("BUY".equals(action)) && stockInfo.getStock().getType() != 17 && !skipFollow) {
                    followStock().subscribe(new DefaultSubscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean result) {
                            unsubscribe();
                            // A false result (request failure or a server result that is not
                            // successful) posts nothing; followStock has already shown the failure
                            // toast.
                            if (result) {
                                StockFollowInfo followInfo = new StockFollowInfo();
                                followInfo.isFollowing = true;
                                // Falls back to an empty symbol when the stock or its symbol is
                                // missing, so the follow event is still posted.
                                String symbol = (stockInfo == null || stockInfo.getStock() == null || TextUtils.isEmpty(stockInfo.getStock().getSymbol())) ? "" : stockInfo.getStock().getSymbol();
                                EventBus.getDefault().post(new StockFollowItem(followInfo, symbol));
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拉取手续费信息
     *
     * @return 手续费对象
     */
    private Observable<TradeFee> fetchFee() {
        // The request is issued on each subscription. Failure is reported as a null value rather
        // than through onError, so the LOADING_START subscriber, which handles only values, still
        // moves on to VERIFY.
        return Observable.create(new Observable.OnSubscribe<TradeFee>() {
            @Override
            public void call(final Subscriber<? super TradeFee> subscriber) {
                ApiSession.getInstance();
                ApiSession.getHttpClient().fetchFee(account.getTid(), price, quantity, action, stockInfo.getStock().getSymbol(), new HostBoundRequest<TradeFee>(fragment) {
                    @Override
                    public void onSuccess(TradeFee tradeFee) {
                        subscriber.onNext(tradeFee);
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                        subscriber.onNext(null);
                    }
                });
            }
        });
    }

    /**
     * 生成确认信息
     *
     * @param fee 预计费用
     * @return 确认信息
     */
    private String buildConfirmText(double fee) {
        // A fee of 0 gives an empty string. Otherwise the double goes through BigDecimal so the
        // text avoids exponent notation: 1.0E-4 is shown as "0.0001", and 5.2 stays "5.2".
        String feeDisplay = fee == 0 ? "" : String.format("\n" + ResourceUtils.getString(R.string.commission) + "：%s（参考）\n", new BigDecimal((String.valueOf(fee))).toPlainString());
        String accountDisplay = String.format("账户：%s(%s)", account.getTradeBroker().getTraderName(), account.getRealAccountId());
        // For an HK tradeable account, a second line is added. It picks the label resource by
        // whether the exchange is "SHEX", then appends the account id after a hyphen.
        if (hkAccount != null) {
            accountDisplay += String.format("\n账号：%s", String.format("%s-%s",
                    (hkAccount.getExchange().equals("SHEX") ? fragment.getString(R.string.sh_hk_tradeable) : fragment.getString(R.string.sz_hk_tradeable)),
                    hkAccount.getId()));
        }
        // A "MKT" price type shows the market-price wording instead of a number; otherwise the raw
        // double is shown, e.g. 12.5 as "12.5". The amount uses the same BigDecimal conversion, so
        // 1.5E7 becomes "15000000".
        return String.format("%s\n股票：%s %s \n价格：%s \n数量：%s \n金额：%s %s",
                accountDisplay,
                stockInfo.getStock().getName(),
                stockInfo.getStock().getSymbol(),
                ("MKT".equals(priceType)) ? "市价" : String.valueOf(price),
                quantity,
                new BigDecimal((String.valueOf(amount))).toPlainString(),
                feeDisplay
        );
    }

    /**
     * 显示确认交易的对话框
     *
     * @param content 内容
     * @return 是否确认
     */
    private Observable<Boolean> showConfirmDialog(final String content) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // Without an attached activity, no dialog can be built, so the step reports false
                // at once.
                if (fragment.getActivity() == null) {
                    subscriber.onNext(false);
                    return;
                }
                if (dialogShowing) {
                    subscriber.onNext(false);
                    return;
                }
                CommonDialog dialog = CommonDialog.create(fragment.getActivity(), new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        boolean result = false;
                        // Index 2 confirms; every other index, including the left button, reports
                        // false.
                        if (which == 2) {
                            result = true;
                        }
                        subscriber.onNext(result);
                    }
                });
                CommonDialog d = dialog.setTitle(confirmButtonText(action))
                        .setContent(content)
                        .setRightButton(fragment.getString(R.string.confirm))
                        .setLeftButton(fragment.getString(R.string.cancel));
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });
                d.show();
                // Set only after show, and cleared by the dismiss listener above, so the flag
                // tracks whether this dialog is open.
                dialogShowing = true;
            }
        });
    }

    /**
     * Emits false at once when there is no activity. Otherwise it emits the outcome of
     * BrokerAuthHelper for the current account. The host activity must be a BaseActivity because
     * of the cast. The account-selection callback ignores the selection, so this step never
     * changes the account field.
     */
    private Observable<Boolean> showTradeVerify(final String message) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                if (fragment.getActivity() == null) {
                    subscriber.onNext(false);
                    return;
                }

                BrokerAuthHelper.authorize(message, account, (BaseActivity) fragment.getActivity(), new BrokerAuthHelper.BrokerAuthListener() {
                    @Override
                    public void onSuccess() {
                        subscriber.onNext(true);
                    }

                    @Override
                    public void onFailure() {
                        subscriber.onNext(false);
                    }
                }, new AccountSelectFragment.AccountSelectListener() {
                    @Override
                    public void onAccountSelected(TradeAccount selectedAccount) {

                    }
                }).start();
            }
        });
    }

    /**
     * Reads the write token from the session copy of the account, so the session must hold that
     * account when this runs. The request succeeds with the first returned sheet; a client failure
     * arrives as onError and is routed to handleError by PLACE_ORDER.
     */
    private Observable<OrderSheet> placeOrder(final boolean hkOnly) {
        return Observable.create(new Observable.OnSubscribe<OrderSheet>() {
            @Override
            public void call(final Subscriber<? super OrderSheet> subscriber) {
                HostBoundRequest<List<OrderSheet>> orderCallback = new HostBoundRequest<List<OrderSheet>>(fragment) {
                    @Override
                    public void onSuccess(List<OrderSheet> orderSheets) {
                        // An empty list yields null, which PLACE_ORDER reports as CodeMessage(4).
                        OrderSheet orderSheet = (orderSheets.size() > 0) ? orderSheets.get(0) : null;
                        subscriber.onNext(orderSheet);
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                        subscriber.onError(error);
                    }
                };
                String writeToken = UserSession.getInstance().getAccount(account.getAid()).getWriteToken();
                ApiSession.getInstance();
                // Special issue types send the HK account id and exchange, using empty strings
                // when there is no hkAccount. The hkOnly flag is not consulted in this branch.
                if (TradeAccountManager.isSpecialIssue(stockInfo.getStock().getIssueType())) {
                    String hkAccountId = "", hkExchange = "";
                    if (hkAccount != null) {
                        hkAccountId = hkAccount.getId();
                        hkExchange = hkAccount.getExchange();
                    }
                    ApiSession.getHttpClient().fetchOrderSheet(account.getTid(), account.getAid(), action, stockInfo.getStock().getCode(), priceType, price, quantity, writeToken, stockInfo.getTrade().getEtype(), hkAccountId, hkExchange, orderCallback);
                } else {
                    String stockCode = stockInfo.getStock().getCode();
                    String exchangeType = stockInfo.getTrade().getEtype();
                    // With hkOnly set, the fixed code "799999" and exchange "SHEX" replace the
                    // stock's own code and exchange type.
                    if (hkOnly) {
                        stockCode = "799999";
                        exchangeType = "SHEX";
                    }
                    ApiSession.getHttpClient().fetchOrderSheet(account.getTid(), account.getAid(), action, stockCode, priceType, price, quantity, writeToken, exchangeType, orderCallback);
                }
            }
        });
    }

    /**
     * Sends orderNo together with the xoid of the sheet just returned. Success and failure both
     * emit true, so the caller cannot tell them apart.
     */
    private Observable<Boolean> cancelOrder(final String xoid) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                ApiSession.getInstance();
                ApiSession.getHttpClient().cancelOrder(orderNo, account.getTid(), account.getAid(), xoid, new HostBoundRequest<JsonObject>(fragment) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        subscriber.onNext(true);
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                        subscriber.onNext(true);
                    }
                });
            }
        });
    }

    private Observable<Boolean> followStock() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // With no stockInfo, the observable completes nothing and emits nothing, so the
                // FOLLOW_STOCK subscriber is never called.
                if (stockInfo == null) {
                    return;
                }
                HostBoundRequest<RequestResult> followCallback = new HostBoundRequest<RequestResult>(fragment) {
                    @Override
                    public void onFailure(SNBFClientException error) {
                        // Failures are toasted here and then reported as false, so FOLLOW_STOCK
                        // does not need to show them again.
                        ToastUtil.showError(error);
                        subscriber.onNext(false);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        subscriber.onNext(result.isSuccess());
                    }
                };
                String symbol = stockInfo.getStock().getSymbol();
                ApiSession.getInstance();
                // Follows the stock by its symbol, passing 1 as the second argument.
                ApiSession.getHttpClient().followStock(symbol, 1, followCallback);
            }
        });
    }

    /**
     * Non-API errors are toasted and end with CodeMessage(4). For API errors, the branches are
     * checked in order, so a code that needs broker authorization and carries data always
     * re-enters BROKER_AUTH before any later code test. Without data, such a code falls through to
     * the remaining checks. "70114" shows its dialog only for the "PAMID" tid; anything unmatched
     * ends with CodeMessage(3) and the server message.
     */
    private void handleError(Throwable e) {
        if (e instanceof SNBFApiError) {
            SNBFApiError error = (SNBFApiError) e;
            if (BrokerAuthHelper.needsBrokerAuth(error.getErrorCode()) && error.getData() != null) {
                TradeAccount authAccount = TradeAccountManager.parseAccount(GsonUtil.getGson().fromJson(error.getData(), JsonObject.class));
                if (authAccount != null) {
                    // Replacing the account changes the tid and aid that every later step of this
                    // handler uses, including the re-authorization and the retried order.
                    this.account = authAccount;
                }
                Message msg = new Message();
                msg.what = BROKER_AUTH;
                msg.obj = error.getErrorCode();
                handler.sendMessage(msg);
                EventBus.getDefault().post(new TradeMessages.CodeMessage(6));
            } else if ("70001".equals(error.getErrorCode())) {
                // This branch only broadcasts a broker-list update and posts no CodeMessage
                // itself.
                LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));
            } else if ("70105".equals(error.getErrorCode())) {
                showGoToBrokerDialog();
            } else if (("70000".equals(error.getErrorCode())) || "70007".equals(error.getErrorCode()) || "70010".equals(error.getErrorCode()) || "79014".equals(error.getErrorCode())) {
                // These four codes end the flow with CodeMessage(4), carrying the server message.
                EventBus.getDefault().post(new TradeMessages.CodeMessage(4, error.getMessage()));
            } else if ("70018".equals(error.getErrorCode())) {
                handleApiError(error);
            } else if ("70114".equals(error.getErrorCode()) && TextUtils.equals(account.getTid(), "PAMID")) {
                showGemDialog();
            } else {
                EventBus.getDefault().post(new TradeMessages.CodeMessage(3, error.getMessage()));
            }
        } else {
            ToastUtil.showError(e);
            EventBus.getDefault().post(new TradeMessages.CodeMessage(4));
        }
    }

    /**
     * Does nothing without an activity. Either button posts CodeMessage(0), and only button 2 also
     * opens the broker page built from the current tid and aid.
     */
    private void showGoToBrokerDialog() {
        if (fragment.getActivity() == null) {
            return;
        }
        CommonDialog.create(fragment.getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                if (which == 2) {
                    UrlOpener.open(UrlBuilder.build(String.format("/broker/appointOrder?tid=%s&aid=%s", account.getTid(), account.getAid())), fragment.getActivity());
                }
                EventBus.getDefault().post(new TradeMessages.CodeMessage(0));
            }
        }).setTitle("提示").
                setContent("您的帐户还未完成指定交易，请完成后再进行证券交易").
                setContentGravity(Gravity.CENTER).
                setLeftButton(fragment.getString(R.string.cancel)).
                setRightButton("去了解").show();
    }

    /**
     * Returns silently when the error has no data or there is no activity. The server message is
     * rendered as HTML in a 10dp-padded text view. The dialog appears only when the data contains
     * "params"; confirming posts those params to "callback_path" along with CodeMessage(5), and
     * any other button posts CodeMessage(0).
     */
    private void handleApiError(SNBFApiError error) {
        if (error.getData() == null || fragment.getActivity() == null) {
            return;
        }

        SnowBallTextView contentTextView = new SnowBallTextView(fragment.getContext());
        Spanned title = SNBHtmlUtil.fromHtml(error.getMessage(), fragment.getContext(), contentTextView);
        int padding = (int) DensityUtil.dp2px(10.0F);
        contentTextView.setPadding(padding, padding, padding, padding);
        contentTextView.setText(title);
        JsonObject jsonObject = GsonUtil.getGson().fromJson(error.getData(), JsonObject.class);
        final String callbackPath = JsonParser2.getStringOrNull(jsonObject, "callback_path");

        if (jsonObject.has("params")) {
            JsonElement params = jsonObject.get("params");
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            final Map<String, String> paramsMap = (Map<String, String>) GsonUtil.getGson().fromJson(params, type);
            // Overwrites any "tid" the server sent with the current account's tid.
            paramsMap.put("tid", account.getTid());
            CommonDialog.create(fragment.getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int which) {
                    if (which == 2) {
                        postCallback(paramsMap, callbackPath);
                        EventBus.getDefault().post(new TradeMessages.CodeMessage(5));
                    } else {
                        EventBus.getDefault().post(new TradeMessages.CodeMessage(0));
                    }
                }
            }).setTitle("注意").
                    addContent(contentTextView).
                    setContentGravity(Gravity.CENTER).
                    setLeftButton(fragment.getString(R.string.cancel)).
                    setRightButton(fragment.getString(R.string.confirm)).show();
        }
    }

    /**
     * Both outcomes end the flow with CodeMessage(0); a failure is also toasted.
     */
    private void postCallback(Map<String, String> params, String path) {
        HostBoundRequest<JsonObject> callback = new HostBoundRequest<JsonObject>(fragment) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                EventBus.getDefault().post(new TradeMessages.CodeMessage(0));
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error, true);
                EventBus.getDefault().post(new TradeMessages.CodeMessage(0));
            }
        };
        ApiSession.getHttpClient().postCallback(path, params, callback);
    }

    /**
     * Does nothing without an activity. Either button posts CodeMessage(0), and only button 2 also
     * opens the "/broker/gem-sign" page.
     */
    private void showGemDialog() {
        if (fragment.getActivity() == null) {
            return;
        }
        CommonDialog.create(fragment.getActivity(), new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(CommonDialog dialog, int which) {
                if (which == 2) {
                    UrlOpener.open(UrlBuilder.build("/broker/gem-sign"), fragment.getContext());
                }
                EventBus.getDefault().post(new TradeMessages.CodeMessage(0));
            }
        }).setTitle("提示").
                setContent("您尚未开通创业板权限，请开通后再试。").
                setContentGravity(Gravity.CENTER).
                setLeftButton(fragment.getString(R.string.cancel)).
                setRightButton("创业板转签").show();
    }

    /**
     * Compares against literals, so a null action falls through to the generic confirm-order
     * title, as any value other than "BUY" or "SELL" does.
     */
    private String confirmButtonText(String action) {
        if ("BUY".equals(action)) {
            return "确认买入";
        } else if ("SELL".equals(action)) {
            return "确认卖出";
        } else {
            return "确认订单";
        }
    }
}
