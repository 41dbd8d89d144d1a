/*
 * Shows one F10 sub-page, company info or bonus, in an F10UnitView laid out from a JSON asset.
 * After the view is created, the asset is read on the IO worker. On the main thread the page's
 * config entry is then bound to the view, and only after that is the data request sent, so data
 * never reaches an unbound view. The page number keys two static maps, one to the API path and one
 * to the config key. responseInterpolator rewrites raw fields into display strings before setData.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollenex.android.R;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.view.F10UnitView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * 一个大Tab例如公司简介中包含多个子Tab, 即对应一个Fragment
 */

public class F10TableFragment extends BaseFragment {

    /**
     * Only pages 0 and 1 have entries; for any other page get returns null.
     */
    private static Map<Integer, String> PAGE_API_MAP = new HashMap<>();
    private static Map<Integer, String> PAGE_CONFIG_MAP = new HashMap<>();

    public static final String ARG_SYMBOL = "arg_symbol";

    public static final String ARG_PAGE = "arg_page";

    public static final String ARG_DELAY_REQUEST = "arg_delay_request";

    /**
     * These values differ from F10PageFragment's: PAGE_BOUNS is 1 here but 6 there.
     */
    public static final int PAGE_COMPANY_INFO = 0;
    public static final int PAGE_BOUNS = 1;

    static {
        PAGE_API_MAP.put(PAGE_COMPANY_INFO, "/stock/f10/compinfo");
        PAGE_API_MAP.put(PAGE_BOUNS, "/stock/f10/bonus");


        PAGE_CONFIG_MAP.put(PAGE_COMPANY_INFO, "company_info_detail");
        PAGE_CONFIG_MAP.put(PAGE_BOUNS, "bouns_fhps");
    }

    private String symbol;

    private int page;

    private F10UnitView unitView;

    public static void startWithSinglePage(Context context, String symbol, int page, String stockName) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SYMBOL, symbol);
        bundle.putInt(ARG_PAGE, page);
        bundle.putBoolean(ARG_DELAY_REQUEST, false);
        Intent intent = SingleFragmentActivity.createIntent(context, F10TableFragment.class, bundle, stockName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        symbol = getArguments().getString(ARG_SYMBOL);
        page = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_f10_table, container, false);
        unitView = (F10UnitView) rootView.findViewById(R.id.tableView);
        return rootView;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The asset is read off the main thread; unitView is touched only in the main-thread
        // callback scheduled by loadConfig.
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                loadConfig();
            }
        });
    }


    private void loadConfig() {
        final String config = AssetUtil.readAsset("f10_subpage_config.json");
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // If the asset text is empty or missing, the view stays unbound and no request is
                // sent.
                if (!TextUtils.isEmpty(config)) {
                    try {
                        JSONObject json = new JSONObject(config);
                        // requestData sits inside the same try, so a parse or bind exception also
                        // skips the request and is only printed.
                        unitView.bindUnit(null, json.getString(PAGE_CONFIG_MAP.get(page)));
                        requestData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    private void requestData() {
        // The API path comes from PAGE_API_MAP for this page; the reply is handled on the
        // host-bound callback.
        getSnowBallClient().fetchJson(symbol, PAGE_API_MAP.get(page), new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                JsonObject tableJsonObj = null;
                if (jsonObject != null) {
                    // For company info the data sits under "tqCompInfo". For bonus the whole reply
                    // is rewritten and then its "list" array is shown. Any other page is shown
                    // unchanged. A null reply is ignored.
                    if (page == PAGE_COMPANY_INFO) {
                        tableJsonObj = jsonObject.getAsJsonObject("tqCompInfo");
                        tableJsonObj = responseInterpolator(tableJsonObj);
                        unitView.setData(tableJsonObj);
                    }else if(page == PAGE_BOUNS){
                        tableJsonObj = responseInterpolator(jsonObject);
                        unitView.setData(tableJsonObj.getAsJsonArray("list"));
                    }else {
                        tableJsonObj = jsonObject;
                        unitView.setData(tableJsonObj);
                    }
                }
            }

            @Override
            public void onFailure(final SNBFClientException cause) {
                ToastUtil.showError(cause, true);
            }
        });

    }

    /**
     * 处理数据信息
     */
    private JsonObject responseInterpolator(JsonObject jsonObject) {
        // Mutates the given object in place and returns it; JsonObject.add replaces an existing
        // member of the same name.
        if (page == PAGE_COMPANY_INFO) {
            //处理公司简介的listingdate
            long listingdate = JsonParser2.getLong(jsonObject, "listdate", 0L);
            // 0 marks an absent value and is left alone; any other value is read as epoch
            // milliseconds and replaced by a "yyyy-MM-dd" string.
            if (listingdate != 0) {
                String date = DateUtil.formatDate(new Date(listingdate), "yyyy-MM-dd");
                jsonObject.add("listdate", new JsonPrimitive(date));
            }
            // 发行价格
            String issprice = JsonParser2.getString(jsonObject, "issprice", "");
            if (!TextUtils.isEmpty(issprice)) {
                // For example, "12.5" becomes "12.5元"; an empty price is left unchanged.
                jsonObject.add("issprice", new JsonPrimitive(issprice + "元"));
            }

            long actualissqty = JsonParser2.getLong(jsonObject, "actissqty", 0L);
            // For example, 3000 becomes "3000万股"; 0 is treated as absent.
            if (actualissqty != 0) {
                jsonObject.add("actissqty", new JsonPrimitive(actualissqty + "万股"));
            }

        } else if (page == PAGE_BOUNS) {
            //处理分红转体
            JsonArray list = jsonObject.getAsJsonArray("list");
            // A missing or empty list passes through unchanged.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Every element must be a JSON object, or getAsJsonObject throws.
                    JsonObject item = list.get(i).getAsJsonObject();
                    // The suffix is always added: a value "X" becomes "X年报", and a missing year
                    // gives "年报" alone.
                    item.add("bonusyear", new JsonPrimitive(JsonParser2.getString(item, "bonusyear", "") + "年报"));
                    // The raw string goes through DateUtil.toDisplayDate, with an empty string
                    // when the field is missing.
                    item.add("exrightdate", new JsonPrimitive(DateUtil.toDisplayDate(JsonParser2.getString(item, "exrightdate", ""))));
                }
            }
        }
        return jsonObject;
    }
}
