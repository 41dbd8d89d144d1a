/*
 * Lists upcoming new-stock or convertible-bond subscriptions and lets the user subscribe to one
 * entry or to all of today's entries at once. The ListController calls the requester, which
 * fetches three months of entries, sorts them by online subscription start date and keeps today's
 * entries in todaySubscribableStocks. That list drives the "none today" header and the state of
 * the subscribe-all button. For stocks, getSubscriblableShareLimit fills the per-exchange limits,
 * which getSubscibableAmount uses to cap every quantity shown or submitted. Subscribing all runs
 * authentication, then a confirmation dialog, then submitSubscribeAll, and token errors go through
 * refreshToken, which repeats the failed request on success.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.TradeNewStockNotificationSettingFragment;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.adapter.SubscribableStockAdapter;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 新股列表
 */

public class NewStockSubscribeListFragment extends BaseFragment {

  /**
   * Bundle keys that newInstance writes and onCreate reads back.
   */
  private static final String ARG_TYPE = "arg_type";
  private static final String ARG_TRADE_ACCOUNT = "arg_trade_account";

  /**
   * Request codes carried through handleOrderPlaceError into refreshToken, so that a successful
   * token refresh knows what to repeat: 2 resubmits the batch and any other value refetches the
   * limits.
   */
  private static final int ACTION_REQUEST_LIMIT = 1;
  private static final int ACTION_SUBMIT_SUBSCRIBE_ALL = 2;

  // UI
  private ListController<SubscribableStock> mSBListView = null;
  private SubscribableStockAdapter listAdapter = null;

  /**
   * 1 means stocks, and every other value is treated as convertible bonds (labels, API type "2",
   * no limit request); onCreate replaces this default with the argument.
   */
  private int type = 1;
  /**
   * Per-exchange limits, zero until a limit response arrives; for bonds or without an account they
   * stay zero, which is harmless because getSubscibableAmount ignores them when type is not 1.
   */
  private int szLimitValue = 0;
  private int shLimitValue = 0;

  /**
   * Entries whose start date is the server's current day, in start-date order; null until the
   * first list response and read by both batch-subscription steps.
   */
  private ArrayList<SubscribableStock> todaySubscribableStocks;
  /**
   * Null when no broker account is bound, and many paths branch on that.
   */
  private TradeAccount tradeAccount;

  /**
   * Used by the ListController both to issue list requests and to receive their results.
   */
  private ListController.ListCallback<SubscribableStock> requester = new ListController.ListCallback<SubscribableStock>() {
    @Override
    public void onRequestDataComplete(ArrayList<SubscribableStock> rv, Throwable e, boolean isRefresh) {
      // A response can arrive after the fragment is detached, when views and getString are no
      // longer usable.
      if (!isAdded()) {
        return;
      }
      // On failure the error is shown and processing continues with an empty list, so the header
      // and bottom button fall back to the "nothing today" state.
      if (rv == null) {
        ToastUtil.showError(e);
        rv = new ArrayList<>();
      }

      if (!isRefresh && rv.size() > 0) {
        mSBListView.setNoMoreData();
      }

      // Ascending by online subscription start date; Collections.sort is stable, so equal dates
      // keep server order. For example, start values 20, 18, 19 become 18, 19, 20.
      Collections.sort(rv, new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
          return compareStocks((SubscribableStock) o1, (SubscribableStock) o2);
        }

        public int compareStocks(SubscribableStock o1, SubscribableStock o2) {
          if (o1.getOnlSubbegDate() > o2.getOnlSubbegDate()) {
            return 1;
          } else if (o1.getOnlSubbegDate() < o2.getOnlSubbegDate()) {
            return -1;
          } else {
            return 0;
          }
        }
      });

      // The filter keeps the sorted order, so today's entries stay earliest-first.
      todaySubscribableStocks = filterTodaySubscribableStocks(rv);

