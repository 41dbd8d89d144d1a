/*
 * Shows the institutional holders of a US stock: holder name, shares held, share of total, and
 * change ratio colored by its sign. quote and isAll come from the arguments in onCreateView, and
 * onViewCreated finds both views before refresh, whose callback uses them. The header is always
 * visible, but its text is set only when a non-empty reply arrives. The table is cut to five rows
 * unless isAll is true.
 */
package com.sollenex.android.stock.fragment;

import android.content.res.Resources;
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
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.USF10CompanyHoldDetail;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.android.stockchart.util.ChartColorUtil;

import java.util.List;

public class F10USCompanyHoldFragment extends BaseFragment {
    private StockQuote quote;
    private boolean isAll;
    private CommonInfoListView companyHoldListView;
    /**
     * Kept as a field because the success callback sets its text, with result.getEd() as the
     * second argument.
     */
    private TabTitleView tabTitleView;

    public static F10USCompanyHoldFragment getInstance(StockQuote quote, boolean isAll) {
        F10USCompanyHoldFragment usCompanyHoldFragment = new F10USCompanyHoldFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        usCompanyHoldFragment.setArguments(bundle);
        return usCompanyHoldFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            quote = bundle.getParcelable("quote");
            isAll = bundle.getBoolean("isAll");
        }
        return inflater.inflate(R.layout.fragment_f10_us_company_hold, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tabTitleView = (TabTitleView) findViewById(R.id.us_company_hold_tab_title);
        companyHoldListView = (CommonInfoListView) findViewById(R.id.us_company_hold_list_view);
        companyHoldListView.setContentTextSize(13);
        companyHoldListView.setTitleTextSize(13);
        refresh();
    }

    public void refresh() {
        if (quote == null) {
            return;
        }
        ApiSession.getHttpClient().fetchCompanyHolders(quote.symbol, new HostBoundRequest<USF10CompanyHoldDetail>(this) {
            @Override
            public void onSuccess(USF10CompanyHoldDetail result) {
                if (result.getItems() != null && result.getItems().size() > 0) {
                    // Set only when items exist, so an empty or failed reply leaves the header as
                    // laid out.
                    tabTitleView.setData("机构持仓明细", result.getEd(), false, null);
                    companyHoldListView.setData(convertCommonInfoViewData(result.getItems()));
                }
            }

            @Override
            public void onFailure(SNBFClientException cause) {

            }
        });
    }

    private CharSequence[][] convertCommonInfoViewData(List<USF10CompanyHoldDetail.ItemsBean> items) {
        // Same five-row cap as the executives list; subList views the response list.
        if (!isAll && items.size() > 5) {
            items = items.subList(0, 5);
        }
        CharSequence[][] mObjects2 = new CharSequence[items.size()][];
        for (int j = 0; j < items.size(); j++) {
            USF10CompanyHoldDetail.ItemsBean usShareholder = items.get(j);
            CharSequence[] mObjectsFirstRow = new CharSequence[4];
            int i = 0;
            for (i = 0; i < 4; i++) {
                if (i == 0) {
                    mObjectsFirstRow[i] = usShareholder.getOrg_holder() == null ? "--" : usShareholder.getOrg_holder();
                } else if (i == 1) {
                    // Held shares go through formatMoneyNullable; null shows "--".
                    mObjectsFirstRow[i] = usShareholder.getHeld_num() == null ? "--" : NumberFormatter.formatMoneyNullable(usShareholder.getHeld_num());
                } else if (i == 2) {
                    // Formatted to 2 decimals by formatPercentZeroAsDefault.
                    mObjectsFirstRow[i] = usShareholder.getTo_total_shares_ratio() == null ? "--" : NumberFormatter.formatPercentZeroAsDefault(usShareholder.getTo_total_shares_ratio().doubleValue(), 2);
                } else if (i == 3) {
                    // Signed percent with 2 decimals, colored by ChartColorUtil.getColorForChange
                    // on the same value; a new ChartColorUtil is built for each row.
                    mObjectsFirstRow[i] = usShareholder.getChg_ratio() == null ? "--" : getChar(NumberFormatter.formatSignedPercentZero(usShareholder.getChg_ratio().doubleValue(), 2)
                            , new ChartColorUtil(getContext()).getColorForChange(usShareholder.getChg_ratio().doubleValue()));
                }
            }
            mObjects2[j] = mObjectsFirstRow;
        }
        return mObjects2;
    }

    /**
     * Colors the text with the theme's attr_text_level1_color, resolved through ResourceUtils.
     */
    private CharSequence getChar(String text) {
        Resources.Theme theme = getContext().getTheme();
        return getChar(text, ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, theme));
    }

    private CharSequence getChar(String text, int color) {
        SpannableString result = new SpannableString(text);
        // The span covers the whole text; EXCLUSIVE_EXCLUSIVE keeps text inserted at either end
        // from taking the color.
        result.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
