/*
 * Shows a stock's main financial indicators in an F10MainIndicatorView, with a layout and data
 * that depend on the market. initView reads a bundled JSON config on the IO worker, then returns
 * to the main-thread worker. There it passes the current market's "main_indicator" config string
 * to the view and, only after that, calls requestData. The first item of the response is parsed
 * into an F10MainIndicatorBean, formatted per market into display strings in an
 * F10MainIndicatorUIBean, turned back into a JsonObject and given to the view. Missing numbers
 * show as "--" and a negative P/E shows a fixed label instead of a number.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.subpage.HideableSubPage;
import com.sollenex.android.stock.model.F10MainIndicatorBean;
import com.sollenex.android.stock.model.F10MainIndicatorUIBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.F10MainIndicatorView;

import java.lang.reflect.Type;

import org.json.JSONObject;

import rx.functions.Action0;

public class F10MainIndicatorFragment extends BaseFragment {
    private static final String TAG = F10MainIndicatorFragment.class.getSimpleName();
    /**
     * Bundle key shared by newInstance and onCreate for the StockQuote argument.
     */
    private static final String ARG_PARAM_STOCK = "arg_param_stock";

    private StockQuote stockQuote;

    /**
     * Receives two inputs in order: first the config from setJsonData, then the formatted values
     * from setF10MainIndicatorData.
     */
    private F10MainIndicatorView f10MainIndicatorUnitView;

    /**
     * Optional; the request callbacks only hide it when it has been set.
     */
    private HideableSubPage stockDetailF10Page;

    public F10MainIndicatorFragment() {

    }

    public static F10MainIndicatorFragment newInstance(StockQuote stockQuote) {
        F10MainIndicatorFragment fragment = new F10MainIndicatorFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_STOCK, stockQuote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments stockQuote stays null.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable(ARG_PARAM_STOCK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_f10_main_indicator, container, false);
        initView(view);
        return view;
    }

    /**
     * Data loading starts here rather than in onCreate, because the config step needs the
     * indicator view to exist.
     */
    private void initView(View view) {
        f10MainIndicatorUnitView = view.findViewById(R.id.f10_main_indicator_wrapper);

        // Read the asset config off the main thread
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadF10Config();
            }
        });
    }

    /**
     * Runs on the IO worker. Only the asset read happens there; everything that touches the view
     * is sent back to the main-thread worker.
     */
    private void loadF10Config() {
        String configJson = AssetUtil.readText("f10/f10_main_indicator_config.json");
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // An empty or unreadable asset text skips both the view config and the data
                // request, so the view is left unfilled.
                if (!TextUtils.isEmpty(configJson)) {
                    try {
                        // Each market section is stored under the root as a string, so it is read
                        // with getString and parsed again. A missing key throws JSONException,
                        // which the catch below handles.
                        JSONObject root = new JSONObject(configJson);
                        // Only one market branch runs. If the type matches none of the three, no
                        // config is passed to the view, but requestData still runs.
                        if (PriceFormatter.isCnMarket(stockQuote.type)) {
                            String cn = root.getString("cn");
                            JSONObject cnObj = new JSONObject(cn);
                            f10MainIndicatorUnitView.setJsonData(cnObj.getString("main_indicator"));
                        } else if (PriceFormatter.isHkMarket(stockQuote.type)) {
                            String hk = root.getString("hk");
                            JSONObject hkObj = new JSONObject(hk);
                            f10MainIndicatorUnitView.setJsonData(hkObj.getString("main_indicator"));
                        } else if (PriceFormatter.isUsMarket(stockQuote.type)) {
                            String us = root.getString("us");
                            JSONObject usObj = new JSONObject(us);
                            f10MainIndicatorUnitView.setJsonData(usObj.getString("main_indicator"));
                        }

                        // Placed after setJsonData so the view has its layout config before any
                        // data reaches it. Any exception thrown earlier in the try block skips
                        // this call.
                        requestData();
                    } catch (Exception e) {
                        // Any config parsing failure only prints the stack trace; no request is
                        // made and nothing is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void requestData() {
        // Without a symbol nothing is requested.
        if (stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        String marketType = PriceFormatter.toApiMarket(stockQuote.type);
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getMainIndicator(stockQuote.symbol, marketType, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                Logger2.errorThrowable(TAG, exception);
                if (stockDetailF10Page != null) {
                    stockDetailF10Page.hide();
                }
            }

            @Override
            public void onSuccess(JsonObject data) {
                // Hidden before parsing, so the sub-page hides even when the payload turns out
                // empty.
                if (stockDetailF10Page != null) {
                    stockDetailF10Page.hide();
                }
                try {
                    JsonObject jsonObject = data.getAsJsonObject("data");
                    JsonObject dataItem = null;
                    // All three market branches read the first element of "items" in the same way.
                    // A type outside the three leaves dataItem null, and the method returns below.
                    if (PriceFormatter.isCnMarket(stockQuote.type)) {
                        JsonArray items = jsonObject.getAsJsonArray("items");
                        if (items != null && items.size() > 0) {
                            dataItem = items.get(0).getAsJsonObject();
                        }
                    } else if (PriceFormatter.isHkMarket(stockQuote.type)) {
                        JsonArray items = jsonObject.getAsJsonArray("items");
                        if (items != null && items.size() > 0) {
                            dataItem = items.get(0).getAsJsonObject();
                        }
                    } else if (PriceFormatter.isUsMarket(stockQuote.type)) {
                        JsonArray items = jsonObject.getAsJsonArray("items");
                        if (items != null && items.size() > 0) {
                            dataItem = items.get(0).getAsJsonObject();
                        }
                    }
                    // A missing item or one with no members ("{}") returns without touching the
                    // view, so any earlier data stays on screen.
                    if (dataItem == null || TextUtils.equals(dataItem.toString(), "{}")) {
                        return;
                    }
                    Type type = new TypeToken<F10MainIndicatorBean>() {
                    }.getType();
                    // The bean holds the fields of every market; which ones are filled depends on
                    // the market the response came from.
                    F10MainIndicatorBean f10MainIndicatorBean = GsonUtil.getGson().fromJson(dataItem.toString(), type);
                    JsonObject formatData = formatMainIndicator(f10MainIndicatorBean);

                    f10MainIndicatorUnitView.setF10MainIndicatorData(formatData);

                } catch (JsonSyntaxException e) {
                    Logger2.errorThrowable(TAG, e);
                }
            }
        });
    }

    /**
     * Returns null for a null bean. Otherwise it fills the UI bean with strings for the current
     * market only. Fields that the chosen branch does not set keep whatever value the UI bean
     * starts with.
     */
    private JsonObject formatMainIndicator(F10MainIndicatorBean f10MainIndicatorBean) {
        F10MainIndicatorUIBean f10MainIndicatorUIBean = null;
        if (f10MainIndicatorBean == null) {
            return null;
        }
        f10MainIndicatorUIBean = new F10MainIndicatorUIBean();
        if (PriceFormatter.isCnMarket(stockQuote.type)) {
            // An absent or empty report date becomes "" rather than "--", so the view gets a blank
            // date instead of a dash.
            f10MainIndicatorUIBean.setReportDate(f10MainIndicatorBean.reportDate == null || TextUtils.isEmpty(f10MainIndicatorBean.reportDate) ? "" : f10MainIndicatorBean.reportDate);
            // The order of the checks matters. A peTTM of null gives "--" and one of -3.2 gives
            // the loss label; only a value of 0 or more reaches formatFixed with a scale of 2.
            f10MainIndicatorUIBean.setPeTTM(f10MainIndicatorBean.peTTM == null ? "--" : f10MainIndicatorBean.peTTM < 0 ? "亏损" : NumberFormatter.formatFixed(f10MainIndicatorBean.peTTM, 2));
            f10MainIndicatorUIBean.setPb(f10MainIndicatorBean.pb == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.pb, 2));
            f10MainIndicatorUIBean.setBasicEps(f10MainIndicatorBean.basicEps == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.basicEps, 2));
            f10MainIndicatorUIBean.setNpPerShare(f10MainIndicatorBean.npPerShare == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.npPerShare, 2));
            f10MainIndicatorUIBean.setDividend(f10MainIndicatorBean.dividend == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.dividend, 2));
            // The dividend yield uses the formatter variant that treats zero specially, unlike the
            // other percentage fields, which use formatPercentBoxed.
            f10MainIndicatorUIBean.setDividendYield(f10MainIndicatorBean.dividendYield == null ? "--" : NumberFormatter.formatPercentZeroAsDefault(f10MainIndicatorBean.dividendYield, 2));
            // Money amounts go through formatMoneyNullable with no scale argument; that formatter
            // decides how large values are shortened.
            f10MainIndicatorUIBean.setTotalRevenue(f10MainIndicatorBean.totalRevenue == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.totalRevenue));
            f10MainIndicatorUIBean.setOperatingIncomeYoy(f10MainIndicatorBean.operatingIncomeYoy == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.operatingIncomeYoy, 2));
            f10MainIndicatorUIBean.setNetProfitAtsopc(f10MainIndicatorBean.netProfitAtsopc == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.netProfitAtsopc));
            f10MainIndicatorUIBean.setNetProfitAtsopcYoy(f10MainIndicatorBean.netProfitAtsopcYoy == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.netProfitAtsopcYoy, 2));
            f10MainIndicatorUIBean.setGrossSellingRate(f10MainIndicatorBean.grossSellingRate == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.grossSellingRate, 2));
            f10MainIndicatorUIBean.setNetSellingRate(f10MainIndicatorBean.netSellingRate == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.netSellingRate, 2));
            f10MainIndicatorUIBean.setAvgRoe(f10MainIndicatorBean.avgRoe == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.avgRoe, 2));
            f10MainIndicatorUIBean.setAssetLiabRatio(f10MainIndicatorBean.assetLiabRatio == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.assetLiabRatio, 2));
            // Share counts are passed through longValue(), which drops any fractional part before
            // formatShareCount.
            f10MainIndicatorUIBean.setTotalShares(f10MainIndicatorBean.totalShares == null ? "--" : NumberFormatter.formatShareCount(f10MainIndicatorBean.totalShares.longValue()));
            f10MainIndicatorUIBean.setMarketCapital(f10MainIndicatorBean.marketCapital == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.marketCapital));
            f10MainIndicatorUIBean.setFloatShares(f10MainIndicatorBean.floatShares == null ? "--" : NumberFormatter.formatShareCount(f10MainIndicatorBean.floatShares.longValue()));
            f10MainIndicatorUIBean.setFloatMarketCapital(f10MainIndicatorBean.floatMarketCapital == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.floatMarketCapital));
            // A missing currency becomes "" rather than "--".
            f10MainIndicatorUIBean.setCurrency(f10MainIndicatorBean.currency == null ? "" : f10MainIndicatorBean.currency);
        } else if (PriceFormatter.isHkMarket(stockQuote.type)) {
            // The HK branch uses pePyr instead of peTTM, and bepsAnrpt, navps, tto and plocyr in
            // place of the CN earnings, net-asset, revenue and profit fields. It sets no dividend,
            // margin, ROE or debt-ratio fields.
            f10MainIndicatorUIBean.setReportDate(f10MainIndicatorBean.reportDate == null || TextUtils.isEmpty(f10MainIndicatorBean.reportDate) ? "" : f10MainIndicatorBean.reportDate);
            // Same ordering as the CN P/E: null gives "--", a negative value gives the loss label,
            // and anything else is formatted to scale 2.
            f10MainIndicatorUIBean.setPePyr(f10MainIndicatorBean.pePyr == null ? "--" : f10MainIndicatorBean.pePyr < 0 ? "亏损" : NumberFormatter.formatFixed(f10MainIndicatorBean.pePyr, 2));
            f10MainIndicatorUIBean.setPb(f10MainIndicatorBean.pb == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.pb, 2));
            f10MainIndicatorUIBean.setBepsAnrpt(f10MainIndicatorBean.bepsAnrpt == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.bepsAnrpt, 2));
            f10MainIndicatorUIBean.setNavps(f10MainIndicatorBean.navps == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.navps, 2));
            f10MainIndicatorUIBean.setTto(f10MainIndicatorBean.tto == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.tto));
            f10MainIndicatorUIBean.setOperatingIncomeYoy(f10MainIndicatorBean.operatingIncomeYoy == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.operatingIncomeYoy, 2));
            f10MainIndicatorUIBean.setPlocyr(f10MainIndicatorBean.plocyr == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.plocyr));
            f10MainIndicatorUIBean.setNetProfitAtsopcYoy(f10MainIndicatorBean.netProfitAtsopcYoy == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.netProfitAtsopcYoy, 2));
            f10MainIndicatorUIBean.setTotalShares(f10MainIndicatorBean.totalShares == null ? "--" : NumberFormatter.formatShareCount(f10MainIndicatorBean.totalShares.longValue()));
            f10MainIndicatorUIBean.setMarketCapital(f10MainIndicatorBean.marketCapital == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.marketCapital));
            f10MainIndicatorUIBean.setFloatShares(f10MainIndicatorBean.floatShares == null ? "--" : NumberFormatter.formatShareCount(f10MainIndicatorBean.floatShares.longValue()));
            f10MainIndicatorUIBean.setFloatMarketCapital(f10MainIndicatorBean.floatMarketCapital == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.floatMarketCapital));
            f10MainIndicatorUIBean.setCurrency(f10MainIndicatorBean.currency == null ? "" : f10MainIndicatorBean.currency);
        } else if (PriceFormatter.isUsMarket(stockQuote.type)) {
            // The US branch reads eps_dlt, nav_ps, netSalesRate and roe_avg where CN uses other
            // fields, and it sets no dividend or float-share fields.
            f10MainIndicatorUIBean.setReportDate(f10MainIndicatorBean.reportDate == null || TextUtils.isEmpty(f10MainIndicatorBean.reportDate) ? "" : f10MainIndicatorBean.reportDate);
            // The US P/E follows the same null, negative, formatted order as the CN branch.
            f10MainIndicatorUIBean.setPeTTM(f10MainIndicatorBean.peTTM == null ? "--" : f10MainIndicatorBean.peTTM < 0 ? "亏损" : NumberFormatter.formatFixed(f10MainIndicatorBean.peTTM, 2));
            f10MainIndicatorUIBean.setPb(f10MainIndicatorBean.pb == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.pb, 2));
            f10MainIndicatorUIBean.setEpsDlt(f10MainIndicatorBean.eps_dlt == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.eps_dlt, 2));
            f10MainIndicatorUIBean.setNavUsPs(f10MainIndicatorBean.nav_ps == null ? "--" : NumberFormatter.formatFixed(f10MainIndicatorBean.nav_ps, 2));
            f10MainIndicatorUIBean.setTotalRevenue(f10MainIndicatorBean.totalRevenue == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.totalRevenue));
            f10MainIndicatorUIBean.setOperatingIncomeYoy(f10MainIndicatorBean.operatingIncomeYoy == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.operatingIncomeYoy, 2));
            f10MainIndicatorUIBean.setNetProfitAtsopc(f10MainIndicatorBean.netProfitAtsopc == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.netProfitAtsopc));
            f10MainIndicatorUIBean.setNetProfitAtsopcYoy(f10MainIndicatorBean.netProfitAtsopcYoy == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.netProfitAtsopcYoy, 2));
            f10MainIndicatorUIBean.setGrossSellingRate(f10MainIndicatorBean.grossSellingRate == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.grossSellingRate, 2));
            f10MainIndicatorUIBean.setNetSalesRate(f10MainIndicatorBean.netSalesRate == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.netSalesRate, 2));
            f10MainIndicatorUIBean.setRoeAvg(f10MainIndicatorBean.roe_avg == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.roe_avg, 2));
            f10MainIndicatorUIBean.setAssetLiabRatio(f10MainIndicatorBean.assetLiabRatio == null ? "--" : NumberFormatter.formatPercentBoxed(f10MainIndicatorBean.assetLiabRatio, 2));
            f10MainIndicatorUIBean.setTotalShares(f10MainIndicatorBean.totalShares == null ? "--" : NumberFormatter.formatShareCount(f10MainIndicatorBean.totalShares.longValue()));
            f10MainIndicatorUIBean.setMarketCapital(f10MainIndicatorBean.marketCapital == null ? "--" : NumberFormatter.formatMoneyNullable(f10MainIndicatorBean.marketCapital));
            f10MainIndicatorUIBean.setCurrency(f10MainIndicatorBean.currency == null ? "" : f10MainIndicatorBean.currency);
        }

        // The UI bean is serialised with the app-wide Gson and read back with a plain Gson as a
        // JsonObject tree, which is the form the view's setF10MainIndicatorData takes.
        String json = GsonUtil.getGson().toJson(f10MainIndicatorUIBean);
        Gson gson = new Gson();

        return gson.fromJson(json, JsonObject.class);
    }

    /**
     * Lets the host pass in the sub-page that both request callbacks hide once a response arrives.
     */
    public void setStockDetailF10Page(HideableSubPage stockDetailF10Page) {
        this.stockDetailF10Page = stockDetailF10Page;
    }

    /**
     * Only the data request runs again; the asset config passed to the view during initView is not
     * reloaded.
     */
    public void refresh() {
        requestData();
    }
}