      //创建因为无股票可申购的header
      View todayNoneView = mSBListView.getListView().findViewById(R.id.subscribe_today_none);
      // The header is looked up by id, so repeated refreshes add it at most once; it is added only
      // when today is empty and removed once today has entries.
      if (todayNoneView == null && todaySubscribableStocks.size() == 0) {
        todayNoneView = LayoutInflater.from(getContext()).inflate(R.layout.trade_new_stock_subscribe_today_none, null);

        String stockOrBond = type == 1 ? "股" : "债";
        String stockOrBondDesc = type == 1 ? "新股" : "债券";

        // 无新股可申购，调整文字
        ((TextView) todayNoneView.findViewById(R.id.today_none_title))
            .setText(getString(R.string.trade_new_stock_today_none_title, stockOrBond));
        ((TextView) todayNoneView.findViewById(R.id.today_none_desc))
            .setText(getString(R.string.trade_new_stock_today_none_desc, stockOrBondDesc));

        mSBListView.getListView().addHeaderView(todayNoneView);
      } else if (todayNoneView != null && todaySubscribableStocks.size() > 0) {
        mSBListView.getListView().removeHeaderView(todayNoneView);
      }

      // The time-window check uses the server timestamp on the first entry rather than the device
      // clock; with an empty list it stays false.
      boolean inSubscribeTime = false;
      if (rv.size() > 0) {
        inSubscribeTime = TradeAccountManager.isInSubscribeTime(rv.get(0).getTimestamp());
      }

      // The button is enabled only when there are entries today and the current time falls within
      // the subscription window.
      boolean hasTodaySubscribe = todaySubscribableStocks.size() > 0 && inSubscribeTime;

      // 全部申购底部
      View bottomAction = findViewById(R.id.subscribe_all_action);
      bottomAction.setBackgroundResource(hasTodaySubscribe ? R.drawable.bg_gradient_org_full_radius_selector : R.drawable.gradient_gry_level2_full_corner);
      bottomAction.setEnabled(hasTodaySubscribe);

