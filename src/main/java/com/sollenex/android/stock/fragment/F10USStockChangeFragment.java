/*
 * Shows a short summary of holding changes for one quote in a CommonInfoListView. onViewCreated
 * hides the tab title when isAll is set, sizes the text, calls refresh and makes the title open
 * F10StockChangeActivity for the same quote. refresh fetches page 1 of up to 20 records.
 * convertCommonInfoViewData turns them into four-cell rows: reporter name, trade date, signed
 * volume and holdings after the trade. It keeps 5 rows unless isAll is set. Failed or empty
 * responses leave the previous rows unchanged.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10StockChangeActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10StockChange;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.stockchart.util.ChartColorUtil;

import java.util.Date;
import java.util.List;

public class F10USStockChangeFragment extends BaseFragment {
    private CommonInfoListView usDividendListView;
    private StockQuote quote;
    private boolean isAll;

    /**
     * Puts the quote and flag into the arguments under "quote" and "isAll", matching the keys read
     * in onCreateView.
     */
    public static F10USStockChangeFragment getInstance(StockQuote quote, boolean isAll) {
        F10USStockChangeFragment f10IncomeFragment = new F10USStockChangeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        f10IncomeFragment.setArguments(bundle);
        return f10IncomeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            isAll = getArguments().getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_us_stock_change, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitle = findViewById(R.id.us_stock_change_tab_title);
        // In full mode the title bar, and with it the link to the full-list activity, is hidden.
        tabTitle.setVisibility(isAll ? View.GONE : View.VISIBLE);
        usDividendListView = findViewById(R.id.us_stock_change_list_view);
        usDividendListView.setContentTextSize(13);
        usDividendListView.setTitleTextSize(13);
        refresh();

        // The click forwards the same quote under the "quote" extra to F10StockChangeActivity.
        tabTitle.setData("持股变动", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10StockChangeActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
            }
        });
    }

    public void refresh() {
        if (quote == null) {
            return;
        }
        // Up to 20 records are requested even though only 5 are shown unless isAll is set.
        int count = 20;
        ApiSession.getHttpClient()
                .getUSF10StockChange(quote.symbol, 1, count, 5, System.currentTimeMillis(),
                        new HostBoundRequest<USF10StockChange>(this) {
                    @Override
                    public void onResponse(USF10StockChange f10StockChange) {
                        // A null or empty item list returns early, so any rows already set stay
                        // visible.
                        if (f10StockChange.getItems() == null || f10StockChange.getItems().size() <= 0) {
                            return;
                        }
                        usDividendListView.setData(convertCommonInfoViewData(f10StockChange.getItems()));
                    }

                    @Override
                    public void onError(SNBFClientException ex) {
                    }
                });
    }

    /**
     * Builds one row per record. With 20 records and isAll false, subList keeps the first 5; with
     * isAll true, all 20 rows are built.
     */
    private CharSequence[][] convertCommonInfoViewData(List<USF10StockChange.ItemsBean> dividendItems) {
        if (isAll == false && dividendItems.size() > 5) {
            dividendItems = dividendItems.subList(0, 5);
        }
        CharSequence[][] items = new CharSequence[dividendItems.size()][];
        for (int y = 0; y < dividendItems.size(); y++) {
            USF10StockChange.ItemsBean itemsBean = dividendItems.get(y);
            CharSequence[] subItem = new CharSequence[4];
            // All four cells are filled, and each null field falls back to the plain text "--".
            for (int x = 0; x < 4; x++) {
                if (x == 0) {
                    subItem[x] = itemsBean.getReporter_name() == null ? "--" : itemsBean.getReporter_name();
                } else if (x == 1) {
                    // The trade date is read as epoch milliseconds and formatted as yyyy-MM-dd.
                    subItem[x] = null == itemsBean.getTd_date() ? "--" : DateUtil.format(new Date(itemsBean.getTd_date()), "yyyy-MM-dd");
                } else if (x == 2) {
                    // The signed volume is formatted as money and coloured by ChartColorUtil from
                    // the same value. A new ChartColorUtil is created for each row, and a null
                    // volume gets plain uncoloured "--".
                    subItem[x] = null == itemsBean.getTd_vol() ? "--" : getChar(NumberFormatter.formatSignedMoney(itemsBean.getTd_vol()), new ChartColorUtil(getContext()).getColorForChange(itemsBean.getTd_vol()));
                } else if (x == 3) {
                    // Holdings after the trade are formatted as money, with no colour span.
                    subItem[x] = null == itemsBean.getHeld_num_after_trading() ? "--" : NumberFormatter.formatMoneyNullable(itemsBean.getHeld_num_after_trading());
                }
            }
            items[y] = subItem;
        }
        return items;
    }

    /**
     * Uses the theme's level-1 text colour, looked up from the current context's theme each time.
     */
    private CharSequence getChar(String data) {
        return getChar(data, ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
    }

    private CharSequence getChar(String data, int color) {
        SpannableString spannableString = new SpannableString(data);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // The span runs from 0 to the string's length, colouring the whole text.
        spannableString.setSpan(foregroundColorSpan, 0, data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
