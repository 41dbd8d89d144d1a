/*
 * Shows a pull-to-refresh list of trade notifications, fed by a presenter, with a footer of
 * shortcut links and a settings menu entry. When the view is created, the list, adapter and footer
 * listeners are wired up and a first page of 20 is requested. The presenter answers through
 * updateNotificationList, setListViewLoadMore and finishListRefreshing. Each page is appended to
 * the list, and the id of its last item is kept in mMaxId for later pulls. Opening the screen also
 * publishes a notification count of zero.
 */
package com.sollenex.android.trade.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.trade.TraderConfig;
import com.sollenex.android.trade.adapter.TradeNotificationListAdapter;
import com.sollenex.android.trade.contract.TradeNotificationContract;
import com.sollenex.android.trade.model.TradeNotification;
import com.sollenex.android.trade.presenter.TradeNotificationPresenterImpl;

import java.util.ArrayList;

public class TradeNotificationsFragment extends MVPBaseFragment<TradeNotificationContract.TradeNotificationPresenter>
        implements TradeNotificationContract.TradeNotificationView {

    private TradeNotificationListAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView = null;
    /**
     * Id of the last item in the most recent non-empty page. It stays 0 until a page arrives, and
     * while it is 0 a pull repeats the first load.
     */
    private long mMaxId;

    public TradeNotificationsFragment() {
    }

    public static TradeNotificationsFragment createInstance() {
        TradeNotificationsFragment fragment = new TradeNotificationsFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        setTitle(R.string.title_trade_notification);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_trade_notification, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_list);
        mPullToRefreshListView.setDisableScrollingWhileRefreshing(true);
        mPullToRefreshListView.setPullToRefreshEnabled(true);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Once a page has arrived, a pull passes the kept id to markNotificationRead with
                // the page size of 20. Before any page has arrived, it requests the first load
                // again.
                if (mMaxId > 0) {
                    mPresenter.markNotificationRead(mMaxId, 20);
                } else {
                    mPresenter.loadNotifications(20);
                }
            }
        });

        mAdapter = new TradeNotificationListAdapter(getContext());
        final ListView listView = (ListView) mPullToRefreshListView.getRefreshableView();

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions include the list's header views, so the header count is subtracted
                // to index the adapter's items; with one header, position 3 maps to item 2. Items
                // with an empty URL ignore the click.
                TradeNotification item = mAdapter.getItems().get(position - listView.getHeaderViewsCount());
                if (!TextUtils.isEmpty(item.getUrl())) {
                    UrlOpener.open(item.getUrl(), getContext());
                }
            }
        });

        // The footer wiring uses getView(), which works here because onCreateView has already
        // returned the layout. The adapter must exist before the first load, because results are
        // added to it.
        setFootActionsClickListener();
        mPresenter.loadNotifications(20);

        RxEvents.tradeNotificationCountSubject.onNext(0);
    }

    @Override
    public TradeNotificationContract.TradeNotificationPresenter createPresenter() {
        return new TradeNotificationPresenterImpl(this);
    }

    private void setFootActionsClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three footer views and picks the URL to open by the
                // clicked view's id.
                if(v.getId() == R.id.a_stock_open_account) {
                    UrlOpener.open(TraderConfig.buildOpenAccountUrl("snb_from=imfootbar"), getContext());
                } else if (v.getId() == R.id.qa) {
                    UrlOpener.open(UrlBuilder.buildUrl("/service/customservice"), getContext());
                } else if (v.getId() == R.id.experience_trading) {
                    UrlOpener.open(UrlBuilder.buildUrl("/broker/config"), getContext());
                }
            }
        };

        getView().findViewById(R.id.a_stock_open_account).setOnClickListener(listener);
        getView().findViewById(R.id.qa).setOnClickListener(listener);
        getView().findViewById(R.id.experience_trading).setOnClickListener(listener);
    }

    @Override
    public void updateNotificationList(ArrayList<TradeNotification> messages) {
        // An empty page leaves mMaxId unchanged, so the next pull sends the same id again.
        if (messages.size() > 0) {
            mMaxId = messages.get(messages.size() - 1).getId();
        }
        mAdapter.getItems().addAll(messages);
        mAdapter.notifyDataSetChanged();
        ((ListView) mPullToRefreshListView.getRefreshableView()).setSelectionFromTop(messages.size() + 1, (int) DensityUtil.dpToPx(getContext(), 50));
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void setListViewLoadMore(boolean isAllLoaded) {
        mPullToRefreshListView.setPullToRefreshEnabled(isAllLoaded);
    }

    @Override
    public void finishListRefreshing() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The settings icon comes from a theme attribute. getResourceId falls back to 0 when the
        // theme does not define it, and the TypedArray is recycled once read.
        TypedArray toolSetting = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_icon_tool_setting});
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.action_setting, 0, R.string.setting).setIcon(toolSetting.getResourceId(0, 0)), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        toolSetting.recycle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            // Opens the notification settings screen inside a SingleFragmentActivity. The item is
            // still passed to the superclass, and its result is returned.
            startActivity(SingleFragmentActivity.createIntent(getContext(), TradeNotificationSettingFragment.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
