/*
 * Shows a stock's dividend history as a three-column list of year, plan text and ex-dividend date.
 * The quote and an "easy" flag travel in the arguments: onCreateView reads them, and onViewCreated
 * binds the views, sets the title's visibility from the flag and calls refreshData. refreshData
 * requests the dividend data by symbol and parses the "data" object with Gson. It converts the
 * items into rows for the list view. When the host is F10DividendActivity, its loading dialog is
 * shown for the request and dismissed on either outcome. In easy mode the title is hidden and the
 * list is capped at five rows.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.model.F10DividendBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.Date;
import java.util.List;

/**
 * 个股f10页：
 * F10分红融资 - 分红列表：年份、分红内容、除权日
 */
public class F10DividendChildFragment extends BaseFragment {
    private CommonInfoListView dividendInfoList;
    private TabTitleView dividendTitleView;
    StockQuote quote;
    /**
     * Compact mode: hides the title and keeps at most five rows. It stays false until the
     * arguments are read in onCreateView.
     */
    boolean easy = false;

    /**
     * Use this factory rather than the constructor, because the quote and flag live in the
     * arguments bundle, which the framework keeps when it re-creates the fragment.
     */
    public static F10DividendChildFragment getInstance(StockQuote quote, boolean easy) {
        F10DividendChildFragment f10DividendChildFragment = new F10DividendChildFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("easy", easy);
        f10DividendChildFragment.setArguments(bundle);
        return f10DividendChildFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires arguments set through getInstance. The quote itself may still be null, and
        // refreshData treats that as nothing to load.
        quote = getArguments().getParcelable("quote");
        easy = getArguments().getBoolean("easy", false);
        return inflater.inflate(R.layout.fragment_f10_dividend_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        dividendInfoList = (CommonInfoListView) findViewById(R.id.divident_list);
        dividendTitleView = view.findViewById(R.id.dividend_title);
        // 标题
        if (!easy) {
            dividendTitleView.setVisibility(View.VISIBLE);
            dividendTitleView.setData("分红", "", false, null);
        } else {
            dividendTitleView.setVisibility(View.GONE);
        }
        // Runs only after both views are bound, because the response callback writes into
        // dividendInfoList.
        refreshData();

    }

    /**
     * 刷新  股息信息
     */
    public void refreshData() {
        if (quote == null) {
            return;
        }

        // The loading dialog exists only when the host is F10DividendActivity. In any other host
        // the request runs without one.
        if (getContext() instanceof F10DividendActivity) {
            ((F10DividendActivity) getContext()).showRequestingDialog();
        }

        ApiSession.getHttpClient().getF10Dividend(quote.symbol, new HostBoundRequest<JsonObject>(this) {
            // On failure only the dialog is dismissed, so the list keeps whatever rows it already
            // had.
            @Override
            public void onErrorResponse(SNBFClientException e) {
                // 停止 加载中dialog
                if (F10DividendChildFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) F10DividendChildFragment.this.getContext()).dismissLoadingDialog();
                }
            }


            @Override
            public void onResponse(JsonObject result) {
                // 停止 加载中dialog
                if (F10DividendChildFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) F10DividendChildFragment.this.getContext()).dismissLoadingDialog();
                }
                // A null body leaves the list unchanged. The dialog has already been dismissed
                // above, so it never stays up.
                if (result == null) {
                    return;
                }
                // The dividend payload sits under the "data" key of the response object.
                JsonObject data = result.getAsJsonObject("data");
                F10DividendBean f10ResultDividendBean = GsonUtil.getGson().fromJson(data, F10DividendBean.class);
                if (f10ResultDividendBean != null) {
                    // A missing or empty item list does not clear the view, so earlier rows stay
                    // on screen.
                    if (f10ResultDividendBean.dividendItemList != null && f10ResultDividendBean.dividendItemList.size() > 0) {
                        dividendInfoList.setData(convertCommonInfoViewData(f10ResultDividendBean.dividendItemList));
                    }
                }
            }
        });
    }

    /**
     * Colours the text with the theme's level-1 text colour, resolved from the current context's
     * theme.
     */
    private CharSequence getChar(String txt) {
        return getChar(txt, ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme()));
    }

    private CharSequence getChar(String txt, int color) {
        SpannableString linkText = new SpannableString(txt);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // The span covers the whole string, from index 0 to its length, in one colour.
        linkText.setSpan(span, 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return linkText;
    }

    /**
     * Builds one row of exactly three cells per item, in the column order year, plan text, date.
     */
    private CharSequence[][] convertCommonInfoViewData(List<F10DividendBean.DividendItemBean> commonInfoItems) {
        int size = 3;
        // In easy mode the row count is capped at five: 8 items give 5 rows and 3 items give 3.
        // Otherwise 8 items give 8 rows.
        int length = easy ? (commonInfoItems.size() > 5 ? 5 : commonInfoItems.size()) : commonInfoItems.size();
        CharSequence[][] data = new CharSequence[length][];
        for (int i = 0; i < length; i++) {
            F10DividendBean.DividendItemBean DividendItemBean = commonInfoItems.get(i);
            CharSequence[] itemData = new CharSequence[size];
            for (int j = 0; j < size; j++) {
                if (j == 0) {
                    // A missing year becomes a plain "--" with no colour span. The date column, by
                    // contrast, is always coloured.
                    itemData[j] = DividendItemBean.dividend_year == null ? "--" : getChar(DividendItemBean.dividend_year);
                } else if (j == 1) {
                    itemData[j] = DividendItemBean.plan_explain == null ? "--" : getChar(DividendItemBean.plan_explain);
                } else if (j == 2) {
                    // "- -" is shown when the item has neither a cancellation nor an ex-dividend
                    // date.
                    String date = "- -";
                    // A cancellation takes precedence: if both fields are set, the cell reads 取消分红
                    // and the ex-dividend date is ignored.
                    if (DividendItemBean.cancle_dividend_date != null) {
                        date = "取消分红";
                    } else if (DividendItemBean.ashare_ex_dividend_date != null) {
                        // The ex-dividend value is passed to new Date, so it is read as
                        // milliseconds since the epoch and printed as yyyy-MM-dd.
                        date = DateUtil.format(new Date(DividendItemBean.ashare_ex_dividend_date), "yyyy-MM-dd");
                    }
                    itemData[j] = getChar(date);
                }
            }
            data[i] = itemData;
        }
        return data;
    }
}
