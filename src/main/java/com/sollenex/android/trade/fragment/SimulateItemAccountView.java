/*
 * Shows one simulated trading account as a view: a header with an asset summary and action
 * buttons, an expandable list of holdings grouped by market, a floating copy of the current group
 * header while scrolling, and a footer that fills the leftover height. Pull-to-refresh runs
 * loadPositions. A successful response is cached as JSON in preferences under the account's key
 * and then bound. A failed request binds the cached copy instead. bindPositions takes the market
 * ALL entry out of the list as the account total, which feeds the summary text and header colour,
 * and carries sort settings and group expansion over from the previous list. The assetsHidden
 * flag, stored in preferences and announced by local broadcast, decides whether summary values
 * show or are masked with asterisks.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshExpandableListView;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.adapter.SimulateHomePositionListAdapter;
import com.sollenex.android.trade.TradeRedDotManager;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulatePosition;
import com.sollenex.android.trade.model.TradeActionConfig;
import com.sollenex.android.trade.view.TradeActionButtonLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * Liveness comes from the owning fragment, and selection callbacks come from the container that
 * pages between accounts.
 */
public class SimulateItemAccountView extends FrameLayout implements HostLiveness, SelectableItem {
    /**
     * Owning fragment, used to start activities, resolve strings and the activity theme, and
     * answer isAlive.
     */
    private SimulateFragment fragment;
    private SimulateAccount account = null;
    private View headerView;
    private View emptyFooterView;
    /**
     * Aggregate entry whose market is SimulateMarket.ALL, taken out of each bound list; stays null
     * until the first bind, and while null the summary is not filled and the profit value counts
     * as 0.
     */
    private SimulateMarketPosition marketTotalPosition;
    private StockColorScheme profitColorHelper;
    private AutoResizeTextView remindBandTextView;
    private View assetsView;
    private PullToRefreshExpandableListView positionListView = null;
    private SimulateHomePositionListAdapter positionAdapter = null;
    /**
     * Set by onSelected and cleared by onDeselected and clearState.
     */
    private boolean isActive = false;
    /**
     * Mirrors the preference "simulate_assets_info_hide"; read once at construction and flipped by
     * the eye button.
     */
    private boolean assetsHidden = false;
    /**
     * May be set before or after the header exists; setHeader and setChooseBrokerClickListener
     * each attach it to whichever side is ready.
     */
    private View.OnClickListener chooseBrokerClickListener = null;
    /**
     * Tapping a holding opens its profit detail screen for this account. It returns false in every
     * case, so the list still runs its default child-click handling.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            SimulatePosition position = positionAdapter.getPosition(groupPosition, childPosition);
            // The adapter can return null for an index with no holding; nothing is opened then.
            if (position == null) {
                return false;
            }

            Bundle args = new Bundle();
            args.putParcelable("ARG_SIMULATE_ACCOUNT", account);
            args.putString("ARG_SYMBOL", position.getSymbol());

            Intent intent = SingleFragmentActivity.createIntent(getContext(), SimulateProfitDetailFragment.class, args);
            fragment.startActivity(intent);

            return false;
        }
    };

    /**
     * Long-pressing a holding opens a four-item menu. Group rows, the list header and the footer
     * fall through to false and keep default behaviour.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The packed id tells child rows apart from group rows; only child rows, which are
            // holdings, get the menu.
            if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                // A group index past the adapter's groups is consumed (true) without a menu, so
                // getPosition is never asked about it.
                if (groupPosition >= positionAdapter.getGroupCount()) {
                    return true;
                }
                final int childPosition = ExpandableListView.getPackedPositionChild(id);
                final SimulatePosition selected = positionAdapter.getPosition(groupPosition, childPosition);
                // The order of these titles fixes the `which` index in the switch below: 0 buy, 1
                // sell, 2 quote list, 3 delete.
                String[] titles = new String[]{fragment.getString(R.string.simulation_trade_menu_buy),
                        fragment.getString(R.string.simulation_trade_menu_sell),
                        fragment.getString(R.string.simulation_trade_menu_trend),
                        fragment.getString(R.string.simulation_trade_menu_delete)};
                new MaterialDialog.Builder(getContext())
                        .title(selected.getName())
                        .items(titles)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Stays null for the delete entry, which opens a confirmation
                                // dialog instead of another screen.
                                Intent intent = null;
                                switch (which) {
                                    case 0:// BUY
                                    case 1:// SELL
                                        // Cases 0 and 1 share this branch; only the order side
                                        // differs, "BUY" for index 0 and "SELL" for index 1.
                                        String type = "BUY";
                                        if (which == 1) {
                                            type = "SELL";
                                        }
                                        intent = SimulationOrderActivity.createIntent(getContext(), account, type, selected.getSymbol(), 11);
                                        break;
                                    case 2: // 行情
                                        // Passes the symbols of every holding in the long-pressed
                                        // market group and uses childPosition as the starting
                                        // index in that list.
                                        intent = StockIntents.buildStockListIntent(getContext(),
                                                PriceFormatter.getSymbols(positionAdapter.getMarketPosition(groupPosition).getList()),
                                                childPosition, true);
                                        break;
                                    case 3:// 删除
                                        new MaterialDialog.Builder(getContext())
                                                .content(R.string.simulation_trade_delete_stock_transaction)
                                                .positiveText(R.string.confirm)
                                                .negativeText(R.string.cancel)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // The market group is looked up again at confirm
                                                        // time from the captured groupPosition, not when the
                                                        // menu opened.
                                                        deletePosition(positionAdapter.getMarketPosition(groupPosition), selected);
                                                    }
                                                })
                                                .show();
                                        break;
                                }
                                if (intent != null) {
                                    fragment.startActivity(intent);
                                }
                            }
                        })
                        .show();
                return true;
            }

            return false;
        }
    };

    /**
     * Flips the flag, saves it before updating the views, then broadcasts ASSETS_VISIBLE_CHANGE so
     * other receivers can follow the new state.
     */
    private View.OnClickListener assetsEyeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            assetsHidden = !assetsHidden;
            PrivilegePreferences.putBoolean(getContext(), "simulate_assets_info_hide", assetsHidden);

