/*
 * Lists executives' share holding changes for a quote as rows of four columns: manager,
 * announcement date, changed share count and average price. The quote and an easy flag come from
 * the arguments. onViewCreated sets the header, then refreshData fetches the data, and on success
 * clears the rows and rebuilds them from data.items, keeping at most five when easy is set. When
 * the host context is F10CompanyControllerActivity, a loading dialog is shown before the request
 * and dismissed in both callbacks. Every cell is wrapped in a foreground color span: the theme
 * text color by default, and a change-based color for the share count.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyControllerActivity;
import com.sollenex.android.stock.model.F10CompanyHandleBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.TabList4View;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.FormatUtil;

import java.util.Date;

public class F10CompanyControllerHandleFragment extends BaseFragment {

    TabList4View header;
    StockQuote quote;
    View empty;
    LinearLayout llContent;
    /**
     * When true, only the first five items become rows; the tabbed parent always passes true.
     */
    boolean easy = false;

    public static F10CompanyControllerHandleFragment getInstance(StockQuote quote, boolean easy){
        F10CompanyControllerHandleFragment fragment = new F10CompanyControllerHandleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("easy", easy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on arguments being present, which getInstance always provides.
        quote = getArguments().getParcelable("quote");
        easy = getArguments().getBoolean("easy", false);
        // Inflates the same layout as the introduction list; only the header texts and row
        // contents differ.
        return inflater.inflate(R.layout.fragment_f10_company_introduction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        header = (TabList4View) findViewById(R.id.tab_header);
        empty = findViewById(R.id.view_empty);
        llContent = (LinearLayout) findViewById(R.id.ll_content);

        // The rows built in refreshData fill their columns in this same order.
        header.setTexts("高管", "公告日期", "变动股数", "均价");
        refreshData();
    }

    public void refreshData() {
        if (quote == null) {
            return;
        }
        // The dialog is used only when the context is that activity; inside the tabbed parent
        // fragment no dialog is shown.
        if (getContext() instanceof F10CompanyControllerActivity) {
            ((F10CompanyControllerActivity) getContext()).showRequestingDialog();
        }
        ApiSession.getHttpClient().fetchManagerHoldingChanges(quote.symbol, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException exception) {
                if (getContext() instanceof F10CompanyControllerActivity) {
                    ((F10CompanyControllerActivity) getContext()).dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(JsonObject jsonbf) {
                if (getContext() instanceof F10CompanyControllerActivity) {
                    ((F10CompanyControllerActivity) getContext()).dismissLoadingDialog();
                }
                // A null body leaves the existing rows untouched.
                if (jsonbf != null) {
                    // Clearing before rebuilding keeps a refresh from appending duplicate rows.
                    llContent.removeAllViews();
                    JsonObject dataJsonObject = jsonbf.getAsJsonObject("data");
                    JsonArray items = dataJsonObject.getAsJsonArray("items");
                    if (items.size() > 0) {
                        empty.setVisibility(View.GONE);
                        header.setVisibility(View.VISIBLE);

                        int count = items.size();
                        // For example, 12 items with easy set give 5 rows, while 3 items give 3
                        // rows either way.
                        if(easy && count > 5){
                            count = 5;
                        }
                        // One color helper is built per response and shared by every row.
                        ChartColorUtil colorUtil = new ChartColorUtil(getContext());
                        for (int i = 0; i < count; i++) {
                            JsonElement jsonElement = items.get(i);
                            F10CompanyHandleBean bean = GsonUtil.getGson().fromJson(jsonElement, F10CompanyHandleBean.class);

                            TabList4View view = new TabList4View(getContext());
                            // This placeholder is kept when the share count is missing.
                            String changeNum = "- -";
                            if (bean.chg_shares_num != null) {
                                changeNum = NumberFormatter.formatShareCount(bean.chg_shares_num.longValue());
                            }
                            // The color comes from getColorForChange applied to the count's long
                            // value; a missing count passes 0.0.
                            int color = colorUtil.getColorForChange(bean.chg_shares_num == null ? 0.0 : bean.chg_shares_num.longValue());


                            // chg_date is read as epoch milliseconds through new Date(long) and
                            // shown as yyyy-MM-dd; a missing date or price shows "- -".
                            view.setTexts(getChar(bean.manage_name), getChar(bean.chg_date == null ? "- -" : DateUtil.format(new Date(bean.chg_date.longValue()), "yyyy-MM-dd")),
                                    getChar(changeNum, color),
                                    getChar(bean.trans_avg_price == null ? "- -" : FormatUtil.formatNumber(bean.trans_avg_price.doubleValue())));
                            llContent.addView(view);
                        }
                    } else {
                        empty.setVisibility(View.VISIBLE);
                        header.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Uses the theme's attr_text_level1_color, so all plain cells share the primary text color.
     */
    private CharSequence getChar(String string){
        return getChar(string, ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
    }
    /**
     * The span covers the whole string, from index 0 to its length.
     */
    private CharSequence getChar(String string, int color){
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
