/*
 * Fetches dividend data for the quote's symbol and shows its additional-issue records as a
 * four-column list. Arguments are read in onCreateView, views are bound and the request is sent in
 * onViewCreated, and refresh() sends the same request again. In easy mode the list shows at most
 * five rows and the title is hidden; otherwise it shows up to ten rows under a visible title. A
 * loading dialog is shown only when the host is F10DividendActivity. It is dismissed when the host
 * is F10CompanyHoldActivity or F10DividendActivity.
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
 * f10增发fragment
 */
public class F10AddtionsFragment extends BaseFragment {

    private CommonInfoListView addtionsInfoListView;
    private TabTitleView addtionsTitleView;
    private StockQuote quote;

    /**
     * Compact mode: caps the list at 5 rows and hides the title.
     */
    boolean easy = false;

    public static F10AddtionsFragment getInstance(StockQuote quote, boolean easy) {
        F10AddtionsFragment fragment = new F10AddtionsFragment();
        Bundle b = new Bundle();
        b.putParcelable("quote", quote);
        b.putBoolean("easy", easy);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here so quote is already set when onViewCreated sends the request.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            easy = getArguments().getBoolean("easy", false);
        }
        View view = inflater.inflate(R.layout.fragment_f10_addtions_child, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views are bound before the request so that addtionsInfoListView exists when the callback
        // fills it.
        initView(view);
        requestAddtionsData();
    }

    private void initView(View view) {
        addtionsInfoListView = (CommonInfoListView) view.findViewById(R.id.addtions_list);
        addtionsTitleView = (TabTitleView) view.findViewById(R.id.addtions_title);
    }

    private void requestAddtionsData() {
        // Without a quote there is no symbol to request, so the list stays empty.
        if (quote == null) {
            return;
        }
        if (getContext() instanceof F10DividendActivity) {
            ((F10DividendActivity) getContext()).showRequestingDialog();
        }
        // The callback is bound to this fragment through HostBoundRequest.
        ApiSession.getHttpClient().fetchDividendData(quote.symbol, new HostBoundRequest<JsonObject>(this) {
            @Override
            public void onFailure(SNBFClientException error) {
                // On failure the error is printed and the dialog is dismissed; the list keeps
                // whatever it showed before.
                error.printStackTrace();
                //隐藏加载弹窗
                if (F10AddtionsFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity) F10AddtionsFragment.this.getContext()).dismissLoadingDialog();
                } else if (F10AddtionsFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) F10AddtionsFragment.this.getContext()).dismissLoadingDialog();
                }
            }

            @Override
            public void onSuccess(JsonObject result) {
                //隐藏加载弹窗
                if (F10AddtionsFragment.this.getContext() instanceof F10CompanyHoldActivity) {
                    ((F10CompanyHoldActivity) F10AddtionsFragment.this.getContext()).dismissLoadingDialog();
                } else if (F10AddtionsFragment.this.getContext() instanceof F10DividendActivity) {
                    ((F10DividendActivity) F10AddtionsFragment.this.getContext()).dismissLoadingDialog();
                }
                // The dialog has already been dismissed above, so returning early leaves no
                // spinner behind.
                if (result == null)
                    return;
                // Parses only the "data" object of the response into F10DividendBean.
                JsonObject data = result.getAsJsonObject("data");
                F10DividendBean bean = GsonUtil.getGson().fromJson(data, F10DividendBean.class);
                // A response with no addition items leaves the previously shown rows in place.
                if (bean == null || bean.addtionItemList == null || bean.addtionItemList.size() <= 0) {
                    return;
                }
                addtionsInfoListView.setData(convertCommonInfoViewData(bean.addtionItemList));
            }
        });
    }

    @Override
    public void onResume() {
        // The title is applied on every resume, so the visibility always follows the easy flag.
        super.onResume();
        setTableTitleVisibility();
    }

    private void setTableTitleVisibility() {
        if (!easy) {
            addtionsTitleView.setVisibility(View.VISIBLE);
            addtionsTitleView.setData("增发", "", false, null);
        } else {
            addtionsTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 将相应的bean数据放入相应的控件中
     */
    private CharSequence[][] convertCommonInfoViewData(List<F10DividendBean.AddtionItemBean> addtionItemList) {
        // Caps the row count. For example, 12 items give 10 rows normally or 5 in easy mode, while
        // 3 items give 3 rows either way.
        int dataNumber;
        if (easy) {
            dataNumber = addtionItemList.size() > 5 ? 5 : addtionItemList.size();
        } else {
            dataNumber = addtionItemList.size() > 10 ? 10 : addtionItemList.size();
        }
        CharSequence[][] addtionInfoList = new CharSequence[dataNumber][];
        for (int i = 0; i < dataNumber; i++) {
            F10DividendBean.AddtionItemBean bean = addtionItemList.get(i);
            // The four columns are listing date (yyyy-MM-dd), actual issue volume via formatWan,
            // issue price to two decimals, and net amount raised via formatWan; any null field
            // shows "--".
            CharSequence[] tempInfo = new CharSequence[4];
            for (int j = 0; j < tempInfo.length; j++) {
                if (j == 0) {
                    tempInfo[j] = bean.listing_ad == null ? "--" : DateUtil.formatDate(new Date(bean.listing_ad.longValue()), "yyyy-MM-dd");
                } else if (j == 1) {
                    tempInfo[j] = bean.actual_issue_vol == null ? "--" : NumberFormatter.formatWan(bean.actual_issue_vol);
                } else if (j == 2) {
                    tempInfo[j] = bean.actual_issue_price == null ? "--" : NumberFormatter.formatFixed(bean.actual_issue_price.doubleValue(), 2);
                } else if (j == 3) {
                    tempInfo[j] = bean.actual_rc_net_amt == null ? "--" : NumberFormatter.formatWan(bean.actual_rc_net_amt);
                }
            }
            addtionInfoList[i] = tempInfo;
        }
        return addtionInfoList;
    }

    /**
     * 用于外部刷新
     */
    public void refresh() {
        // Repeats the whole fetch, including the dialog, the parsing and a full replacement of the
        // list.
        requestAddtionsData();
    }
}
