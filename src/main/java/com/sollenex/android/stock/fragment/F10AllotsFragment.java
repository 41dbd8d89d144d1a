/*
 * Fetches dividend data for the quote's symbol and shows its rights-issue records as a four-column
 * list. onCreateView reads the quote and easy flag from the arguments, onViewCreated binds the
 * views and sends the request, and refresh() sends it again. Easy mode hides the title and caps
 * the list at five rows; otherwise the title is shown and up to ten rows appear. The loading
 * dialog is shown only for an F10DividendActivity host and dismissed for that host or an
 * F10CompanyHoldActivity host.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.F10CompanyHoldActivity;
import com.sollenex.android.stock.F10DividendActivity;
import com.sollenex.android.stock.model.F10DividendBean;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.android.stock.view.TabTitleView;

import java.util.Date;
import java.util.List;

/**
 * f10配股fragment
 */
public class F10AllotsFragment extends BaseFragment {

    private CommonInfoListView allotsInfoListView;
    private TabTitleView allotsTitleView;
    private StockQuote quote;

    /**
     * When true, the list shows at most 5 rows and no title.
     */
    boolean easy = false;

    public static F10AllotsFragment getInstance(StockQuote quote, boolean easy) {
        F10AllotsFragment fragment = new F10AllotsFragment();
        Bundle b = new Bundle();
        b.putParcelable("quote", quote);
        b.putBoolean("easy", easy);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before the view is inflated, so quote is ready for the request in
        // onViewCreated.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            easy = getArguments().getBoolean("easy", false);
        }
        View view = inflater.inflate(R.layout.fragment_f10_allots_child, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding comes before the request so the list view exists when data arrives.
        initView(view);
        requestAllotsData();
    }

    private void initView(View view) {
        allotsInfoListView = (CommonInfoListView) view.findViewById(R.id.allots_list);
        allotsTitleView = (TabTitleView) view.findViewById(R.id.allots_title);
    }

    @Override
    public void onResume() {
        // The title is re-applied on each resume, based on easy.
        super.onResume();
        setTableTitleVisibility();
    }

    private void setTableTitleVisibility() {
        if (!easy) {
            allotsTitleView.setVisibility(View.VISIBLE);
            allotsTitleView.setData("配股", "", false, null);
        } else {
            allotsTitleView.setVisibility(View.GONE);
        }
    }

    private void requestAllotsData() {
        // With no quote there is nothing to request, and the list stays empty.
        if (quote == null) {
            return;
        }
        // Only this host type gets a dialog at the start of the request.
        if (getContext() instanceof F10DividendActivity) {
            ((F10DividendActivity) getContext()).showRequestingDialog();
        }
        ApiSession.getHttpClient().fetchDividendData(quote.symbol, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException error) {
                // On failure the error is printed, the dialog is dismissed and the list is left
                // unchanged.
                error.printStackTrace();
                //隐藏加载弹窗
                if (F10AllotsFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity) F10AllotsFragment.this.getContext()).dismissLoadingDialog();
                } else if (F10AllotsFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) F10AllotsFragment.this.getContext()).dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(JsonObject result) {
                //隐藏加载弹窗
                if (F10AllotsFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity) F10AllotsFragment.this.getContext()).dismissLoadingDialog();
                } else if (F10AllotsFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) F10AllotsFragment.this.getContext()).dismissLoadingDialog();
                }
                // The dialog is dismissed before this check, so a null result still clears it.
                if (result == null)
                    return;
                JsonObject data = result.getAsJsonObject("data");
                // Only the "data" object is parsed into F10DividendBean.
                F10DividendBean bean = GsonUtil.getGson().fromJson(data, F10DividendBean.class);
                // With no rights-issue items the earlier rows stay visible.
                if (bean == null || bean.allotItemList == null || bean.allotItemList.size() <= 0) {
                    return;
                }
                allotsInfoListView.setData(convertCommonInfoViewData(bean.allotItemList));
            }
        });
    }

    /**
     * 将相应的bean数据放入相应的控件中
     */
    private CharSequence[][] convertCommonInfoViewData(List<F10DividendBean.AllotItemBean> allotItemList) {
        // Limits the rows to 5 in easy mode and 10 otherwise. For example, 7 items give 5 or 7
        // rows, and 2 items give 2 rows either way.
        int dataNumber;
        if (easy) {
            dataNumber = allotItemList.size() > 5 ? 5 : allotItemList.size();
        } else {
            dataNumber = allotItemList.size() > 10 ? 10 : allotItemList.size();
        }
        CharSequence[][] allotInfoList = new CharSequence[dataNumber][];
        for (int i = 0; i < dataNumber; i++) {
            F10DividendBean.AllotItemBean bean = allotItemList.get(i);
            // The columns are specification date (yyyy-MM-dd), actual rights shares via formatWan,
            // price per share to two decimals, and total amount raised via formatWan; a null field
            // becomes "--".
            CharSequence[] tempInfo = new CharSequence[4];
            for (int j = 0; j < tempInfo.length; j++) {
                if (j == 0) {
                    tempInfo[j] = bean.allot_specification_ad == null ? "--" : DateUtil.formatDate(new Date(bean.allot_specification_ad.longValue()), "yyyy-MM-dd");
                } else if (j == 1) {
                    tempInfo[j] = bean.actual_allot_num == null ? "--" : NumberFormatter.formatWan(bean.actual_allot_num);
                } else if (j == 2) {
                    tempInfo[j] = bean.allot_price_ps == null ? "--" : NumberFormatter.formatFixed(bean.allot_price_ps.doubleValue(), 2);
                } else if (j == 3) {
                    tempInfo[j] = bean.actua_rc_total_amt == null ? "--" : NumberFormatter.formatWan(bean.actua_rc_total_amt);
                }
            }
            allotInfoList[i] = tempInfo;
        }
        return allotInfoList;
    }

    /**
     * 用于外部刷新
     */
    public void refresh() {
        // Lets a host re-run the fetch, which rebuilds the list from the new response.
        requestAllotsData();
    }
}
