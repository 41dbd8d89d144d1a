/*
 * Fetches a Hong Kong stock's dividend records and shows each as a row of text cells in a
 * CommonInfoListView. A new instance gets its quote and mode from getInstance, onCreateView copies
 * them into fields, and onViewCreated sets up the views and calls refresh. In summary mode the
 * list is capped at five rows and a visible title opens F10DividendActivity for the same quote. In
 * full mode the title is hidden and a larger page is requested.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.model.HKF10Dividend;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.Date;
import java.util.List;

/**
 * 港股分红派息fragment
 */

public class F10HKDividendFragment extends BaseFragment {

    /**
     * Stays null when the fragment has no arguments, in which case refresh sends no request.
     */
    private StockQuote quote;
    /**
     * False selects summary mode: the title is shown, 5 records are requested and at most 5 rows
     * are kept. True hides the title and requests 50.
     */
    private boolean isAll;
    private CommonInfoListView hkDividendListView;

    /**
     * The keys "quote" and "isAll" must match the ones read back in onCreateView. Arguments are
     * used so the values survive when the system recreates the fragment.
     */
    public static F10HKDividendFragment getInstance(StockQuote quote, boolean isAll) {
        F10HKDividendFragment fragment = new F10HKDividendFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        args.putBoolean("isAll", isAll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are filled here, before onViewCreated runs, so refresh already sees the quote and
        // the mode.
        if (getArguments() != null) {
            quote = (StockQuote) getArguments().getParcelable("quote");
            isAll = getArguments().getBoolean("isAll");
        }
        View view = inflater.inflate(R.layout.fragment_f10_hk_dividend, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TabTitleView titleView = (TabTitleView) findViewById(R.id.hk_dividend_tab_title);
        titleView.setVisibility(isAll ? View.GONE : View.VISIBLE);
        hkDividendListView = (CommonInfoListView) findViewById(R.id.hk_dividend_list_view);
        hkDividendListView.setTitleTextSize(13);
        hkDividendListView.setContentTextSize(13);
        // Must run after hkDividendListView is assigned, because the response callback writes into
        // it.
        refresh();

        titleView.setData("分红派息", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), F10DividendActivity.class);
                intent.putExtra("quote", quote);
                startActivity(intent);
            }
        });

    }

    public void refresh() {
        // Without a quote there is nothing to ask for, so the list keeps its initial content.
        if (null == quote) {
            return;
        }

        // The summary's 5 lines up with the five-row cap applied in convertCommonInfoViewData; the
        // full view asks for a page of 50, as F10HKDividendAddMoreFragment does.
        ApiSession.getHttpClient().fetchHKF10Dividend(quote.symbol, 1, isAll ? 50 : 5, new HostBoundRequest<HKF10Dividend>(this) {

            @Override
            public void onResponse(HKF10Dividend hkf10Dividend) {
                // A null or empty bonus list leaves the list view untouched, so rows shown earlier
                // stay on screen.
                if (null != hkf10Dividend.getBonus() && hkf10Dividend.getBonus().size() > 0) {
                    hkDividendListView.setData(convertCommonInfoViewData(hkf10Dividend.getBonus()));
                }
            }

            @Override
            public void onError(SNBFClientException e) {

            }
        });

    }

    /**
     * Builds one CharSequence array per record. With 8 records in summary mode, only the first 5
     * become rows. In full mode all 8 do.
     */
    private CharSequence[][] convertCommonInfoViewData(List<HKF10Dividend.BonusBean> data) {
        if (!isAll && data.size() > 5) {
            data = data.subList(0, 5);
        }
        CharSequence[][] array = new CharSequence[data.size()][];
        for (int i = 0; i < data.size(); i++) {
            HKF10Dividend.BonusBean stock = data.get(i);
            // The inner loop stops one short of the array length, so cells 0 to 2 are filled and
            // cell 3 stays null.
            CharSequence[] items = new CharSequence[4];
            for (int j = 0; j < items.length - 1; j++) {
                if (j == 0) {
                    items[j] = stock.getDivdstep() == null ? "--" : stock.getDivdstep();
                } else if (j == 1) {
                    // Each date field is turned into a Date and formatted as yyyy-MM-dd. A null
                    // value becomes "--", as for the first cell.
                    items[j] = stock.getDertsdiv() == null ? "--" : DateUtil.format(new Date(stock.getDertsdiv()), "yyyy-MM-dd");
                } else if (j == 2) {
                    items[j] = stock.getDatedivpy() == null ? "--" : DateUtil.format(new Date(stock.getDatedivpy()), "yyyy-MM-dd");
                }
            }
            array[i] = items;
        }
        return array;
    }

    /**
     * Colors the text with the current theme's level-1 text color, which is resolved each time
     * this is called.
     */
    private CharSequence getChar(String originChar) {
        int color = ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        return getChar(originChar, color);
    }

    private CharSequence getChar(String originChar, int color) {
        SpannableString spannableString = new SpannableString(originChar);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // The span covers the whole string. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge from taking the color.
        spannableString.setSpan(span, 0, originChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
