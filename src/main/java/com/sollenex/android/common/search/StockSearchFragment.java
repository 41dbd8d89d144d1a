/*
 * Shows stock search results in a paged list and decides what tapping a row does. updateKeyword
 * resets paging and asks the presenter for page 1; the presenter answers through renderResult or
 * renderHistory; load-more asks for mPage with append set, and renderResult advances mPage only
 * after a full page. Tapping a row does one of three things: in quick-follow mode it returns the
 * symbol and closes; in adapter type 0 it opens the stock page; in type 1 it saves history and
 * returns the stock as the activity result. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, keeps each row's follow state in step with follow changes made
 * elsewhere.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.TrackingCodes;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.search.contract.StockSearchContract;
import com.sollenex.android.common.search.presenter.StockSearchPresenterImpl;
import com.sollenex.android.stock.adapter.StockSearchAdapter;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.trade.view.LoadingMoreListView;

import java.util.ArrayList;

public class StockSearchFragment extends SearchItemBaseFragment<StockSearchContract.StockSearchPresenter> implements StockSearchContract.StockSearchView {
    /**
     * Result extra that carries the chosen symbol back to the caller when quick-follow mode closes
     * the screen.
     */
    public static final String EXTRA_QUICK_FOLLOW_STOCK_CODE = "extra_quick_follow_stock_code";

    private static final String TAG = StockSearchFragment.class.getSimpleName();
    /**
     * Page size for every request; a response with at least this many rows is taken to mean more
     * pages may exist.
     */
    public static final int PER_REQUEST_COUNT = 15;
    public static final int START_PAGE = 1;

    private LoadingMoreListView mListView;
    private StockSearchAdapter mAdapter;
    private View mView;
    /**
     * Next page to request. updateKeyword resets it, and only renderResult increments it, after a
     * full page.
     */
    private int mPage = START_PAGE;
    private boolean mIsAllActionAsFollow = false; // 仅有一个Action：处理自选

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated earlier, so initViews, and with it the adapter and listeners,
        // is set up once per fragment instance.
        if (mView != null) {
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(mView);
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyword is read here because onCreate runs before onCreateView, so initViews can
        // already highlight it.
        Bundle bundle = getArguments();
        Logger2.debug(TAG, "onCreate bundle = " + bundle);
        if (bundle != null) {
            mKeyword = bundle.getString("extra_keyword");
        }
        Logger2.debug(TAG, "onCreate mKeyword = " + mKeyword);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.action.followStock");
        // Stays registered for the fragment's whole lifetime, until onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStockFocusStateChangeReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStockFocusStateChangeReceiver);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        mListView = (LoadingMoreListView) v.findViewById(R.id.lv_list_view);
        mListView.setDividerHeight(0);
        mAdapter = new StockSearchAdapter(getActivity());
        mAdapter.setHighlight(true, mKeyword);
        // Follow buttons appear only in adapter type 0, which opens the stock page.
        mAdapter.setShowFollowButton(mAdapterType == 0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = (Stock) mAdapter.getItem(position);
                // Quick-follow mode takes priority over the adapter type: it toggles follow on the
                // row, then closes with its symbol.
                if (mIsAllActionAsFollow && stock != null) {
                    mAdapter.toggleFollow(stock, null, false);
                    quickFollowAndClose(stock.getSymbol());
                } else if (mAdapterType == 0) {
                    // The stock page intent is built from both name and symbol, so rows missing
                    // either are ignored.
                    if (stock == null || TextUtils.isEmpty(stock.getSymbol()) || TextUtils.isEmpty(stock.getName())) {
                        return;
                    }
                    Intent intent = StockIntents.createStockIntent(getContext(), new Stock(stock.getName(), stock.getSymbol()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("extra_trace_source", stock.getTraceSource());
                    intent.putExtra("extra_come_from_type", TrackingCodes.getFallbackPageCode());
                    startActivity(intent);
                    if (mListener != null) {
                        mListener.onEventReceived(1, 1, stock.getSymbol());
                    }
                } else if (mAdapterType == 1) {
                    // Selection mode: record the stock in history, then hand it back through the
                    // activity result. Rows without a stock are ignored.
                    if (stock == null) {
                        return;
                    }
                    mPresenter.saveHistory(stock);

                    Bundle data = new Bundle();
                    data.putParcelable("extra_stock", stock);
                    Intent intent = new Intent();
                    intent.putExtras(data);
                    if (getActivity() != null) {
                        // Passes the host activity's flag through to the result, so the caller
                        // gets back what it sent.
                        intent.putExtra("extra_has_input_first_char", getActivity().getIntent().getBooleanExtra("extra_has_input_first_char", false));
                    }
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        mListView.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView lv) {
                Logger2.debug(TAG, "onLoadMore mKeyword = " + mKeyword + " mPage = " + mPage);
                // mPage already points at the next page, because renderResult incremented it after
                // the last full page.
                mPresenter.search(mKeyword, mPage, PER_REQUEST_COUNT, true);
            }
        });

        hideImOnScroll(mListView);
    }

    @Override
    public StockSearchContract.StockSearchPresenter createPresenter() {
        return new StockSearchPresenterImpl(this, mKeyword);
    }

    @Override
    public void updateKeyword(String keyword) {
        // Until the views and presenter exist, the new keyword is dropped, not stored.
        if (mListView == null || mAdapter == null || mPresenter == null) {
            return;
        }
        mListView.setSelection(0); // scroll to listView's head
        mKeyword = keyword;
        mPage = START_PAGE;

        mAdapter.setHighlight(true, mKeyword);

        // A previous result may have ended load-more, so it is turned back on for the new keyword.
        mListView.enableLoadMore();
        mPresenter.search(keyword, mPage, PER_REQUEST_COUNT, false);
    }

    @Override
    public void renderResult(String keyword, ArrayList<Stock> stocks, boolean appendItems) {
        // Drops late responses for an older keyword; when mKeyword is null, every response is
        // accepted.
        if (mKeyword != null && !mKeyword.equals(keyword)) {
            return;
        }
        // 非分页加载
        if (!appendItems) {
            // A fresh search clears the old rows and turns auto-load off until the result shows
            // whether more pages follow.
            mAdapter.getItems().clear();
            mAdapter.notifyDataSetChanged();
            mListView.setAutoLoadMore(false);
            if (mListener != null) {
                mListener.onStateChanged(true);
            }
        }

        // Taken for a non-empty result or for any appended page, even an empty one, so an empty
        // next page ends paging without showing the empty layout. Example: the first search
        // returns 15 rows, so mPage goes from 1 to 2 and auto-load turns on; the next page returns
        // 7 rows, so load-more ends and mPage stays 2.
        if (stocks != null && stocks.size() != 0 || appendItems) {
            if (stocks != null && stocks.size() >= PER_REQUEST_COUNT) {
                mPage += 1;
                mListView.setAutoLoadMore(true);
                mListView.finishLoading();
            } else {
                mListView.finishLoading();
                mListView.setAutoLoadMore(false);
                mListView.setLoadMoreEnd("");
            }

            if (stocks != null) {
                mAdapter.appendItems(stocks);
            }
            return;
        }

        // 搜索无结果
        mEmptyLayout.setVisibility(View.VISIBLE);
        mListView.setEmptyView(mEmptyLayout);
    }

    @Override
    public void renderHistory(ArrayList<Stock> stocks) {
        // History is not paged, so load-more is ended along with clearing the list.
        mAdapter.getItems().clear();
        mAdapter.notifyDataSetChanged();
        mListView.setAutoLoadMore(false);
        mListView.finishLoading();
        mListView.setLoadMoreEnd("");

        // 历史记录页面不显示空布局
        if (mIsAllActionAsFollow || stocks == null || stocks.size() == 0) {
            mEmptyLayout.setVisibility(View.INVISIBLE);
            mListView.setEmptyView(null);
            return;
        }

        // Quick-follow mode never shows history, even when entries exist.
        mAdapter.appendItems(stocks);
        mListView.setSelection(0);
    }

    private BroadcastReceiver mStockFocusStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug(TAG, "mFollowStatusUpdateReceiver onReceive intent = " + intent);
            // Broadcasts without a symbol are ignored, and a missing followed flag counts as
            // unfollowed.
            String code = intent.getStringExtra("extra_symbol");
            boolean focus = intent.getBooleanExtra("extra_followed", false);
            if (code == null) {
                return;
            }
            // In quick-follow mode, a follow made elsewhere also closes the screen with that
            // symbol; the row update below still runs.
            if (mIsAllActionAsFollow && focus) {
                quickFollowAndClose(code);
            }

            Logger2.debug(TAG, "code = " + code + " focus = " + focus);
            if (mAdapter == null) {
                return;
            }
            // Only the first row with a matching symbol is updated.
            for (int i = 0; i < mAdapter.getItems().size(); i++) {
                if (code.equals(mAdapter.getItems().get(i).getSymbol())) {
                    mAdapter.getItems().get(i).setHasExist(focus);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The flag is read at click time and when a broadcast arrives, so a change applies to the next
     * event.
     */
    public void setActionAsFollow(boolean enable) {
        mIsAllActionAsFollow = enable;
    }

    private void quickFollowAndClose(String code) {
        Intent data = new Intent();
        data.putExtra(EXTRA_QUICK_FOLLOW_STOCK_CODE, code);
        // The host must be a BaseActivity for the fade-out finish.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setResult(Activity.RESULT_OK, data);
        activity.finishWithAnim(R.anim.default_fade_in, R.anim.default_fade_out);
    }
}
