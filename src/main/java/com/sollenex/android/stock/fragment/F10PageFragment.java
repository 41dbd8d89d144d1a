/*
 * Shows one F10 tab as a list of data tables. The symbol and page number come from the fragment
 * arguments. onCreateView builds the list and its adapter, then asks the HTTP client for that
 * page, and a successful reply is handed to the adapter. isDataRequested turns true only once a
 * reply has been bound, so onPageVisible sends the request again after a failure, or while an
 * earlier one is still pending. A host can register a listener to hear when binding ends, and can
 * call fullHeight before or after the view exists.
 */
package com.sollenex.android.stock.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.widget.PageVisibleCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.F10TableAdapter;
import com.sollenex.android.stock.model.F10Page;
import com.sollenex.android.stock.model.F10Table;
import com.sollenex.android.trade.view.NormalFullHeightListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * F10各Tab公用fragment,用来展示具体数据, 同时也是入口
 */

public class F10PageFragment extends BaseFragment implements PageVisibleCallback {

    public static final String ARG_SYMBOL = "arg_symbol";  // 股票代码
    public static final String ARG_PAGE = "arg_page";  // 主标签页
    public static final int PAGE_COMPANY_INFO = 0; // 公司简介
    public static final int PAGE_INDUSTRY_INDEX = 1;   // 行业指标
    public static final int PAGE_FINANCIAL_DATA = 2;   // 财务数据
    public static final int PAGE_TRADE_DATA = 3;       // 交易数据
    public static final int PAGE_STOCK_INFO = 4;       // 股本信息
    public static final int PAGE_HOLDER_INFO = 5;      // 股东信息
    public static final int PAGE_BOUNS = 6;            // 分红转

    /**
     * Passed both to fetchF10Page and to the F10TableAdapter constructor, so one value selects the
     * server page and configures the adapter.
     */
    private int mPage; // ARG_PAGE, 即是表格类型
    private String mSymbol; // ARG_SYMBOL

    /**
     * Means a reply has been bound, not that a request was sent: it is reset in onCreateView and
     * set only in bindData.
     */
    private boolean isDataRequested = false; // 标记是否数据已加载完成

    private NormalFullHeightListView mListView;
    private F10TableAdapter mF10PageListAdapter;

    private View mContainerView; // Fragment root view

    /**
     * Stored apart from the list view so that a fullHeight call made before onCreateView still
     * applies when the list is built.
     */
    private boolean isFullHeight = false; // listview全部展开

    private OnF10RequestFinishListener onF10RequestFinishListener;

    public static F10PageFragment newInstance(String symbol, int page) {
        F10PageFragment fragment = new F10PageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SYMBOL, symbol);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Takes the same arguments as newInstance, but opens the fragment on its own in
     * SingleFragmentActivity, with stockName passed to createIntent.
     */
    public static void startWithSinglePage(Context context, String symbol, int page, String stockName) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SYMBOL, symbol);
        bundle.putInt(ARG_PAGE, page);
        Intent intent = SingleFragmentActivity.createIntent(context, F10PageFragment.class, bundle, stockName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; both factory methods supply a bundle.
        mSymbol = getArguments().getString(ARG_SYMBOL);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainerView = inflater.inflate(R.layout.fragment_f10_page, container, false);
        mListView = (NormalFullHeightListView) mContainerView.findViewById(R.id.f10_table_list);
        mListView.setFullHeight(isFullHeight);
        mF10PageListAdapter = new F10TableAdapter(getContext(), mPage);
        mListView.setAdapter(mF10PageListAdapter);
        // A rebuilt view gets a new, empty adapter, so the flag is cleared here; otherwise a
        // recreated view would skip the request and stay blank.
        isDataRequested = false;
        requestPageData();
        return mContainerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void requestPageData() {
        if (isDataRequested) {
            return;
        }
        // Called before getHttpClient for its side effect; the returned value is not used.
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchF10Page(mSymbol, mPage, new HostBoundRequest<F10Page>(this) {

            @Override
            public void onFailure(final SNBFClientException cause) {
                // The flag stays false here, so the next onPageVisible sends the request again.
                ToastUtil.showError(cause, true);
            }

            @Override
            public void onSuccess(F10Page result) {
                // Arrays.asList is fixed-size; copying it into an ArrayList gives bindData the
                // type it requires.
                ArrayList<F10Table> data = new ArrayList<>(Arrays.asList(result.getTables()));
                bindData(data);
            }
        });
    }


    private void bindData(final ArrayList<F10Table> data) {
        mF10PageListAdapter.setItems(data);
        // The flag is set only after the adapter holds the items, and the listener is notified
        // after that.
        isDataRequested = true;
        if (onF10RequestFinishListener != null) {
            onF10RequestFinishListener.onFinish();
        }
    }


    public void fullHeight() {
        this.isFullHeight = true;
        if (mListView != null) {
            mListView.setFullHeight(true);
        }
    }

    @Override
    public void onPageVisible() {
        // mContainerView is null until onCreateView, which requests on its own, so visibility
        // before the view exists is ignored.
        if (mContainerView != null) {
            requestPageData();
        }
    }

    public void setOnF10RequestFinishListener(OnF10RequestFinishListener onF10RequestFinishListener) {
        this.onF10RequestFinishListener = onF10RequestFinishListener;
    }

    public void onTabReselected() {
        // do nothing...
    }


    /**
     * Fired from bindData after each successful bind, never on failure.
     */
    public interface OnF10RequestFinishListener {
        void onFinish();
    }
}
