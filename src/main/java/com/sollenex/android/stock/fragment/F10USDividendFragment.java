/*
 * Shows a short dividend summary for one quote in a CommonInfoListView. onViewCreated hides the
 * tab title when isAll is set, sizes the text and calls refresh. A click on the title opens
 * F10DividendActivity for the same quote. refresh fetches one page of up to 10 records and turns
 * them into rows of text cells through convertCommonInfoViewData, keeping only 5 rows unless isAll
 * is set. Errors and empty responses leave whatever the list already shows.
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
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10Dividend;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.Date;
import java.util.List;

public class F10USDividendFragment extends BaseFragment {
    private CommonInfoListView usDividendListView;
    private StockQuote quote;
    private boolean isAll;

    /**
     * Stores the quote and flag in the arguments under "quote" and "isAll" for onCreateView to
     * read back.
     */
    public static F10USDividendFragment getInstance(StockQuote quote, boolean isAll) {
        F10USDividendFragment f10IncomeFragment = new F10USDividendFragment();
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
        return inflater.inflate(R.layout.fragment_f10_us_dividend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView tabTitle = findViewById(R.id.us_dividend_tab_title);
        // With isAll set, the title bar is hidden, and with it the click path to the full-list
        // activity.
        tabTitle.setVisibility(isAll ? View.GONE : View.VISIBLE);
        usDividendListView = findViewById(R.id.us_dividend_list_view);
        usDividendListView.setTitleTextSize(13);
        usDividendListView.setContentTextSize(13);
        refresh();

        // The click handler forwards the same quote under the "quote" extra to
        // F10DividendActivity.
        tabTitle.setData("分红派息", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10DividendActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
            }
        });
    }

    public void refresh() {
        // A fragment created without arguments has no quote and never requests data.
        if (quote == null) {
            return;
        }
        // One fixed request for page 1 of up to 10 items; this view does no paging.
        int count = 10;
        ApiSession.getHttpClient().getUSF10Dividend(quote.symbol, 1, count, new HostBoundRequest<USF10Dividend>(this) {
            @Override
            public void onResponse(USF10Dividend f10Dividend) {
                // A null or empty item list skips setData, so rows from an earlier refresh stay on
                // screen.
                if(f10Dividend.getItems() != null && f10Dividend.getItems().size() > 0){
                    usDividendListView.setData(convertCommonInfoViewData(f10Dividend.getItems()));
                }
            }

            @Override
            public void onError(SNBFClientException ex) {
            }
        });
    }

    /**
     * Turns records into display rows. With 10 records and isAll false, subList keeps indices 0 to
     * 4 and yields 5 rows; with isAll true, all 10 rows are built.
     */
    private CharSequence[][] convertCommonInfoViewData(List<USF10Dividend.ItemsBean> dividendItems) {
        if (isAll == false && dividendItems.size() > 5) {
            dividendItems = dividendItems.subList(0, 5);
        }
        CharSequence[][] items = new CharSequence[dividendItems.size()][];
        for (int y = 0; y < dividendItems.size(); y++) {
            USF10Dividend.ItemsBean itemsBean = dividendItems.get(y);
            // Each row array has four slots, but the loop fills only indices 0 to 2, so the fourth
            // cell stays null.
            CharSequence[] subItem = new CharSequence[4];
            for (int x = 0; x < 3; x++) {
                if (x == 0) {
                    // Missing text is shown as "--" rather than left blank.
                    subItem[x] = itemsBean.getExplain() == null ? "--" : itemsBean.getExplain();
                } else if (x == 1) {
                    // The dates are read as epoch milliseconds through new Date(long) and shown as
                    // yyyy-MM-dd; a null value becomes "--".
                    subItem[x] = null == itemsBean.getExright_date() ? "--" : DateUtil.format(new Date(itemsBean.getExright_date()), "yyyy-MM-dd");
                } else if (x == 2) {
                    subItem[x] = null == itemsBean.getDividend_date() ? "--" : DateUtil.format(new Date(itemsBean.getDividend_date()), "yyyy-MM-dd");
                }
            }
            items[y] = subItem;
        }
        return items;
    }

    /**
     * Colours text with the theme's level-1 text colour, resolved from the current context's theme
     * on each call.
     */
    private CharSequence getChar(String data) {
        return getChar(data, ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
    }

    private CharSequence getChar(String data, int color) {
        SpannableString spannableString = new SpannableString(data);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // The span covers the whole string from 0 to its length, so every character takes the
        // given colour.
        spannableString.setSpan(foregroundColorSpan, 0, data.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