      // 今日有可申购标的但不在申购时间内时显示时间说明
      bottomAction.findViewById(R.id.subscribe_time_desc).setVisibility(
          (todaySubscribableStocks.size() > 0 && !inSubscribeTime) ? View.VISIBLE : View.GONE);
    }

    // 请求新股列表
    private HttpRequest<ArrayList<SubscribableStock>> requestStocks(HttpCallback<ArrayList<SubscribableStock>> callback) {
      // The query window runs from now to three calendar months ahead; Calendar.add clamps the day
      // when the target month is shorter.
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.MONTH, 3);
      // The API type is "1" for stocks and "2" for bonds, matching the type field's rule.
      return ApiSession.getHttpClient().getSubscribableStocks(
          System.currentTimeMillis(),
          calendar.getTimeInMillis(),
          type == 1 ? "1" : "2",
          callback);
    }

    @Override
    public HttpRequest<ArrayList<SubscribableStock>> onPullToRefresh(
        HttpCallback<ArrayList<SubscribableStock>> callback) {
      // Refresh and load-more issue the same full-range request; ensureUi disables load-more, so
      // in practice only this path runs.
      return requestStocks(callback);
    }

    @Override
    public HttpRequest<ArrayList<SubscribableStock>> onLoadMore(
        HttpCallback<ArrayList<SubscribableStock>> callback) {
      return requestStocks(callback);
    }
  };

  private SubscribableStockAdapter.OnSubscribeClickListener onSubscribeClickListener = new SubscribableStockAdapter.OnSubscribeClickListener() {
    @Override
    public void onSubscribe(final SubscribableStock stock) {
      // Every subscribe action first needs a bound account; otherwise the user is offered the
      // broker setup page.
      if (tradeAccount == null) {
        showNeedBindBrokerAlert();
      } else {
        // The order screen opens only after BrokerAuthHelper reports success, and it receives the
        // account passed to that callback rather than the field.
        BrokerAuthHelper.authenticate(getContext(), tradeAccount, new BrokerAuthHelper.BrokerAuthCallback() {
          @Override
          public void onAuthenticated(TradeAccount account, TradableStockInfo stockInfo) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_trade_account", account);
            bundle.putParcelable("arg_subscribable_stock", stock);
            // Only stocks get a market limit: exchange "SH" uses shLimitValue and any other
            // exchange code uses szLimitValue.
            if (type == 1) {
              bundle.putInt("arg_market_limit",
                  stock.getExchange().equals("SH") ? shLimitValue : szLimitValue);
            }
            startActivity(SingleFragmentActivity.createIntent(
                getContext(),
                TradeNewStockSubscribeOrderFragment.class,
                bundle));
          }
        });
      }
    }
  };

  /**
   * Same gate as the single subscribe: no account shows the bind prompt, and otherwise
   * authentication must succeed before the confirmation dialog.
   */
  private View.OnClickListener onSubscribeAllClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (tradeAccount == null) {
        showNeedBindBrokerAlert();
      } else {
        BrokerAuthHelper.authenticate(getContext(), tradeAccount, new BrokerAuthHelper.BrokerAuthCallback() {
          @Override
          public void onAuthenticated(TradeAccount account, TradableStockInfo stockInfo) {
            doSubscribeAll();
          }
        });
      }
    }
  };

  /**
   * Attached only in ensureUi's account branch, so tradeAccount is non-null when this runs, unless
   * updateChildFragmentAccount later sets it to null.
   */
  private View.OnClickListener onNotificationSettingClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("extra_trade_account", tradeAccount);
      startActivity(SingleFragmentActivity.createIntent(
          getContext(),
          TradeNewStockNotificationSettingFragment.class,
          bundle));
    }
  };

  private View.OnClickListener onSubscribeGuidelineClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      UrlOpener.open("https://broker.example/help/detail#a-stock/new-stock", getContext());
    }
  };

  /**
   * The values are stored as fragment arguments rather than fields, so they survive the framework
   * re-creating the fragment; onCreate reads them back.
   */
  public static NewStockSubscribeListFragment newInstance(int type, TradeAccount account) {
    NewStockSubscribeListFragment fragment = new NewStockSubscribeListFragment();
    Bundle bundle = new Bundle();
    bundle.putInt(ARG_TYPE, type);
    bundle.putParcelable(ARG_TRADE_ACCOUNT, account);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ((BaseActivity) getActivity()).resetActionBar();
    // getArguments is assumed non-null, which holds when the fragment is created through
    // newInstance.
    type = getArguments().getInt(ARG_TYPE);
    tradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.trade_new_stock_subscribe_list_view, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // ensureUi must run first because it creates mSBListView; startRefresh then starts the first
    // list load through the requester.
    ensureUi();
    mSBListView.startRefresh();
  }

  /**
   * 刷新列表和申购额度
   */
  public void refreshData() {
    // refreshData may be called before onViewCreated, when mSBListView is still null; the limit
    // request carries its own account and type guard.
    if (isAdded() && mSBListView != null) {
      mSBListView.refresh(false);
    }
    getSubscriblableShareLimit();
  }

  private void ensureUi() {
    listAdapter = new SubscribableStockAdapter(getContext(), type);

    SNBPullToRefreshListView lv = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
    mSBListView = new ListController<>(lv, requester);
    mSBListView.setAdapter(listAdapter);
    // The whole window comes back in one response, so paging is off and the empty view is replaced
    // by the custom header.
    mSBListView.setLoadMoreEnabled(false);
    mSBListView.setShowEmptyView(false);
    // A pull gesture also refetches the limits, separately from the list refresh that the
    // ListController drives.
    mSBListView.getPullToRefreshListView().setOnPullToRefreshEventListener(new PullToRefreshBase.OnPullToRefreshEventListener() {
      @Override
      public void onPullToRefreshEvent() {
        getSubscriblableShareLimit();
      }
    });

    listAdapter.setOnSubscribeClickListener(onSubscribeClickListener);

    // Which block is visible, and which listeners are attached, is decided once here; a later
    // updateChildFragmentAccount does not redo it.
    if (tradeAccount != null) {
      // 已有券商账户，显示申购额度和操作指南
      findViewById(R.id.subscribe_limit_info_wrapper).setVisibility(View.VISIBLE);
      findViewById(R.id.bind_broker_tip_wrapper).setVisibility(View.GONE);
      TextView subscribeLimitInfo = (TextView) findViewById(R.id.subscribe_limit_info);
      if (type == 1) {
        // The limit request is asynchronous; the placeholder text with zeros below shows until
        // onResponse replaces it with the real amounts.
        getSubscriblableShareLimit();
        // 股票
        String stockLimitHint = getString(R.string.trade_subscribe_stock_limit_text, String.valueOf(0), String.valueOf(0));
        subscribeLimitInfo.setText(stockLimitHint);
      } else {
        // 可转债
        subscribeLimitInfo.setText(R.string.trade_subscribe_bond_limit_text);

        // 可转债多余的tip
        View bondTipView = findViewById(R.id.sticky_header);
        bondTipView.setVisibility(View.VISIBLE);
      }

      findViewById(R.id.subscribe_guideline).setOnClickListener(onSubscribeGuidelineClickListener);
      findViewById(R.id.subscribe_notification).setOnClickListener(onNotificationSettingClickListener);

    } else {
      // 无券商账户，显示未绑定提示
      findViewById(R.id.subscribe_limit_info_wrapper).setVisibility(View.GONE);
      findViewById(R.id.bind_broker_tip_wrapper).setVisibility(View.VISIBLE);

      //绑定券商提示
      findViewById(R.id.bind_broker_tip_text).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String url = UrlBuilder.buildUrl("/broker/config");
          UrlOpener.open(url, getContext());
        }
      });
    }

    // Always attached; with no account the listener shows the bind prompt instead.
    findViewById(R.id.subscribe_all_action).setOnClickListener(onSubscribeAllClickListener);
  }

  private void getSubscriblableShareLimit() {
    // Limits apply only to stocks and need an account's ids.
    if (tradeAccount == null || type != 1) {
      return;
    }
    // This call passes aid and then tid, while subscribeNewStocks takes them in the opposite
    // order.
    ApiSession.getHttpClient().getNewStockSubscribeLimit(tradeAccount.getAid(), tradeAccount.getTid(), new HostBoundRequest<JsonObject>(NewStockSubscribeListFragment.this) {
      @Override
      public void onResponse(JsonObject ret) {
        // An exchange key missing from the response leaves that exchange's previous value
        // unchanged.
        if (!JsonParser2.isMissing(ret, "SZEX")) {
          JsonObject szJson = ret.get("SZEX").getAsJsonObject();
          szLimitValue = JsonParser2.getIntOrZero(szJson, "amount");
        }
        if (!JsonParser2.isMissing(ret, "SHEX")) {
          JsonObject shJson = ret.get("SHEX").getAsJsonObject();
          shLimitValue = JsonParser2.getIntOrZero(shJson, "amount");
        }

        // The format receives the SH amount first and the SZ amount second.
        String stockLimitHint = getString(R.string.trade_subscribe_stock_limit_text,
            TradeAccountManager.formatAmount((double) shLimitValue),
            TradeAccountManager.formatAmount((double) szLimitValue));

        TextView subscribeLimitInfo = (TextView) findViewById(R.id.subscribe_limit_info);
        subscribeLimitInfo.setText(stockLimitHint);
      }

      @Override
      public void onErrorResponse(SNBFClientException e) {
        // Passing ACTION_REQUEST_LIMIT means a successful token refresh re-runs this limit
        // request.
        handleOrderPlaceError(e, ACTION_REQUEST_LIMIT);
      }
    });
  }

  public void updateChildFragmentAccount(TradeAccount tradeAccount) {
    // Only the field changes; the visible blocks, listeners and limit values keep what ensureUi
    // set up.
    this.tradeAccount = tradeAccount;
  }


  private void doSubscribeAll() {
    // Reached only after authentication, so tradeAccount is set; with nothing due today no dialog
    // appears.
    if (todaySubscribableStocks == null || todaySubscribableStocks.size() == 0) {
      return;
    }

    // The quantity unit is 股 for stocks and 张 for bonds.
    String stockOrBond = type == 1 ? "股" : "张";
    // 确认内容：账户、每只标的的名称/价格/数量，以及不可撤单提示
    String title = "账户：%s(%s)";
    title = String.format(title, tradeAccount.getTradeBroker().getTraderName(), tradeAccount.getRealAccountId());
    title += "\n";
    title += (type == 1 ? "股票" : "债券") + "：";
    // One line per entry in the form name/price元/quantity; quantity comes from
    // getSubscibableAmount, the same value transferOrder later submits if the limits have not
    // changed meanwhile.
    for (int i = 0; i < todaySubscribableStocks.size(); i++) {
      SubscribableStock st = todaySubscribableStocks.get(i);
      int amount = getSubscibableAmount(st);
      // Every line after the first is indented with non-breaking space entities so the entries
      // line up under the first one after the label.
      if (i != 0) {
        title += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";  // 打印13个空格
      }
      String quantity = TradeAccountManager.formatAmount((double) amount) + stockOrBond;
      title += String.format("%s/%s元/%s\n", st.getName(), TradeAccountManager.formatPrice(st.getIssPrice()), quantity);
    }

    title += "\n";
    title += getString(type == 1 ? R.string.trade_subscribe_tip_stock_cannot_cancel : R.string.trade_subscribe_tip_bond_cannot_cancel);

    CommonDialog confirmDialog = CommonDialog.newInstance(getContext());
    confirmDialog.setTitle("申购确认");
    confirmDialog.setContent(title);

    confirmDialog.setRightButton(getContext().getString(R.string.confirm));
    confirmDialog.setLeftButton(getContext().getString(R.string.cancel));

    confirmDialog.setClickListener(new CommonDialog.ButtonClickListener() {
      @Override
      public void onButtonClick(CommonDialog dialog, int index) {
        // Only button index 2 submits; any other index does nothing here.
        if (index == 2) {
          submitSubscribeAll();
        }
      }
    });

    confirmDialog.show();
  }

  private ArrayList<SubscribableStock> filterTodaySubscribableStocks(ArrayList<SubscribableStock> rv) {
    // Returns a new list, which is empty when the input is empty.
    ArrayList<SubscribableStock> stocks = new ArrayList<>();
    if (rv.size() == 0) {
      return stocks;
    }

    // The reference day is the first entry's server timestamp formatted with DAY_FORMAT, and
    // matching is plain string equality against each entry's formatted start date.
    String todayDate = DateUtil.format(rv.get(0).getTimestamp(), DateUtil.DAY_FORMAT);
    for (SubscribableStock stock : rv) {
      if (stock.getFormattedOnlSubbegDate().equals(todayDate)) {
        stocks.add(stock);
      }
    }
    return stocks;
  }


  /**************************** 打新逻辑 ***************************/

  private void submitSubscribeAll() {
    // Reads today's list at call time, which also applies when refreshToken retries the
    // submission.
    ArrayList<SubscribeOrderPayload> orders = transferOrder(this.todaySubscribableStocks);

    // The TypeToken supplies the generic list type so Gson serializes each element as a
    // SubscribeOrderPayload.
    String postData = GsonUtil.getGson().toJson(orders, new TypeToken<ArrayList<SubscribeOrderPayload>>() {
    }.getType());

    getSnowBallClient().subscribeNewStocks(
        tradeAccount.getTid(),
        tradeAccount.getAid(),
        UserSession.getInstance().getTradeSession(tradeAccount.getAid()).getWriteToken(),
        postData,
        new HostBoundRequest<JsonArray>(NewStockSubscribeListFragment.this) {

          @Override
          public void onErrorResponse(SNBFClientException e) {
            handleOrderPlaceError(e, ACTION_SUBMIT_SUBSCRIBE_ALL);
          }

          @Override
          public void onResponse(JsonArray jsonArray) {
            try {
              // An empty response array is treated as a failed request.
              if (jsonArray.size() > 0) {
                ArrayList<SubscribeOrderResult> result = transferResult(jsonArray);
                if (result == null || result.size() == 0) {
                  return;
                }

                //全部需要重新认证时刷新token，否则显示申购结果
                if (shouldRefresh(result)) {
                  refreshToken(result.get(0).resultCode, ACTION_SUBMIT_SUBSCRIBE_ALL);
                } else {
                  ArrayList<SubscribableStock> stockResults = new ArrayList<>();
                  for (int i = 0; i < result.size(); i++) {
                    // Each result is shown as a minimal SubscribableStock carrying only name,
                    // code, success flag and message.
                    SubscribableStock stockResult = new SubscribableStock();
                    SubscribeOrderResult oderResult = result.get(i);
                    stockResult.setName(oderResult.order.sname);
                    stockResult.setOnlSubcode(oderResult.order.scode);
                    // Only the exact result code "60000" counts as success; any other code is
                    // shown as failed with the server's message.
                    stockResult.setDelegateSucceed("60000".equals(oderResult.resultCode));
                    stockResult.setDelegateFailedMessage(oderResult.msg);
                    stockResults.add(stockResult);
                  }
                  Bundle bundle = new Bundle();
                  bundle.putParcelableArrayList("arg_subscribable_stocks", stockResults);
                  startActivity(SingleFragmentActivity.createIntent(
                      getContext(),
                      NewStockSubscribeOrderResultFragment.class,
                      bundle));
                }
              } else {
                //请求失败了
                ToastUtil.showToast(getString(R.string.cube_fly_order_error_tip));
              }
            } catch (Exception e) {
              // Any parse failure lands here too, for example a result object missing "msg", where
              // Gson's get returns null and getAsString throws.
              ToastUtil.showToast(getString(R.string.cube_fly_order_error_tip));
            }
          }
        }
    );
  }

  private void handleOrderPlaceError(Throwable throwable, int requestType) {
    // A token is refreshed only for an API error whose code BrokerAuthHelper marks as needing
    // refresh and that carries data; anything else is shown as an error toast.
    if (throwable instanceof SNBFApiError) {
      // token失效且带有data时重新获取token，否则提示错误
      SNBFApiError apiError = (SNBFApiError) throwable;

      boolean refreshToken = BrokerAuthHelper.needsRefresh(apiError.getErrorCode());
      if (refreshToken && apiError.getData() != null) {
        refreshToken(apiError.getErrorCode(), requestType);
      } else {
        ToastUtil.showApiError(throwable, true);
      }
    } else {
      ToastUtil.showApiError(throwable, true);
    }
  }

  private void refreshToken(String errorCode, final int requestType) {
    // On success the request named by requestType is repeated; a cancel or an account selection
    // has no effect here.
    BrokerAuthHelper.createTokenRefresher(errorCode,
        tradeAccount,
        (BaseActivity) getActivity(),
        new BrokerAuthHelper.BrokerAuthListener() {
          @Override
          public void onSuccess() {
            if (requestType == ACTION_SUBMIT_SUBSCRIBE_ALL) {
              submitSubscribeAll();
            } else {
              getSubscriblableShareLimit();
            }
          }

          @Override
          public void onCancel() {
          }
        },
        new AccountSelector.AccountSelectListener() {
          @Override
          public void onAccountSelected(TradeAccount tradeAccount) {
            // 无需处理账户选择
          }
        }).start();
  }

  private void showNeedBindBrokerAlert() {
    // Button index 2 opens the broker configuration page; any other index does nothing here.
    CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
      @Override
      public void onButtonClick(CommonDialog dialog, int index) {
        if (index == 2) {
          String url = UrlBuilder.buildUrl("/broker/config");
          UrlOpener.open(url, getContext());
        }
      }
    })
        .setTitle("温馨提示")
        .setContent("您还没有登录证券账户，请您登录后再试")
        .setLeftButton(getString(R.string.cancel))
        .setRightButton(getString(R.string.confirm)).show();
  }

  private int getSubscibableAmount(SubscribableStock stock) {
    // For example, an SH stock with shLimitValue 5000 and a maximum of 10000.0 gives 5000, a bond
    // with a maximum of 1000.0 gives 1000, and a null maximum gives 0. The cast drops fractions,
    // so 1500.7 becomes 1500.
    int exchangeSubscibableAmount = stock.getExchange().equals("SH") ? shLimitValue : szLimitValue;
    int maxAmount = (int) (stock.getOnlSubMaxqty() == null ? 0.0 : stock.getOnlSubMaxqty());
    return type == 1 ? Math.min(exchangeSubscibableAmount, maxAmount) : maxAmount;
  }

  private ArrayList<SubscribeOrderResult> transferResult(JsonArray array) {
    ArrayList<SubscribeOrderResult> orderResults = new ArrayList<>();
    for (int i = 0; i < array.size(); i++) {
      JsonObject object = array.get(i).getAsJsonObject();
      SubscribeOrderResult result = new SubscribeOrderResult();
      // Each element needs both result_code and msg; if either is absent the resulting exception
      // reaches the catch in onResponse.
      result.resultCode = object.get("result_code").getAsString();
      result.msg = object.get("msg").getAsString();
      // The order fields are read from the same top-level object, so the payload's name and code
      // are taken from keys next to result_code.
      result.order = GsonUtil.getGson().fromJson(object.toString(), SubscribeOrderPayload.class);
      orderResults.add(result);
    }
    return orderResults;
  }

  private boolean shouldRefresh(ArrayList<SubscribeOrderResult> resultArrayList) {
    // Returns false at the first result that does not need a refresh; an empty list would give
    // true, but the caller returns earlier on empty results.
    for (SubscribeOrderResult result : resultArrayList) {
      boolean shouldRefresh = BrokerAuthHelper.needsRefresh(result.resultCode);
      if (!shouldRefresh) {
        return false;
      }
    }
    return true;
  }

  //将申购的股票转化成模型对应的申购订单
  private ArrayList<SubscribeOrderPayload> transferOrder(List<SubscribableStock> stocks) {
    // Each stock becomes one BUY order of type LMT at the issue price, or "0" when the price is
    // null. The amount comes from getSubscibableAmount, so stocks submitted before the limits load
    // get amount 0.
    ArrayList<SubscribeOrderPayload> orders = new ArrayList<>();
    for (SubscribableStock stock : stocks) {
      SubscribeOrderPayload order = new SubscribeOrderPayload();
      order.sname = stock.getName();
      order.action = "BUY";
      order.scode = stock.getOnlSubcode();
      order.exchange = stock.getExchange();
      order.price = stock.getIssPrice() == null ? "0" : String.valueOf(stock.getIssPrice());
      int maxQty = getSubscibableAmount(stock);
      order.amount = String.valueOf(maxQty);
      order.otype = "LMT";
      orders.add(order);
    }
    return orders;
  }

  // 提交的申购订单数据
  public static class SubscribeOrderPayload {
    @Expose
    String sname;

    @Expose
    String action;

    @Expose
    String scode;

    @Expose
    String exchange;

    @Expose
    String price;

    @Expose
    String amount;

    @Expose
    String otype;
  }

  /**
   * Built field by field in transferResult rather than by Gson, apart from the nested order.
   */
  public static class SubscribeOrderResult {
    @Expose
    String resultCode;

    @Expose
    String msg;

    @Expose
    SubscribeOrderPayload order;
  }
}
