/*
 * Shows a simulated account's bank transfer records in a pull-to-refresh list whose date title
 * sticks to the top while scrolling, and deletes a record after a long press and confirmation.
 * newInstance passes the account as a Parcelable argument. onCreate reads it, then onViewCreated
 * builds the list in ensureUi and starts an automatic refresh. The ListController calls back into
 * requester, which fetches pages of 20 records using the server's pos cursor kept in currentPos.
 * After each page, requester adds or removes a "no more records" footer. A deletion removes the
 * record on the server, drops it from the adapter and broadcasts an account-list update.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.ListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.adapter.SimulateTransferRecordListAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateTransferRecord;

import java.util.ArrayList;

public class SimulateTransferRecordsFragment extends BaseFragment {
    /**
     * Drives pull-to-refresh and load-more by calling requester.
     */
    private ListController<SimulateTransferRecord> mSBListView = null;
    private SimulateTransferRecordListAdapter listAdapter = null;

    private SimulateAccount account = null;
    /**
     * currentPos is the cursor from the last response that carried "pos". Load-more sends it, and
     * refresh sends "" instead.
     */
    private String currentPos;
    private String currency;
    /**
     * The footer is built once in ensureUi. The same instance is added and removed by requester,
     * so removeFooterView can match it.
     */
    private TextView noMoreDataTipTv = null;
    private View stickySectionTitleView = null;

    private static final String ARG_TRADE_ACCOUNT = "arg_trade_account";

    /**
     * onCreate reads the account from the arguments set here, so the fragment must be created
     * through this method.
     */
    public static SimulateTransferRecordsFragment newInstance(SimulateAccount simulateAccount) {
        SimulateTransferRecordsFragment fragment = new SimulateTransferRecordsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TRADE_ACCOUNT, simulateAccount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).prepareForFragment();

        // Every page request and deletion uses this account's aid.
        account = getArguments().getParcelable(ARG_TRADE_ACCOUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_transfer_record_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ensureUi();
        // The refresh must follow ensureUi, which creates mSBListView.
        mSBListView.autoRefresh();
    }

    private void ensureUi() {
        listAdapter = new SimulateTransferRecordListAdapter(getContext());

        SNBPullToRefreshListView snbPullToRefreshListView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);
        View listHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_transfer_record_list_title, null);

        mSBListView = new ListController<>(snbPullToRefreshListView, requester);
        mSBListView.setAdapter(listAdapter);
        mSBListView.setEmptyText(getString(R.string.trade_bank_transfer_empty_desc));
        ((ListView) snbPullToRefreshListView.getRefreshableView()).addHeaderView(listHeaderView);
        ((ListView) snbPullToRefreshListView.getRefreshableView()).setOnItemLongClickListener(showDeleteOptionLongClickListener);

        mSBListView.setOnScrollListener(OnUpdateSectionScrollListener);
        stickySectionTitleView = findViewById(R.id.sticky_section_title_view);

        // The footer is 90dp tall with 10dp of top padding and centred text. Its id is how
        // requester finds it in the list.
        if (noMoreDataTipTv == null) {
            noMoreDataTipTv = new TextView(getContext());
            noMoreDataTipTv.setId(R.id.no_more_content_id);
            noMoreDataTipTv.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_background_color, getActivity()));
            noMoreDataTipTv.setText("无更多记录");
            noMoreDataTipTv.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_blk_level4, getActivity()));
            noMoreDataTipTv.setGravity(Gravity.CENTER_HORIZONTAL);
            noMoreDataTipTv.setPadding(0, (int) DensityUtil.toPx(getContext(), 10), 0, 0);
            noMoreDataTipTv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DensityUtil.toPx(getContext(), 90)));
        }

    }

    /**
     * sticky section view update
     */
    private AbsListView.OnScrollListener OnUpdateSectionScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ListView refreshableView = mSBListView.getListView();
            // Positions passed to onScroll include header views, so the sticky title appears only
            // once the first visible row is a record row.
            int headerViewsCount = refreshableView.getHeaderViewsCount();

            // handle sticky section title display state
            if (firstVisibleItem >= headerViewsCount && stickySectionTitleView.getVisibility() != View.VISIBLE) {
                stickySectionTitleView.setVisibility(View.VISIBLE);
            } else if (firstVisibleItem < headerViewsCount && stickySectionTitleView.getVisibility() == View.VISIBLE) {
                stickySectionTitleView.setVisibility(View.INVISIBLE);
            }

            // handle sticky section title animation state
            if (refreshableView.getChildCount() > 1) {
                View secondView = refreshableView.getChildAt(1);
                View sectionTitleView = secondView.findViewById(R.id.section_title_view);
                if (sectionTitleView != null && sectionTitleView.getVisibility() == View.VISIBLE) { // second item is a section title

                    if (secondView.getTop() < stickySectionTitleView.getHeight()) {
                        int offset = stickySectionTitleView.getHeight() - secondView.getTop();
                        stickySectionTitleView.setY(-offset);
                    } else {
                        stickySectionTitleView.setY(0);
                    }

                } else { // second item is not a section title
                    stickySectionTitleView.setY(0);
                }
            }

            // set sticky title value
            if (listAdapter.getCount() <= 0 || firstVisibleItem < headerViewsCount || firstVisibleItem - headerViewsCount >= listAdapter.getCount()) {
                return;
            }
            // sectionHeaderView displays values corresponding to view for firstVisibleItem
            SimulateTransferRecord curFirstItem = (SimulateTransferRecord) listAdapter.getItem(firstVisibleItem - headerViewsCount);
            if (curFirstItem != null) {

                TextView tvTitle = (TextView) stickySectionTitleView.findViewById(R.id.section_title);
                // The sticky title shows the formatted date of the first visible record.
                tvTitle.setText(DateUtil.formatDate(curFirstItem.getTimestamp()));
            }
        }
    };

    private ListController.ListCallback<SimulateTransferRecord> requester = new ListController.ListCallback<SimulateTransferRecord>() {
        @Override
        public void onRequestDataComplete(ArrayList<SimulateTransferRecord> items, Throwable e, boolean hasMore) {
            // A null list is reported with e in a toast, then treated as an empty page so the
            // checks below still run.
            if (items == null) {
                ToastUtil.show(e);
                items = new ArrayList<>();
            }
            // A non-empty last page ends the refresh state.
            if (!hasMore && items.size() > 0) {
                mSBListView.finishRefresh();
            }
            // The footer is detected by searching the list for its id.
            boolean hasFooterView = mSBListView.getListView().findViewById(R.id.no_more_content_id) != null;
            // With no records at all, the footer is removed so the empty text shows alone. A page
            // shorter than the page size of 20 adds the footer once. For example, 12 records add
            // it, while 20 leave room for more.
            if (mSBListView.getAdapter().getCount() == 0 && items.size() == 0) {
                //尚无记录 ==》回到空态
                if (hasFooterView) {
                    mSBListView.getListView().removeFooterView(noMoreDataTipTv);
                }
            } else if (items.size() < 20 && !hasFooterView) {
                mSBListView.getListView().addFooterView(noMoreDataTipTv);
            }

        }

        @Override
        public HttpRequest<ArrayList<SimulateTransferRecord>> onPullToRefresh(HttpCallback<ArrayList<SimulateTransferRecord>> callback) {
            // A refresh removes the footer so the new result decides again whether it belongs.
            if (noMoreDataTipTv != null) {
                mSBListView.getListView().removeFooterView(noMoreDataTipTv);
            }
            return requestPage(false, callback);
        }

        @Override
        public HttpRequest<ArrayList<SimulateTransferRecord>> onLoadMore(HttpCallback<ArrayList<SimulateTransferRecord>> callback) {
            return requestPage(true, callback);
        }

        private HttpRequest<ArrayList<SimulateTransferRecord>> requestPage(boolean more, HttpCallback<ArrayList<SimulateTransferRecord>> callback) {
            // Refresh asks from the first page with an empty pos, while load-more continues from
            // currentPos.
            return requestRecords(more ? currentPos : "", callback);
        }

        private HttpRequest<ArrayList<SimulateTransferRecord>> requestRecords(String pos, final HttpCallback<ArrayList<SimulateTransferRecord>> callback) {
            // The page size of 20 must match the short-page check in onRequestDataComplete.
            final HttpRequest request = getSnowBallClient().getSimulateTransferRecords(account.getAid(), pos,
                    20, new HostBoundRequest<JsonObject>(SimulateTransferRecordsFragment.this) {
                        @Override
                        public void onSuccess(JsonObject result) {
                            // pos is updated only when present, so a response without it keeps the
                            // previous cursor.
                            if (!JsonParser2.isMissing(result, "pos")) {
                                currentPos = (result.get("pos").getAsString());
                            }

                            ArrayList<SimulateTransferRecord> transferRecords = null;
                            if (!JsonParser2.isMissing(result, "bank_transfers")) {
                                // The bank_transfers array is parsed through a TypeToken into a
                                // list. If the key is missing, null reaches the callback.
                                transferRecords = GsonUtil.getGson().fromJson(result.get("bank_transfers")
                                        .getAsJsonArray(), new TypeToken<ArrayList<SimulateTransferRecord>>() {}.getType());
                            }
                            callback.onSuccess(transferRecords);
                        }

                        @Override
                        public void onError(SNBFClientException error) {
                            ToastUtil.show(error, true);
                            callback.onError(error);
                        }
                    });

            // This wrapper exposes the raw request as a typed HttpRequest and forwards cancel and
            // both status queries to it.
            return new HttpRequest<ArrayList<SimulateTransferRecord>>() {
                @Override
                public boolean isCancelled() {
                    return request.isCancelled();
                }

                @Override
                public void cancel() {
                    request.cancel();
                }

                @Override
                public boolean isDone() {
                    return request.isDone();
                }
            };
        }
    };

    public void refreshData() {
        // Refreshes only when attached and after ensureUi has built the controller.
        if (isAdded()) {
            if (mSBListView != null) {
                mSBListView.refresh(false);
            }
        }
    }

    private AdapterView.OnItemLongClickListener showDeleteOptionLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                    .content(R.string.simulation_trade_delete_record)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                // position counts header views, so the header count is subtracted
                                // and the result is bounds-checked. This ignores long presses on
                                // the header or footer. For example, with 1 header, position 3
                                // maps to item 2.
                                int targetPosition = position - mSBListView.getListView().getHeaderViewsCount();
                                if (targetPosition >= 0 && targetPosition < listAdapter.getCount()) {
                                    SimulateTransferRecord target = (SimulateTransferRecord) listAdapter.getItem(targetPosition);
                                    deleteItemRecord(target);
                                }
                            }

                        }
                    });

            builder.show();


            // Returning true consumes the long press.
            return true;
        }
    };

    private void deleteItemRecord(final SimulateTransferRecord target) {
        //执行删除操作
        final Context appContext = getContext().getApplicationContext();
        ApiSession.getHttpClient().deleteSimulateTransferRecord(account.getAid(), target.getTid(),
                new HttpCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        //发送通知，更换摩拟持仓列表的数据
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
                        //更新UI，删除该条记录
                        listAdapter.getItems().remove(target);
                        listAdapter.notifyDataSetChanged();
                        ToastUtil.show(R.string.delete_sccuess);
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.show(error);
                    }
                });

    }

}
