/*
 * Shows a paged list of bank transfer records for one trade account and bank, with
 * pull-to-refresh, load-more and a sticky date header for the first visible record. newInstance
 * puts the account and bank into the arguments, onCreate reads them back, and onViewCreated builds
 * the ListController in ensureUi and starts loading. The controller gets its requests from
 * onPullToRefresh and onLoadMore, both of which go through requestData with a page size of 20. It
 * then hands results to onRequestDataComplete, which shows errors and adds a no-more-records
 * footer when a page comes back short.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.BrokerAuthHelper;
import com.sollenex.android.trade.adapter.TransferRecordAdapter;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TransferRecord;

import java.util.ArrayList;

public class TransferRecordsFragment extends BaseFragment implements ListController.ListCallback<TransferRecord> {

    private static final String ARG_TRADE_ACCOUNT = "arg_trade_account";
    private static final String ARG_BANK_INFO = "arg_bank_info";

    private TextView noMoreDataTipTv;
    private TradeAccount mTradeAccount;
    private BankInfo mBanKInfo;
    private TransferRecordAdapter listAdapter;
    private ListController<TransferRecord> mSBListView;
    private View stickySectionTitleView;
    /**
     * Keeps the sticky section title in step with the scroll position: its visibility, its
     * vertical push-up offset and its date text.
     */
    private AbsListView.OnScrollListener OnUpdateSectionScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ListView listView = mSBListView.getListView();
            int headerViewsCount = listView.getHeaderViewsCount();
            // The sticky title shows only once the first visible position is past the header
            // views. It is set INVISIBLE rather than GONE, so it keeps the height that the push-up
            // step below measures.
            if (firstVisibleItem >= headerViewsCount && stickySectionTitleView.getVisibility() != View.VISIBLE) {
                stickySectionTitleView.setVisibility(View.VISIBLE);
            } else if (firstVisibleItem < headerViewsCount && stickySectionTitleView.getVisibility() == View.VISIBLE) {
                stickySectionTitleView.setVisibility(View.INVISIBLE);
            }

            // Child 1 is the row just below the first visible one. If that row shows its own
            // section title and its top is above the sticky view's bottom, the sticky view is
            // pushed up by the overlap. Example: a 40 px sticky view and a row top at 25 give a
            // delta of 15 and setY(-15). A row top of 40 or more gives setY(0).
            if (listView.getChildCount() > 1) {
                View sectionView = listView.getChildAt(1);
                View itemSectionTitleView = sectionView.findViewById(R.id.section_title_view);

                if (itemSectionTitleView != null && itemSectionTitleView.getVisibility() == View.VISIBLE) {
                    int sTop = sectionView.getTop();
                    if (sTop < stickySectionTitleView.getHeight()) {
                        int delta = stickySectionTitleView.getHeight() - sTop;
                        stickySectionTitleView.setY(-delta);
                    } else {
                        stickySectionTitleView.setY(0);
                    }
                } else {
                    stickySectionTitleView.setY(0);
                }
            }

            if (listAdapter.getCount() > 0 && firstVisibleItem >= headerViewsCount
                    && firstVisibleItem < listAdapter.getCount()) {
                // Converts the list position to an adapter position by subtracting the header
                // count. Example: 1 header and firstVisibleItem 3 give adapter item 2, and that
                // item's ctime date becomes the title.
                TransferRecord item = (TransferRecord) listAdapter.getItem(firstVisibleItem - headerViewsCount);
                if (item != null) {
                    TextView titleView = (TextView) stickySectionTitleView.findViewById(R.id.section_title);
                    titleView.setText(DateUtil.formatDate(item.getCtime()));
                }
            }
        }
    };

    public static TransferRecordsFragment newInstance(TradeAccount tradeAccount, BankInfo bankInfo) {
        TransferRecordsFragment fragment = new TransferRecordsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_TRADE_ACCOUNT, tradeAccount);
        args.putParcelable(ARG_BANK_INFO, bankInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public TransferRecordsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).resetActionBar();
        // The arguments come from newInstance. A missing bank falls back to an empty BankInfo, so
        // requestData can still call getBankNo.
        mTradeAccount = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
        mBanKInfo = getArguments().getParcelable(ARG_BANK_INFO);
        if (mBanKInfo == null) {
            mBanKInfo = new BankInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_transfer_record_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureUi();
        mSBListView.startLoading();
    }

    private void ensureUi() {
        // The adapter's flag is true only for tid "PAMID".
        listAdapter = new TransferRecordAdapter(getContext(), "PAMID".equals(mTradeAccount.getTid()));
        SNBPullToRefreshListView pullToRefreshListView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);

        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_transfer_record_list_title, null);

        mSBListView = new ListController<>(pullToRefreshListView, this);
        mSBListView.setAdapter(listAdapter);

        ListView listView = (ListView) pullToRefreshListView.getRefreshableView();
        // The header is added to the list view itself, which offsets adapter positions by
        // getHeaderViewsCount, as the scroll listener allows for.
        listView.addHeaderView(headerView);
        mSBListView.setOnScrollListener(OnUpdateSectionScrollListener);
        stickySectionTitleView = findViewById(R.id.sticky_section_title_view);
    }

    @Override
    public void onRequestDataComplete(ArrayList<TransferRecord> data, Throwable error, boolean isRefresh) {
        ArrayList<TransferRecord> records = data;
        if (data == null) {

            if (!(error instanceof SNBFApiError) || !BrokerAuthHelper.isBrokerAuthError(((SNBFApiError) error).getErrorCode())) {
                ToastUtil.showError(error);
            }
            records = new ArrayList<>();
        }
        // finishLoadMore is called only for a load-more that returned at least one record.
        if (!isRefresh && records.size() > 0) {
            mSBListView.finishLoadMore();
        }
        // A successful page smaller than the page size of 20 used in requestData marks the end of
        // the data. Example: 12 records add the footer, 20 do not, and a failed request never
        // does. The footer view is built once and reused.
        if (error == null && records.size() < 20) {
            if (noMoreDataTipTv == null) {
                noMoreDataTipTv = new TextView(getContext());
                noMoreDataTipTv.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color, getActivity()));
                noMoreDataTipTv.setText("无更多记录");
                noMoreDataTipTv.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_blk_level4, getActivity()));
                noMoreDataTipTv.setGravity(Gravity.CENTER_HORIZONTAL);
                noMoreDataTipTv.setPadding(0, (int) DensityUtil.dipToPx(getContext(), 10), 0, 0);
                noMoreDataTipTv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.dipToPx(getContext(), 90)));
            }
            mSBListView.getListView().addFooterView(noMoreDataTipTv);
        }
    }

    @Override
    public HttpRequest<ArrayList<TransferRecord>> onPullToRefresh(HttpCallback<ArrayList<TransferRecord>> callback) {
        if (noMoreDataTipTv != null) {
            //拉刷新的时候，先消除提示
            mSBListView.getListView().removeFooterView(noMoreDataTipTv);
        }
        // An empty pos asks for the first page.
        return requestData(callback, "");
    }

    @Override
    public HttpRequest<ArrayList<TransferRecord>> onLoadMore(HttpCallback<ArrayList<TransferRecord>> callback) {
        // The cursor for the next page is the pos of the last loaded record. A negative offset
        // sends an empty pos instead.
        int nextOffset = mSBListView.getOffset();
        String pos = nextOffset >= 0 ?
                listAdapter.getItems().get(listAdapter.getCount() - 1).getPos() : "";

        return requestData(callback, pos);
    }

    /**
     * Does nothing until the fragment is added and ensureUi has built the controller.
     */
    public void refreshData() {
        if (isAdded() && mSBListView != null)
            mSBListView.refresh(false);
    }
    /**
     * Every page request uses the account's tid and aid, the bank number and a fixed size of 20,
     * which the short-page check in onRequestDataComplete relies on.
     */
    private HttpRequest<ArrayList<TransferRecord>> requestData(HttpCallback<ArrayList<TransferRecord>> callback, String pos) {
        return getSnowBallClient().fetchTransferRecords(mTradeAccount.getTid(), mTradeAccount.getAid(),
                mBanKInfo.getBankNo(), 20, pos, callback);
    }
}