            if (assetsHidden) {
                maskAssetValues();
            } else {
                showAssetValues();
            }

            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(new Intent("com.sollenex.android.intent.action.ASSETS_VISIBLE_CHANGE"));
        }
    };

    /**
     * Keeps a floating copy of the current market's group header pinned at the top and pushes it
     * up as the next group header arrives.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Position 0 is the list header, so the floating copy is hidden there.
            if (firstVisibleItem > 0) {
                SimulateMarketPosition marketPosition = getMarketPositionAt(firstVisibleItem);
                // The tag holds the market last bound into the floating view. It is rebound only
                // when the group under the top row changes, which avoids rebinding on every scroll
                // event.
                if (marketPosition != null && (floatMarketProfileView.getTag() == null || !marketPosition.equals(floatMarketProfileView.getTag()))) {
                    SimulateHomePositionListAdapter.HeaderViewHolder holder = SimulateHomePositionListAdapter.HeaderViewHolder.from(floatMarketProfileView);
                    SimulateHomePositionListAdapter.bindHeader(holder, marketPosition, profitColorHelper);
                    // The expand arrow is hidden on the floating copy.
                    holder.arrowView.setVisibility(INVISIBLE);
                    floatMarketProfileView.setTag(marketPosition);
                }

                // A null result means the top row lies past every group (the footer), so the
                // floating copy is hidden.
                floatMarketProfileView.setVisibility(marketPosition != null ? View.VISIBLE : View.GONE);
            } else {
                floatMarketProfileView.setVisibility(View.GONE);
            }


            // The inner ExpandableListView, used below to read the second visible row's position.
            ExpandableListView lv = (ExpandableListView) positionListView.getRefreshableView();

            // 下一个分组头顶到浮动头部时，将浮动头部向上推
            if (lv.getChildCount() > 1) {

                // Index 1 is the second visible row. If it is a group header (it contains
                // profile_view) overlapping the floating view, the floating view moves up.
                View child = lv.getChildAt(1);

                if (child != null && child.findViewById(R.id.profile_view) != null
                        && child.getTop() < floatMarketProfileView.getHeight()) {
                    // Example: floating height 60 px, next header top at 40 px, so movedUp is 20
                    // and the floating view sits at y = -20; once the header top reaches 60 or
                    // more, y goes back to 0.
                    int movedUp = floatMarketProfileView.getHeight() - child.getTop();
                    floatMarketProfileView.setY(-movedUp);
                } else {
                    floatMarketProfileView.setY(0);
                }
            }
        }
    };
    private View tradeActionDivider;
    private TradeActionButtonLayout tradeActionLayout;
    private View floatMarketProfileView;
    private ViewGroup dailyGainTipView;

    /**
     * Order matters: inflate the layout, then load preferences, because initViews reads
     * assetsHidden for the eye icon and masking.
     */
    public SimulateItemAccountView(SimulateFragment fragment, SimulateAccount account) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.account = account;

        LayoutInflater.from(getContext()).inflate(R.layout.fragment_trade_item_simulate_account, this, true);
        loadPreferences();
        initViews();

        setup();
    }

    private void loadPreferences() {
        // Cached here so the scroll listener and updateHeaderColor can use it; reload fetches it
        // again.
        profitColorHelper = StockColorScheme.getInstance();
        assetsHidden = PrivilegePreferences.getBoolean(getContext(), "simulate_assets_info_hide", false);
    }

    @Override
    public boolean isAlive() {
        return fragment.isAlive();
    }

    @Override
    public void clearState() {
        isActive = false;
    }

    @Override
    public void onSelected() {
        // On selection the footer height is recomputed for the now-visible page, and
        // stopRefreshing is called on the list.
        isActive = true;
        updateFooterHeight();
        stopRefreshing();
    }

    @Override
    public void onDeselected() {
        isActive = false;
    }

    private void setup() {
    }

    /**
     * Attaches the listener to the broker name right away if the header exists; otherwise
     * setHeader attaches the stored value.
     */
    public void setChooseBrokerClickListener(View.OnClickListener chooseBrokerClickListener) {
        this.chooseBrokerClickListener = chooseBrokerClickListener;
        if (headerView != null) {
            headerView.findViewById(R.id.broker_name).setOnClickListener(chooseBrokerClickListener);
        }
    }

    /**
     * Applies masking or shows values without saving or broadcasting, unlike the eye button; it
     * lets outside callers sync this view with a change made elsewhere.
     */
    public void setAssetsHidden(boolean assetsHidden) {
        this.assetsHidden = assetsHidden;
        if (assetsHidden) {
            maskAssetValues();
        } else {
            showAssetValues();
        }
    }

    public SimulateAccount getAccount() {
        return account;
    }

    private void initViews() {
        // The floating header copy starts hidden, with its section title removed, and is clickable
        // so taps on it do not reach the list rows underneath.
        floatMarketProfileView = findViewById(R.id.float_market_profile);
        floatMarketProfileView.setClickable(true);
        floatMarketProfileView.setVisibility(GONE);
        floatMarketProfileView.findViewById(R.id.simulate_position_list_title).setVisibility(GONE);

        positionListView = (PullToRefreshExpandableListView) findViewById(R.id.list);

        ExpandableListView lv = (ExpandableListView) positionListView.getRefreshableView();
        // A null group indicator removes the platform's expand arrow.
        lv.setGroupIndicator(null);// 没有系统提供的指示灯
        lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

        // setHeader creates headerView, which initTradeActions and maskAssetValues later look
        // into, so it must run first.
        setHeader(lv);

        // The adapter is created only once; a repeat call would keep the existing one.
        if (positionAdapter == null) {
            positionAdapter = new SimulateHomePositionListAdapter(getContext());
        }

        lv.setAdapter(positionAdapter);

        setFooter(lv);

        lv.setOnChildClickListener(childClickListener);
        lv.setOnItemLongClickListener(itemLongClickListener);
        // Each pull, and each autoRefresh started by refresh, reloads positions from the server.
        positionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPositions();
            }
        });

        ImageView assetsEye = (ImageView) findViewById(R.id.assets_eye);
        assetsEye.setVisibility(View.VISIBLE);
        // The eye icon comes from a theme attribute chosen by the flag loaded in loadPreferences.
        assetsEye.setImageDrawable(ResourceUtils.getThemeDrawable(assetsHidden ? R.attr.attr_icon_eye_close : R.attr.attr_icon_eye_open, getContext().getTheme()));
        assetsEye.setOnClickListener(assetsEyeClickListener);

        // At construction marketTotalPosition is still null, so showing values leaves the
        // placeholders as they are; hiding writes the asterisks at once.
        setAssetsHidden(assetsHidden);

        dailyGainTipView = (ViewGroup) findViewById(R.id.daily_gain_tip);

        // Needs headerView from setHeader, because the action buttons live inside it.
        initTradeActions();
    }

    /**
     * The parameter is the inner list view, not the pull-to-refresh field of the same name.
     */
    private void setHeader(ListView positionListView) {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_position_header, null);

        // 设置标题
        TextView brokerName = (TextView) headerView.findViewById(R.id.broker_name);
        // The title shows the account name, with a down-arrow drawable from the activity theme.
        brokerName.setText(account.getName());
        if (chooseBrokerClickListener != null) {
            brokerName.setOnClickListener(chooseBrokerClickListener);
        }
        brokerName.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawableFromTheme(R.attr.attr_timeline_arrow_down, fragment.getActivity()), null);

        ((TextView) headerView.findViewById(R.id.label_profit_loss)).setText(R.string.today_profit_loss);

        remindBandTextView = (AutoResizeTextView) headerView.findViewById(R.id.remind_band_text);
        // The remind band text auto-sizes between 13 and 10.
        remindBandTextView.setMaxTextSize(13);
        remindBandTextView.setMinTextSize(10);

        assetsView = headerView.findViewById(R.id.assets_view);
        assetsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the asset detail page built from the account's aid, with tid fixed to
                // MONI.
                UrlOpener.open(UrlBuilder.buildUrl(String.format("/broker/mockAssetsDetail?gid=%s&tid=MONI", account.getAid()))
                        , getContext());
            }
        });
        assetsView.findViewById(R.id.property_detail_btn).setVisibility(View.VISIBLE);

        // Writes the static labels of the four fund columns; refreshSummary fills in their values
        // later.
        setFundColumnsLabel(headerView);

        positionListView.addHeaderView(headerView);

        // Runs before any data arrives, so the colour is chosen for a profit value of 0.
        updateHeaderColor();
    }

    /**
     * Inflated with the list as parent so it gets list layout params, without being attached yet;
     * the 1280 dp height is a placeholder until updateFooterHeight computes the real free space.
     */
    private void setFooter(ListView positionListView) {
        emptyFooterView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_home_empty_view, positionListView, false);
        emptyFooterView.setMinimumHeight(0);
        emptyFooterView.getLayoutParams().height = (int) DensityUtil.dp2px(getContext(), 1280);

        positionListView.addFooterView(emptyFooterView);
    }

    /**
     * Delegates to setRefreshing on the pull-to-refresh list; called when the page is selected and
     * after a delete succeeds.
     */
    public void stopRefreshing() {
        if (positionListView != null) {
            positionListView.setRefreshing();
        }
    }

    /**
     * Skips autoRefresh while a refresh is already running, so two position loads do not overlap.
     */
    public void refresh() {
        if (positionListView != null && !positionListView.isRefreshing()) {
            positionListView.autoRefresh();
        }
    }

    /**
     * Returns early without data, and also while hidden, so masked text is not overwritten by real
     * numbers.
     */
    private void refreshSummary() {
        if (marketTotalPosition == null) {
            return;
        }

        if (assetsHidden) {
            return;
        }

        View firstRow = findViewById(R.id.fund_columns_row_1);
        View row1Column1 = firstRow.findViewById(R.id.row_1_column_1);
        View row1Column2 = firstRow.findViewById(R.id.row_1_column_2);
        View row1Column3 = firstRow.findViewById(R.id.row_1_column_3);
        View row1Column4 = firstRow.findViewById(R.id.row_1_column_4);

        ((TextView) findViewById(R.id.total_market_value)).setText(NumberFormatter.formatPrice2(marketTotalPosition.getMarketValue()));

        TextView totalDayFloat = (TextView) findViewById(R.id.total_day_float);
        // Rates are fractions. Example: 0.0123 gives "1.23%", then "+1.23%"; -0.005 gives "-0.50%"
        // with no extra sign; exactly 0 gives "0.00%" with no plus.
        String floatRate = String.format("%.2f%%", marketTotalPosition.getDayFloatRate() * 100.00);
        floatRate = (marketTotalPosition.getDayFloatRate() > 0 ? "+" : "") + floatRate;
        String floatAmount = NumberFormatter.formatPrice2(marketTotalPosition.getDayFloatAmount());
        floatAmount = (marketTotalPosition.getDayFloatAmount() > 0 ? "+" : "") + floatAmount;
        // Two lines: the signed amount above the signed rate.
        totalDayFloat.setText(String.format("%s\n%s", floatAmount, floatRate));

        // 设置标签
        ((TextView) findViewById(R.id.label_market_value)).
                setText(String.format(getContext().getString(R.string.trade_simulate_market_value_label_variable)
                        , TradeAccountManager.getCurrencyName(marketTotalPosition.getCurrency())));

        // 第一行
        ((TextView) row1Column1.findViewById(R.id.value)).setText(NumberFormatter.formatPrice2(marketTotalPosition.getFloatAmount()));
        ((TextView) row1Column3.findViewById(R.id.value)).setText(NumberFormatter.formatPrice2(marketTotalPosition.getAccumAmount()));

        // Column 2 is the float rate and column 4 the accumulated rate, formatted like the day
        // rate: the sign is added only for positive values and the rate is scaled by 100.
        String row1Column2Text = String.format("%s%.2f%%", marketTotalPosition.getFloatRate() > 0 ? "+" : "",
                marketTotalPosition.getFloatRate() * 100);
        String row1Column4Text = String.format("%s%.2f%%", marketTotalPosition.getAccumRate() > 0 ? "+" : "",
                marketTotalPosition.getAccumRate() * 100);
        ((TextView) row1Column2.findViewById(R.id.value)).setText(row1Column2Text);
        ((TextView) row1Column4.findViewById(R.id.value)).setText(row1Column4Text);
    }

    /**
     * 设置第一行各列的标签
     *
     * @param headerView
     */
    private void setFundColumnsLabel(View headerView) {
        // These labels pair with refreshSummary's values: column 1 float amount, 2 float rate, 3
        // accumulated amount, 4 accumulated rate.
        View firstRow = headerView.findViewById(R.id.fund_columns_row_1);
        // 分别表示各个列
        View row1Column1 = firstRow.findViewById(R.id.row_1_column_1);
        View row1Column2 = firstRow.findViewById(R.id.row_1_column_2);
        View row1Column3 = firstRow.findViewById(R.id.row_1_column_3);
        View row1Column4 = firstRow.findViewById(R.id.row_1_column_4);

        ((TextView) row1Column1.findViewById(R.id.label)).setText(R.string.trade_total_income_balance);

        TextView totlaProfit = (TextView) row1Column2.findViewById(R.id.label);
        totlaProfit.setText(R.string.trade_total_income_rate);

        TextView dayProfit = (TextView) row1Column3.findViewById(R.id.label);
        dayProfit.setText(R.string.trade_accumulation_income_balance);

        TextView dayProfitRate = (TextView) row1Column4.findViewById(R.id.label);
        dayProfitRate.setText(R.string.trade_accumulation_income_rate);
    }

    /**
     * Replaces every summary value with asterisks and shows the closed-eye icon. The real numbers
     * come back only when refreshSummary runs with assetsHidden false.
     */
    private void maskAssetValues() {
        ((ImageView) headerView.findViewById(R.id.assets_eye)).setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_eye_close, fragment.getActivity()));

        TextView totalAssetsTxt = ((TextView) findViewById(R.id.total_market_value));
        TextView dayFloatTxt = ((TextView) findViewById(R.id.total_day_float));

        totalAssetsTxt.setText("****");
        // The leading spaces keep the masked two-line text roughly where the amount and rate would
        // sit.
        dayFloatTxt.setText("          **\n          **");

        View firstRow = findViewById(R.id.fund_columns_row_1);

        View row1Column1 = firstRow.findViewById(R.id.row_1_column_1);
        View row1Column2 = firstRow.findViewById(R.id.row_1_column_2);
        View row1Column3 = firstRow.findViewById(R.id.row_1_column_3);
        View row1Column4 = firstRow.findViewById(R.id.row_1_column_4);

        ((TextView) row1Column1.findViewById(R.id.value)).setText("**");
        ((TextView) row1Column2.findViewById(R.id.value)).setText("**");
        ((TextView) row1Column3.findViewById(R.id.value)).setText("**");
        ((TextView) row1Column4.findViewById(R.id.value)).setText("**");
    }

    /**
     * Shows the open-eye icon and redraws the real numbers; refreshSummary does nothing until a
     * total position has been bound.
     */
    private void showAssetValues() {
        ((ImageView) findViewById(R.id.assets_eye)).setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_icon_eye_open, fragment.getActivity()));
        refreshSummary();
    }

    /**
     * 加载持仓的请求
     */
    private void loadPositions() {
        // The request is bound to this view as its host.
        ApiSession.getHttpClient().loadSimulatePositions(account.getAid(), false, new HostBoundRequest<List<SimulateMarketPosition>>(this) {

            @Override
            public void onError(SNBFClientException e) {
                // Only network errors show a tip, and only when the hosting activity is
                // MainActivity; other errors fall straight through to the cache.
                if (e != null && e instanceof SNBFNetworkException) {
                    if (fragment.getActivity() != null && fragment.getActivity() instanceof MainActivity) {
                        ((MainActivity) fragment.getActivity()).showTip(fragment.getString(R.string.network_error));
                    }
                }

                // The pull indicator is finished before binding, on both paths.
                if (positionListView != null) {
                    positionListView.onRefreshComplete();
                }

                // 请求失败时，使用本地缓存
                String localJson = PrivilegePreferences.getString(getContext(), getCacheKey(), "[]");
                List<SimulateMarketPosition> list = GsonUtil.getGson().fromJson(localJson, new TypeToken<ArrayList<SimulateMarketPosition>>() {
                }.getType());
                bindPositions(list);
                updateFooterHeight();
            }

            @Override
            public void onResponse(List<SimulateMarketPosition> result) {
                if (positionListView != null) {
                    positionListView.onRefreshComplete();
                }

                // A null result leaves the current data in place, but the footer is still
                // recomputed.
                if (result != null) {
                    // Cached before binding, because bindPositions removes the ALL entry from the
                    // list it is given; the cache therefore keeps the full list with the
                    // aggregate.
                    PrivilegePreferences.putString(getContext(), getCacheKey(), GsonUtil.getGson().toJson(result));
                    bindPositions(result);
                }

                updateFooterHeight();
            }
        });
    }

    /**
     * Mutates the given list: it removes the aggregate entry and sorts each market's holdings in
     * place before handing the list to the adapter.
     */
    private void bindPositions(List<SimulateMarketPosition> list) {

        for (SimulateMarketPosition SimulateMarketPosition : list) {
            if (SimulateMarket.ALL.equals(SimulateMarketPosition.getMarket())) {
                marketTotalPosition = SimulateMarketPosition;
                // Removing inside the for-each is followed at once by break, so the loop's
                // iterator is never advanced after the change.
                list.remove(marketTotalPosition);
                break;
            }
        }

        // 对各市场的持仓排序
        for (SimulateMarketPosition marketPosition : list) {
            if (marketPosition.getList() != null && marketPosition.getList().size() > 0) {
                // Sorts with the natural ordering of the holding model.
                Collections.sort(marketPosition.getList());
            }
        }

        if (positionAdapter.getPositions() != null) {
            // Sort settings and the expansion snapshot are taken while the adapter still holds the
            // previous list.
            copySortSettings(positionAdapter.getPositions(), list);
            restoreGroupExpansion();
        }

        boolean expandFirstGroup = false;
        // The first group is expanded only when moving from no groups to some, so later refreshes
        // keep the user's expansion state.
        if (positionAdapter.getPositions().size() == 0 && list.size() > 0) {
            expandFirstGroup = true;


        }

        // 更新持仓
        positionAdapter.setPositions(list);
        // The summary and header colour read marketTotalPosition, which the loop above has just
        // replaced.
        refreshSummary();
        updateHeaderColor();

        if (expandFirstGroup) {
            // 展开第一组
            ExpandableListView lv = (ExpandableListView) positionListView.getRefreshableView();
            lv.expandGroup(0);
        }
    }

    @NonNull
    private String getCacheKey() {
        // Per-account key, for example aid 42 gives "simulate_positions42".
        return "simulate_positions" + account.getAid();
    }

    /**
     * 拷贝排序信息，包括排序类型
     *
     * @param oldSettings
     */
    private void copySortSettings(List<SimulateMarketPosition> oldSettings, List<SimulateMarketPosition> targetList) {
        for (SimulateMarketPosition oldPosition : oldSettings) {
            for (SimulateMarketPosition newPosition : targetList) {
                if (oldPosition.getMarket() != null
                        && oldPosition.getMarket().equals(newPosition.getMarket())) {
                    newPosition.updateSortByColumn(oldPosition.getSortByColumn());
                    newPosition.setShowProfitLossColumn(oldPosition.getShowProfitLossColumn());
                    break;
                }
            }
        }
    }

    /**
     * Builds four fixed action buttons inside the header. The click listener tells them apart by
     * object identity, so the config instances captured here must be the same ones passed to
     * setTradeActions.
     */
    private void initTradeActions() {
        tradeActionLayout = (TradeActionButtonLayout) headerView.findViewById(R.id.trade_actions_line_1);
        tradeActionDivider = headerView.findViewById(R.id.trade_actions_line_divider);

        final List<TradeActionConfig> tradeActions = new ArrayList<>();

        final TradeActionConfig addConfig = new TradeActionConfig();
        addConfig.setIcon("trade_icon_add_transaction");
        addConfig.setName(fragment.getString(R.string.trade_simulate_home_action_add));
        tradeActions.add(addConfig);

        final TradeActionConfig historyConfig = new TradeActionConfig();
        historyConfig.setIcon("trade_icon_history");
        historyConfig.setName(fragment.getString(R.string.trade_simulate_home_action_history));
        tradeActions.add(historyConfig);

        final TradeActionConfig recordConfig = new TradeActionConfig();
        recordConfig.setIcon("trade_icon_record");
        recordConfig.setName(fragment.getString(R.string.trade_history));
        tradeActions.add(recordConfig);

        final TradeActionConfig transferConfig = new TradeActionConfig();
        transferConfig.setIcon("trade_icon_transfer");
        transferConfig.setName(fragment.getString(R.string.bank_transfer));
        tradeActions.add(transferConfig);

        setTradeActions(tradeActions);

        tradeActionLayout.setOnTradeActionButtonClickListener(new TradeActionButtonLayout.OnTradeActionButtonClickListener() {
            @Override
            public void onActionButtonClick(TradeActionButtonLayout tradeActionButtonLayout, TradeActionConfig config) {
                Intent intent = null;
                // Identity comparison works because the listener captured these exact instances.
                if (config == addConfig) {
                    intent = SimulationOrderActivity.createOrderIntent(getContext(), account, "BUY");
                } else if (config == historyConfig) {
                    // History starts its screen directly and leaves intent null, so the shared
                    // startActivity below is skipped.
                    Bundle args = new Bundle();
                    args.putParcelable("arg_simulate_account", account);

                    fragment.startActivity(SingleFragmentActivity.createIntent(fragment.getContext(),
                            SimulateHistoryPositionsFragment.class, args));

                } else if (config == recordConfig) {
                    Bundle args = new Bundle();
                    // The trade history screen is limited to the transaction tab, with long clicks
                    // on transactions enabled.
                    ArrayList<String> tabs = new ArrayList<>();
                    tabs.add("TAB_TRANSACTION");

                    args.putStringArrayList("EXTRA_SHOW_TABS", tabs);
                    args.putParcelable("EXTRA_SIMULATION_ACCOUNT", account);
                    args.putBoolean("EXTRA_TRANSACTION_LONG_CLICKABLE", true);

                    intent = SingleFragmentActivity.createIntent(getContext(), SimulationTradeHistoryFragment.class, args);
                } else if (config == transferConfig) {

                    Bundle args = new Bundle();
                    args.putParcelable("arg_simulate_account", account);

                    intent = SingleFragmentActivity.createIntent(getContext(), SimulateBankTransferContainerFragment.class, args);
                }

                if (intent != null) {
                    fragment.startActivity(intent);
                }
            }
        });
    }

    /**
     * Replaces all buttons. It does nothing for a null list or before initTradeActions has found
     * the layout; an empty list hides both the button row and its divider.
     */
    public void setTradeActions(List<TradeActionConfig> tradeActions) {
        if (tradeActions == null || tradeActionLayout == null) {
            return;
        }

        tradeActionLayout.removeAllViews();
        for (int i = 0; i < tradeActions.size(); i++) {
            tradeActionLayout.addActionButton(tradeActions.get(i));
        }

        // 设置分割线是否显示
        if (tradeActions.size() > 0) {
            tradeActionLayout.setVisibility(VISIBLE);
            tradeActionDivider.setVisibility(VISIBLE);
        } else {
            tradeActionLayout.setVisibility(GONE);
            tradeActionDivider.setVisibility(GONE);
        }
    }

    public void refreshNotify() {
        // Passes the current red-dot data to the action buttons; skipped before the layout exists
        // or when there is no data.
        if (tradeActionLayout != null && TradeRedDotManager.getRedDots() != null) {
            tradeActionLayout.updateRedDots(TradeRedDotManager.getRedDots());
        }
    }

    /**
     * 更新Footer的高度，以占据剩余空间
     */
    private void updateFooterHeight() {
        // Example: view height 1800 px, header 900 px, 3 groups at 70 dp with 3 px per dp (630 px)
        // gives 270 px free. Padding is 10 dp (30 px), so 270 stays. With no groups the floor is
        // 200 dp (600 px).
        if (emptyFooterView == null || positionListView == null) {
            return;
        }

        // 计算高度
        int height = getHeight();
        // A height of 0 means the view has not been laid out yet; the method retries every 20 ms
        // until it has a height.
        if (height == 0) {
            // View未Layout
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    updateFooterHeight();
                }
            }, 20, TimeUnit.MILLISECONDS);

            return;
        }
        boolean isEmptyPosition = positionAdapter.getGroupCount() == 0;
        // Counts only group rows at 70 dp each; expanded holdings are not subtracted, so the
        // footer can stay taller than the true leftover space.
        int groupHeight = positionAdapter.getGroupCount() * (int) DensityUtil.dp2pxForApp(70f);
        int freeSpace = height - headerView.getHeight() - groupHeight;
        int padding = (int) DensityUtil.dp2pxForApp(isEmptyPosition ? 200f : 10f);
        if (freeSpace < padding) {
            freeSpace = padding;
        }

        emptyFooterView.getLayoutParams().height = freeSpace;
        // Notifying the adapter makes the list lay out again with the footer's new height.
        positionAdapter.notifyDataSetChanged();

        if (isEmptyPosition) {
            // No groups shows the empty description with its add button; any group hides it.
            showEmptyAddButton();
        } else {
            hideEmptyDesc();
        }
    }

    /**
     * 展示持仓为空时的添加按钮
     */
    private void showEmptyAddButton() {
        emptyFooterView.findViewById(R.id.empty_desc_view).setVisibility(VISIBLE);
        // The click listener is attached again on each call and opens a BUY order for this
        // account.
        emptyFooterView.findViewById(R.id.add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startActivity(SimulationOrderActivity.createOrderIntent(getContext(), account, "BUY"));
            }
        });
    }

    /**
     * 隐藏文本描述
     */
    private void hideEmptyDesc() {
        emptyFooterView.findViewById(R.id.empty_desc_view).setVisibility(GONE);
    }

    public void release() {

    }

    /**
     * 重新初始化数据
     */
    public void reload() {
        // Reapplies the colour scheme to the list and the header, for example after the scheme
        // changes; the data itself is not reloaded.
        if (positionAdapter != null) {
            positionAdapter.initColorHelper();
            positionAdapter.notifyDataSetChanged();
        }
        profitColorHelper = StockColorScheme.getInstance();
        updateHeaderColor();
    }

    /**
     * 更新头部颜色
     */
    private void updateHeaderColor() {
        // The scheme's colour for the day profit is compared with the red and green resources. Any
        // other result, such as the colour for 0 before data arrives, selects the default
        // background.
        int red = ResourceUtils.getColor(R.color.red);
        int green = ResourceUtils.getColor(R.color.grn);
        int profitColor = profitColorHelper.getChangeColor(getProfitValue());
        int backgroundAttr;
        if (profitColor == red) {
            backgroundAttr = R.attr.attr_round_corner_bg_trade_red;
        } else if (profitColor == green) {
            backgroundAttr = R.attr.attr_round_corner_bg_trade_green;
        } else {
            backgroundAttr = R.attr.attr_round_corner_bg_trade_default;
        }

        ViewUtil.setBackgroundCompat(headerView.findViewById(R.id.assets_view),
                ResourceUtils.getDrawableFromTheme(backgroundAttr, fragment.getActivity()));
    }

    /**
     * 获取当前账户的当日盈亏
     *
     * @see #marketTotalPosition
     */
    private double getProfitValue() {
        // Returns 0 until a total position has been bound.
        if (marketTotalPosition == null) {
            return 0;
        }

        return this.marketTotalPosition.getDayFloatAmount();
    }

    public SimulateAccount getTradeAccount() {
        return account;
    }

    private void deletePosition(final SimulateMarketPosition marketPosition, SimulatePosition position) {
        // Sends the delete by symbol and account aid. Success shows a toast and calls
        // stopRefreshing; failure shows the error.
        String symbol = position.getSymbol();
        ApiSession.getHttpClient().deleteSimulatePosition(symbol, account.getAid(), new HttpCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                ToastUtil.showToast(R.string.delete_sccuess);
                stopRefreshing();
            }

            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Maps a flat list position to its market. Position 0 is the list header, and each group takes
     * one row plus, when expanded, one per holding. Example: expanded groups with 2 and 3 holdings
     * cover positions 1–3 and 4–7.
     */
    private SimulateMarketPosition getMarketPositionAt(int position) {
        ExpandableListView lv = (ExpandableListView) positionListView.getRefreshableView();
        int offset = 0;
        int group = 0;
        // Walks groups in adapter order, adding one row per group header plus its holdings when
        // expanded.
        for (SimulateMarketPosition model : positionAdapter.getPositions()) {
            offset++;// for group header
            if (lv.isGroupExpanded(group++)) {
                offset += model.getList() == null ? 0 : model.getList().size();
            }
            // Using <= lets the last holding row of a group still map to that group; the next
            // group's header is at offset + 1.
            if (position <= offset) {
                return model;
            }
        }

        return null;
    }

    /**
     * 恢复group的展开属性
     */
    private void restoreGroupExpansion() {
        // Snapshot of expansion per market model, keyed by the model's equals and hashCode, taken
        // from the list that is about to be replaced.
        Map<SimulateMarketPosition, Boolean> expandedMap = new HashMap<>();
        for (int i = 0; i < positionAdapter.getPositions().size(); i++) {
            boolean expanded = ((ExpandableListView) positionListView.getRefreshableView()).isGroupExpanded(i);
            expandedMap.put(positionAdapter.getPositions().get(i), expanded);
        }
        // Scheduled on the main-thread worker instead of run inline; when it runs it walks
        // whatever list the adapter then holds and looks up each model in the snapshot.
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                ExpandableListView positionListView = (ExpandableListView) SimulateItemAccountView.this.positionListView.getRefreshableView();
                for (int i = 0; i < positionAdapter.getPositions().size(); i++) {
                    boolean expanded = ((ExpandableListView) SimulateItemAccountView.this.positionListView.getRefreshableView()).isGroupExpanded(i);
                    SimulateMarketPosition model = positionAdapter.getPositions().get(i);
                    // Models with no snapshot entry, such as a newly added market, keep their
                    // current expansion state.
                    if (expandedMap.containsKey(model)) {
                        boolean theExpended = expandedMap.get(model);
                        if (theExpended) {
                            positionListView.expandGroup(i);
                        } else {
                            positionListView.collapseGroup(i);
                        }
                    }
                    expandedMap.put(model, expanded);
                }

                // Expanding or collapsing changes the list contents, so the footer height is
                // recomputed afterwards.
                updateFooterHeight();
            }
        });

    }
}
