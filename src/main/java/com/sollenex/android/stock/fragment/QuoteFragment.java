/*
 * Renders the quote header of a stock detail screen: price, change and percentage,
 * pre/post-session view, data zone, horizontal order-book bar, broker view, follower count, header
 * icons with a calendar reminder strip, and a small chart child fragment. newInstance stores the
 * quote, onCreate reads it back, onCreateView binds views, and onViewCreated adds the chart
 * fragment and registers on EventBus. The host then calls onQuoteLoaded for a full render and
 * onPriceRefreshed for live ticks. The quote field is shared by almost every method and click
 * listener, and it must be non-null by onViewCreated. Sticky EventBus subscriptions deliver
 * follower info, privilege changes and header icons, and each matching event is removed once
 * handled.
 */
package com.sollenex.android.stock.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sobot.chat.utils.SharedPreferencesUtil;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.preferences.ChartIndicatorSettings;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.utils.CalendarUtils;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.BrokerDetailActivity;
import com.sollenex.android.stock.KLineSettingActivity;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.StockFollowersActivity;
import com.sollenex.android.stock.chart.PrivilegeManager;
import com.sollenex.android.stock.chart.QuoteFieldParser;
import com.sollenex.android.stock.chart.StockChartDataSource;
import com.sollenex.android.stock.chart.TradeDetailLoader;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stock.model.StockDataBar;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.model.StockSuspensionTips;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconGroup;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconText;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIcon;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIconHelper;
import com.sollenex.android.stock.view.BrokerView;
import com.sollenex.android.stock.view.PankouAdBar;
import com.sollenex.android.stock.view.QuoteInfoLiteView;
import com.sollenex.android.stock.view.QuoteInfoView;
import com.sollenex.android.stock.view.SlideLayout;
import com.sollenex.android.stock.view.StockDetailDataBar;
import com.sollenex.android.stock.view.StockPrePostView;
import com.sollenex.android.stock.wrapper.HeaderIconHolder;
import com.sollenex.android.stock.wrapper.IntValueHolder;
import com.sollenex.android.stock.wrapper.StockFollowItem;
import com.sollenex.android.stockchart.callback.DragListener;
import com.sollenex.android.stockchart.callback.TouchListener;
import com.sollenex.android.stockchart.listener.EventTracksListener;
import com.sollenex.android.stockchart.fragment.BaseChartFragment;
import com.sollenex.android.stockchart.fragment.SmallChartFragment;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.android.stockchart.model.KlineTimeSharingSetting;
import com.sollenex.android.stockchart.view.pankou.HorizontalPankouBar;
import com.sollenex.android.stockchart.view.pankou.PankouView;
import com.sollenex.android.stockchart.view.pankou.listener.DetailHistoryListener;
import com.sollenex.android.trade.view.TextListPopup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Class-level suppression for JavaScript-enabled web views; the mWebView field is only torn down
 * in onDestroyView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class QuoteFragment extends BaseFragment implements DetailHistoryListener {
    /**
     * Marker event with no data, posted on EventBus when the chart's full-screen button is
     * clicked; subscribers react to its type alone.
     */
    public static class FullScreenClickEvent {
    }

    /**
     * Bundle key under which newInstance stores the parcelable quote and onCreate reads it back.
     */
    private static final String EXTRA_PORTFOLIO = "extra_portfolio";

    private QuoteInfoLiteView quoteInfoLiteView;
    public SmallChartFragment smallChartFragment;
    private TextView mCurrentTv, mChangeTv, mPercentageTv;
    /**
     * Replaced wholesale by onQuoteLoaded and changed in place by onPriceRefreshed through
     * updateQuotec; click listeners read it when clicked, so they see the latest values.
     */
    private StockQuote quote = null;
    /**
     * Last price shown by setStockPriceInfo; 0 means nothing shown yet, which suppresses the flash
     * on the first render.
     */
    private double mPreCurrent;
    private StockColorScheme stockColor = null;
    private WebView mWebView = null;
    public SNBTipsView snbTipsView;
    /**
     * Starts false, is set true in onPause, and is cleared in onResume only after showPrivilegeUI
     * has run, so that call sees true only when resuming after a pause.
     */
    private boolean isPaused = false;
    /**
     * Builds the field lists for the data zone: a compact list (flag true) for the inline view and
     * a full list (flag false) for the pop-up dialog.
     */
    private QuoteFieldParser dataZoneManager = new QuoteFieldParser(this);
    /**
     * Compact list from the latest newSetStockInfo; null or empty marks the quote type as
     * unsupported, and onPriceRefreshed skips the data zone in that case.
     */
    private List<QuoteFieldParser.FieldItem> dataZoneSimpleList;
    private HorizontalPankouBar pankouBar;
    private SlideLayout slideLayout;
    private PankouAdBar pankouAdBar;
    private BrokerView brokerView;
    private LinearLayout iconContainer;
    private LinearLayout ll_calendar;
    private TextView tv_calendar_content;
    /**
     * Its image is switched between the yes and no calendar drawables by refreshFinanceStatus from
     * the stored reminder flag.
     */
    private ImageView iv_calendar_status;//插不插入
    private ImageView iv_calendar_close;
    private boolean isShowTip;

    /**
     * Filled only by onStockFollowInfoQueried, just before renderFollowers reads it.
     */
    private StockFollowInfo stockFollowInfo;
    /**
     * Copied into the chart fragment only inside addChartView, so a listener set after
     * onViewCreated never reaches an existing chart.
     */
    private PankouView.PricePickListener onWudangPricePickedListener;

    /**
     * Supplied by the host through setSuspensionTipView; while null, showSuspensionTips only
     * returns early or does nothing.
     */
    private RelativeLayout suspensionTipView;

    /**
     * Assigned in setStockBasicInfos; until then onResume and onStop skip starting and stopping
     * its refresh.
     */
    private StockPrePostView prePostView;

    /**
     * The quote travels in the fragment arguments so the system can recreate the fragment with the
     * same stock.
     */
    public static QuoteFragment newInstance(StockQuote quote) {
        QuoteFragment fragment = new QuoteFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PORTFOLIO, quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the quote stays null until onQuoteLoaded, and the later lifecycle
        // steps that dereference it need it set.
        if (getArguments() != null) {
            quote = getArguments().getParcelable(EXTRA_PORTFOLIO);
        }
        stockColor = StockColorScheme.getInstance();
    }

    @Override
    public void onPause() {
        // Marks the pause and hides a visible tips pop-up so it does not linger over another
        // screen.
        super.onPause();

        isPaused = true;
        if (snbTipsView != null) {
            snbTipsView.hideIfShowing();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before isPaused is cleared, so its privilege-dependent block runs on a return from
        // pause but not on the first resume.
        showPrivilegeUI();

        isPaused = false;

        // Restarts the pre/post-session refresh that onStop halted.
        if (prePostView != null) {
            prePostView.startRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Binds the header views once; their contents are filled later by onQuoteLoaded.
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.stock_detail_quote_view, container, false);

        mCurrentTv = (TextView) root.findViewById(R.id.stock_current_price);
        mChangeTv = (TextView) root.findViewById(R.id.change_price);
        mPercentageTv = (TextView) root.findViewById(R.id.change_percentage);
        pankouBar = root.findViewById(R.id.horizontal_pankou_bar);
        pankouAdBar = root.findViewById(R.id.pankou_bar_ad);
        brokerView = root.findViewById(R.id.broker_bar);
        iconContainer = root.findViewById(R.id.icon_container);

        // Tapping the icon strip posts a HeaderIconText carrying the symbol read from quote when
        // clicked.
        iconContainer.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                EventBus.getDefault().post(new HeaderIconText(quote.symbol));
            }
        });
        ll_calendar = root.findViewById(R.id.ll_calendar);
        tv_calendar_content = root.findViewById(R.id.tv_content);
        iv_calendar_status = root.findViewById(R.id.iv_calendar);
        iv_calendar_close = root.findViewById(R.id.iv_close);

        slideLayout = root.findViewById(R.id.slide_layout);
        // Horizontal swipes post an IntValueHolder of +1 for left and -1 for right; the subscriber
        // decides what the direction means.
        slideLayout.setOnSlideListener(new SlideLayout.OnSlideListener() {
            @Override
            public void onSlideLeft() {
                EventBus.getDefault().post(new IntValueHolder(1));
            }

            @Override
            public void onSlideRight() {
                EventBus.getDefault().post(new IntValueHolder(-1));
            }
        });
        return root;
    }

    /**
     * 重新加载chart的配置
     */
    public void reloadChartConfig(String period) {
        if (this.smallChartFragment != null) {
            this.smallChartFragment.getKlineConfig();
            this.smallChartFragment.changePeriod(period);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The chart is added before registering on EventBus because sticky events are delivered
        // during register, and handlers such as updateUserPrivilegeStatus use smallChartFragment.
        super.onViewCreated(view, savedInstanceState);
        addChartView();
        EventBus.getDefault().register(this);
    }

    /**
     * With a count of 0 or less the whole followers container is hidden, yet the click listener is
     * still attached below.
     */
    private void renderFollowers() {
        // Followers
        TextView followersText = (TextView) findViewById(R.id.stock_followers);
        if (stockFollowInfo.followCount > 0) {
            String format;
            // At 10000 or more the pattern without the counting word is used, because formatWanYi
            // abbreviates the number; for example 12000 takes the first pattern and 9999 the
            // second.
            if (stockFollowInfo.followCount >= 10000) {
                format = "%s星云用户关注";
            } else {
                format = "%s位星云用户关注";
            }

            followersText.setText(String.format(format, NumberFormatter.formatWanYi(stockFollowInfo.followCount)));
            followersText.setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.followers_container).setVisibility(View.GONE);
        }

        // Opens the followers list for the symbol and name read from quote when tapped, then
        // tracks the tap with the symbol.
        findViewById(R.id.followers_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StockFollowersActivity.class);
                intent.putExtra("extra_symbol", quote.symbol);
                intent.putExtra("extra_name", quote.name);
                startActivity(intent);

                TrackEvent event = new TrackEvent(1600, 9);
                event.put("symbol", quote.symbol);
                EventTracker.track(event);
            }
        });
    }

    /**
     * Sticky, so follower info posted before this fragment registered still arrives; only events
     * whose name equals the current symbol are handled and removed, and others stay for their own
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onStockFollowInfoQueried(StockFollowItem item) {
        if (quote != null && item != null &&
                TextUtils.equals(item.name, quote.symbol)) {
            EventBus.getDefault().removeStickyEvent(item);
            stockFollowInfo = item.followInfo;
            renderFollowers();
        }
    }

    /**
     * Set by setOnDragEventListener and copied into the chart in addChartView only when non-null,
     * so it has to be set before onViewCreated.
     */
    TouchListener onDragEventListener;

    /**
     * Set by setOnPressListener and copied into the chart in addChartView only when non-null, so
     * it has to be set before onViewCreated.
     */
    DragListener onPressListener;

    public void setOnPressListener(DragListener onPressListener) {
        this.onPressListener = onPressListener;
    }

    public void setOnDragEventListener(TouchListener onDragEventListener) {
        this.onDragEventListener = onDragEventListener;
    }

    /**
     * Forwards a period picked in the chart to the host activity when that host is a
     * StockDetailActivity; any other host ignores it.
     */
    private BaseChartFragment.OnChartPeriodChangedListener onChartPeriodChangedListener =
            new BaseChartFragment.OnChartPeriodChangedListener() {
                @Override
                public void onChartPeriodChanged(String period) {
                    if (getActivity() instanceof StockDetailActivity) {
                        ((StockDetailActivity) getActivity()).setPeriod(period);
                    }
                }
            };


    /**
     * Wires the chart child fragment to this fragment's data source, history loader, listeners and
     * privileges, and commits it when new; the host must be a StockDetailActivity and a
     * BaseActivity, and quote must be set.
     */
    private void addChartView() {
        // A child fragment with this tag, for example one restored by the child fragment manager,
        // keeps its arguments. Only a newly created fragment gets arguments and is committed; the
        // client and listeners are set on either one.
        smallChartFragment = (SmallChartFragment) getChildFragmentManager().findFragmentByTag("small_chart_fragment_tag");
        boolean isNew = this.smallChartFragment == null;
        if (isNew) {
            Bundle args = new Bundle();
            args.putParcelable("extra_stock", PriceFormatter.toChartStock(quote));
            // The starting period comes from the host activity, so the cast requires a
            // StockDetailActivity host whenever a new chart is created.
            args.putString("extra_period", ((StockDetailActivity) getActivity()).getPeriod());

            this.smallChartFragment = new SmallChartFragment();
            this.smallChartFragment.setArguments(args);
        }
            // A fresh StockChartDataSource bound to this fragment is set even on a restored chart,
            // because a restored instance carries arguments but no client.
            this.smallChartFragment.setClient(new StockChartDataSource(this));
            this.smallChartFragment.setPankouLoadHistoryListener(this);

            if (onPressListener != null) {
                this.smallChartFragment.onPressListener = onPressListener;
            }

            if (onDragEventListener != null) {
                this.smallChartFragment.onDragEventListener = onDragEventListener;
            }

            this.smallChartFragment.eventTracksListener = stockChartEventTracks;

            this.smallChartFragment.onWudangPricePickedListener = onWudangPricePickedListener;

            this.smallChartFragment.setOnChartPeriodChangedListener(onChartPeriodChangedListener);

            // Level-2 access is decided from the quote type at creation and is re-sent by
            // onQuoteLoaded, showPrivilegeUI and the privilege-change event.
            this.smallChartFragment.haveHkLevel2Privilege(
                    PrivilegeManager.getInstance().hasHkLv2Permission(quote.type));

            // Only a new fragment is committed, and only while the host reports itself visible;
            // otherwise the new instance stays unattached.
            if (isNew && ((BaseActivity) getActivity()).isVisible()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.small_chart_fragment_container, this.smallChartFragment, "small_chart_fragment_tag");
                transaction.commit();
            }

            this.smallChartFragment.setOnFullScreenClickListener(new BaseChartFragment.OnFullScreenClickListener() {
                @Override
                public void onFullScreenClick() {
                    EventBus.getDefault().post(new FullScreenClickEvent());
                }
            });

            this.smallChartFragment.setKlineConfigGetter(new BaseChartFragment.KlineSettingGetter() {
                @Override
                public KlineSetting getKlineSetting() {
                    return ChartIndicatorSettings.klineSetting(getActivity());
                }

                @Override
                public KlineTimeSharingSetting getKlineTimeSharingSetting() {
                    return ChartIndicatorSettings.timeSharingSetting(getActivity());
                }

            });

            this.smallChartFragment.setOnKlineConfigClickListener(new BaseChartFragment.OnKlineConfigClickListener() {
                @Override
                public void onKlineConfigClick(View klineConfigView) {
                    Intent intent = new Intent(getContext(), KLineSettingActivity.class);
                    // When the tapped view carries an Integer tag, it is passed as the setting
                    // type; otherwise the settings screen opens without one.
                    if (klineConfigView != null &&
                            klineConfigView.getTag() != null &&
                            klineConfigView.getTag() instanceof Integer) {
                        intent.putExtra("extra_kline_setting_type",
                                ((Integer) klineConfigView.getTag()).intValue());
                    }
                    startActivity(intent);
                }
            });
    }

    /**
     * 设置header 基本信息, 价格信息. 和 chartActivity
     */
    public void onQuoteLoaded(StockQuote quote, boolean forceRefresh) {

        View v = getView();
        if (v != null) {
            this.quote = quote;

            if (this.quote.type == 80) {
                findViewById(R.id.small_chart_fragment_container).setVisibility(View.GONE);
            }

            if (smallChartFragment != null) {
                // Exit-right is only ever switched on here, never off, so a later quote of a type
                // that does not support it leaves the earlier setting in place.
                if (PriceFormatter.supportsExitRight(this.quote.type)) {
                    smallChartFragment.setExitRightEnable(true);
                }

                // forceRefresh is passed to the chart's updateStock together with the converted
                // quote.
                smallChartFragment.updateStock(PriceFormatter.toChartStock(this.quote), forceRefresh);
                smallChartFragment.haveHkLevel2Privilege(PrivilegeManager.getInstance().hasHkLv2Permission(quote.type));
            }

            // setViewData must precede setDataBar's response handling, since both read quote and
            // the data bar reuses stockColor.
            setViewData();
            showPrivilegeUI();
            setDataBar();
        }
    }

    /**
     * Requests the suspension and relation data for the symbol and fills the data bar with the
     * relation list on success.
     */
    private void setDataBar() {
        // Makes sure the API session exists before its HTTP client is fetched.
        ApiSession.getOrCreateInstance();
        // The request is bound to this fragment through HostBoundRequest; a null response body
        // leaves the bar unchanged, and a failure is shown as a toast.
        ApiSession.getHttpClient().fetchSuspensionTips(quote.symbol, new HostBoundRequest<StockSuspensionTips>(this) {
            @Override
            public void onSuccess(StockSuspensionTips stockSuspensionTips) {
                StockDetailDataBar dataBar = (StockDetailDataBar) findViewById(R.id.stock_detail_data_bar);
                if (stockSuspensionTips != null) {
                    List<StockDataBar> dataList = stockSuspensionTips.getRelation();
                    dataBar.setData(quote, dataList, stockColor);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });

    }

    /**
     * A null tip or a tip of type 2 hides the view; otherwise it shows the tip content, with a
     * close button and a tap that opens the full text.
     */
    private void showSuspensionTips(final StockSuspensionTips.AlertBean tip) {
        if (tip == null | (tip != null &&
                tip.getType() == 2)) {
            if (suspensionTipView != null) {
                suspensionTipView.setVisibility(View.GONE);
            }
            return;
        }
        String adKey = getAdKey(quote);
        boolean needShow = PrivilegePreferences.getBooleanIn(getContext(), adKey, true, "DragonAndTiger");
        // A dismissal is kept as the market key set to false plus the last closed tip id. The tip
        // is skipped only when both match, so closing tip 7 on a Hong Kong stock hides tip 7 there
        // but tip 8 still shows.
        if (!needShow && PrivilegePreferences.getIntIn(getContext(), "TipsID", 0, "DragonAndTiger") == tip.getId()) {
            return;
        }

        if (suspensionTipView != null) {
            final TextView textView = suspensionTipView.findViewById(R.id.suspension_about_header_tips);
            ImageView close = suspensionTipView.findViewById(R.id.suspension_about_header_close);
            // Empty content hides the view instead of showing a blank banner.
            if (!TextUtils.isEmpty(tip.getContent())) {
                suspensionTipView.setVisibility(View.VISIBLE);
                textView.setText(tip.getContent());
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        suspensionTipView.setVisibility(View.GONE);
                        saveAdPref(quote, tip, "DragonAndTiger");
                    }
                });
                suspensionTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog commonDialog = CommonDialog.create(getContext());
                        // The leading spaces indent the first line of the dialog text.
                        commonDialog.setContent("      " + tip.getContent());
                        commonDialog.getContentText().setTextSize(15);
                        commonDialog.setMidButton("已了解");
                        commonDialog.setClickListener(new CommonDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(CommonDialog commonDialog, int which) {
                                // Only the button reported as 1, the middle "understood" button
                                // set above, dismisses the dialog.
                                if (which == 1) {
                                    commonDialog.dismiss();
                                }
                            }
                        });
                        commonDialog.show();
                    }
                });

            } else {
                suspensionTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores both halves of the dismissal that showSuspensionTips checks: the market key turned
     * off and the id of the closed tip.
     */
    private void saveAdPref(StockQuote quote, StockSuspensionTips.AlertBean tip, String fromRegin) {
        PrivilegePreferences.putBooleanIn(getContext(), getAdKey(quote), false, fromRegin);
        PrivilegePreferences.putIntIn(getContext(), "TipsID", tip.getId(), fromRegin);
    }

    /**
     * Maps the quote to a market key: Hong Kong is checked first, then Shanghai/Shenzhen, and
     * every other type falls back to "us".
     */
    private String getAdKey(StockQuote quote) {
        String key = "us";
        if (PriceFormatter.isHongKong(quote.type)) {
            key = "hk";
        } else if (PriceFormatter.isShanghaiShenzhen(quote.type)) {
            key = "hs";
        }
        return key;
    }

    /**
     * A null or empty compact list means the type cannot be shown; the non-cancelable dialog then
     * finishes the host activity when confirmed or cancelled.
     */
    private void checkIsSupportStock() {
        if (dataZoneSimpleList == null || dataZoneSimpleList.size() == 0) {
            // Posts the dialog to the UI thread, so getActivity must be non-null at the time of
            // the call.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.tip)
                            .content(R.string.stock_type_not_support)
                            .positiveText(R.string.confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            })
                            .cancelable(false)
                            .show();
                }
            });
        }
    }

    /**
     * The header runs first because it creates prePostView, which the later privilege and
     * lifecycle code checks for.
     */
    private void setViewData() {
        setStockBasicInfos();  //头部价格内容
        newSetStockInfo();     //info 按块显示
    }

    /**
     * Flashes a view by fading it in over 400 ms and then out over 600 ms; the fade-out starts
     * from the end callback.
     */
    private void showChangedAnimation(View view) {
        // Clearing first lets a new tick restart the flash instead of stacking on a running one.
        view.clearAnimation();

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(400);
        fadeInAnimation.setStartOffset(0);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
                fadeOutAnimation.setDuration(600);
                fadeOutAnimation.setStartOffset(0);
                view.startAnimation(fadeOutAnimation);
            }
        });

        view.startAnimation(fadeInAnimation);
    }

    /**
     * Colors price, change and percentage by the sign of the change. A leading plus appears only
     * for a positive change, and the percentage is formatted to two decimals, so percent 1.234
     * with a rise gives "+1.23%".
     */
    private void setStockPriceInfo() {
        double current = quote.current;
        setCurrentPriceText(PriceFormatter.formatPrice(quote.tickSize, current));
        double change = quote.change;
        int color = stockColor.getChangeColor(change);

        mCurrentTv.setTextColor(color);
        mChangeTv.setTextColor(color);
        mPercentageTv.setTextColor(color);

        String prefix = "";
        if (change > 0) {
            prefix = "+";
        }
        Spannable changeStr = new SpannableString(String.format("%s%s", prefix, PriceFormatter.formatPrice(quote.tickSize, change)));
        Spannable percentageStr = new SpannableString(String.format("%s%.2f%%", prefix, quote.percent));

        changeStr.length();
        percentageStr.length();
        // One 0.9 relative-size span is applied over the full length of both the change and
        // percentage texts.
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.9f);
        changeStr.setSpan(relativeSizeSpan, 0, changeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        percentageStr.setSpan(relativeSizeSpan, 0, percentageStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mChangeTv.setText(changeStr);
        mPercentageTv.setText(percentageStr);

        // A flash needs a previous price that is non-zero and different; 10.00 to 10.05 flashes in
        // the up color, while the first render (previous 0) and an unchanged tick do not.
        if (mPreCurrent != 0 && mPreCurrent != current) {
            final View view = findViewById(R.id.stock_price_info_bg);
            // The flash background is sized to the current price text's width at this moment.
            view.setLayoutParams(new RelativeLayout.LayoutParams(mCurrentTv.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT));
            color = stockColor.getChangeColor(current - mPreCurrent);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Integer math gives an alpha of 128 * 2 / 5 = 51 over the change color.
            view.setBackgroundColor(Color.argb(128 * 2 / 5, red, green, blue));
            showChangedAnimation(view);
        }
        // Remembered for the next tick's comparison.
        mPreCurrent = current;
    }

    private void setCurrentPriceText(String currentText) {
        // For status 0, an exact "0.00" is shown as "--"; any other text, including zero written
        // with a different number of decimals, is shown as given.
        if (quote != null && quote.status == 0) {
            if (currentText.equals("0.00")) {
                mCurrentTv.setText("--");
                return;
            }
        }
        mCurrentTv.setText(currentText);
    }

    /**
     * Fills the price block and sets up the pre/post-session view again on every call with a new
     * data source, current quote and level-2 flag, then starts its refresh.
     */
    private void setStockBasicInfos() {
        setStockPriceInfo();

        prePostView = ((StockPrePostView) getView().findViewById(R.id.stock_per_post_view));
        prePostView.setClient(new StockChartDataSource(this));
        prePostView.setQuote(quote, stockColor);
        prePostView.setShowFullSession(PrivilegeManager.getInstance().hasHkLv2Permission(quote.type));
        prePostView.startRefresh();

        setUpdatedTime();

        // Types 19, 20, 21 and 22 hide the chart container here, in addition to the type-80 check
        // in onQuoteLoaded.
        if (quote.type == 19 || quote.type == 22 ||
                quote.type == 20 || quote.type == 21) {
            getView().findViewById(R.id.small_chart_fragment_container).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the margin financing block and wires its expand toggle, application link and
     * instructions link.
     */
    private void showMarginFinancingView() {
        final View marginView = findViewById(R.id.margin_financing_info_view);
        marginView.setVisibility(View.VISIBLE);
        marginView.findViewById(R.id.expand_margin_financing_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View detailView = findViewById(R.id.margin_financing_detail_view);
                // Toggles the detail, then reads the new visibility so the arrow points up when
                // expanded and down when collapsed.
                detailView.setVisibility(detailView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                boolean expended = detailView.getVisibility() == View.VISIBLE;
                ((ImageView) marginView.findViewById(R.id.arrow)).setImageResource(
                        expended ? R.drawable.arrow_up : R.drawable.arrow_down
                );

                EventTracker.track(1600, 41);
            }
        });
        marginView.findViewById(R.id.apply_for_financing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open("https://i.broker.example", getContext());
                EventTracker.track(1600, 42);
            }
        });
        marginView.findViewById(R.id.financing_instructions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDarkTheme = ThemeManager.getInstance().isDarkTheme();
                // The instructions page is asked for its dark variant when the app theme is dark.
                UrlOpener.open("https://i.broker.example/instructions/financing" + (isDarkTheme ? "?theme=dark" : ""), getContext());
            }
        });
    }

    /**
     * Fills the detail rows; the rate is inserted into a formatted string resource instead of
     * being shown raw.
     */
    private void setMarginFinancingDetailValue(String longInitialIM,
                                               String shortInitialIM,
                                               String maintenanceIM,
                                               String financingRateFloatPct) {
        View detailContainerView = findViewById(R.id.margin_financing_detail_view);
        ((TextView) detailContainerView.findViewById(R.id.long_initial_margin_value)).setText(longInitialIM);
        ((TextView) detailContainerView.findViewById(R.id.overnight_margin_value)).setText(shortInitialIM);
        ((TextView) detailContainerView.findViewById(R.id.long_maintenance_margin_value)).setText(maintenanceIM);
        ((TextView) detailContainerView.findViewById(R.id.margin_financing_rate)).setText(
                getString(R.string.margin_financing_rate_desc, financingRateFloatPct));
    }

    /**
     * Builds the compact field list, runs the support check, and shows or hides the inline info
     * block to match.
     */
    private void newSetStockInfo() {
        dataZoneSimpleList = dataZoneManager.buildItems(quote, true);
        checkIsSupportStock();
        LinearLayout infoLayout = (LinearLayout) getView().findViewById(R.id.stock_info_layout);

        if (dataZoneSimpleList == null || dataZoneSimpleList.size() == 0) {
            infoLayout.setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.stock_info_more).setVisibility(View.VISIBLE);
            // The lite view is created once and kept as the layout's first child, so later
            // refreshes only swap its data; it keeps the quote it was built with.
            if (infoLayout.getChildCount() == 0) {
                quoteInfoLiteView = new QuoteInfoLiteView(getContext(), stockColor, quote);
                infoLayout.addView(quoteInfoLiteView);
            } else {
                quoteInfoLiteView = (QuoteInfoLiteView) infoLayout.getChildAt(0);
            }

            quoteInfoLiteView.setData(dataZoneSimpleList);
            quoteInfoLiteView.refresh();

            // Each tap builds a fresh full list (flag false) from the current quote and shows it
            // in a dialog, so the dialog never shows stale fields.
            findViewById(R.id.stock_info_layout_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout view = (LinearLayout) View.inflate(getContext(), R.layout.quote_info, null);
                    final LinearLayout rootInfo = (LinearLayout) view.findViewById(R.id.root_info_image);
                    final RelativeLayout title = (RelativeLayout) view.findViewById(R.id.quote_info_title_root);
                    final QuoteInfoView quoteInfoView = new QuoteInfoView(getContext(), stockColor, quote);
                    quoteInfoView.setData(dataZoneManager.buildItems(quote, false));
                    quoteInfoView.refresh();
                    view.addView(quoteInfoView);

                    if (quote == null || false == PriceFormatter.showMoreInfo(quote.type)) {   //这里判断quote 空的
                        rootInfo.setVisibility(View.GONE);
                    } else {
                        rootInfo.setVisibility(View.VISIBLE);
                    }

                    // The dialog is shown before the listeners below are attached because they
                    // need the dialog instance to dismiss it.
                    final MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).customView(view, false).show();

                    quoteInfoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Opens a bundled help page in the H5 screen.
                    rootInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), H5Activity.class);
                            intent.putExtra("extra_url", "file:///android_asset/quoteinfo/stock_more.html");
                            startActivity(intent);
                        }
                    });

                    TrackEvent trackEvent = new TrackEvent(1600, 3);
                    trackEvent.put("symbol", quote.symbol);
                    trackEvent.put("type", String.valueOf(quote.type));
                    EventTracker.track(trackEvent);
                }
            });

            setUserPrivilegeIcon();
        }
    }

    private void setUserPrivilegeIcon() {
    }

    /**
     * Always refreshes the order-book bar. The rest runs only while isPaused is true: isPaused
     * starts false and onResume clears it after this call, so the first resume skips it and later
     * resumes after a pause run it.
     */
    private void showPrivilegeUI() {
        setHorizontalPankouBar();

        if (isPaused) {
            setUserPrivilegeIcon();

            if (smallChartFragment != null) {
                smallChartFragment.haveHkLevel2Privilege(PrivilegeManager.getInstance().hasHkLv2Permission(quote.type));
            }

            //为什么第一次onResume的时候会进不来呢？
            if (PriceFormatter.supportsBroker(quote.type)) {
                // Only ever shows the broker view here; hiding is left to setHorizontalPankouBar.
                if (brokerView != null && PrivilegeManager.getInstance().hasHkLv2Permission(quote.type)) {
                    brokerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Chooses among three states for the order-book and broker views: shown with full setup when
     * quote permission exists, hidden with an optional disclaimer when Hong Kong level 2 is
     * unavailable, and hidden otherwise. Types without the bar hide the ad bar too.
     */
    private void setHorizontalPankouBar() {
        // Illegal types leave all three views exactly as they were.
        if (quote.isIllegalType()) {
            return;
        }

        if (haveHorizontalPankou(this.quote.type)) {
            PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
            if (privilegeManager.hasQuotePermission(this.quote.type)) {
                // The ad bar's animation is stopped when the real bar takes over.
                pankouAdBar.stopAnimation();
                pankouBar.setVisibility(View.VISIBLE);
                pankouBar.setStock(PriceFormatter.toChartStock(quote));
                pankouBar.setColors(stockColor.getUpColor(), stockColor.getDownColor(), stockColor.getFlatColor());
                pankouBar.setBarColors(ResourceUtils.getColorFromTheme(R.attr.attr_pankou_bar_blue, getActivity()),
                        ResourceUtils.getColorFromTheme(R.attr.attr_color_gold, getActivity()));

                pankouBar.setPankouSizeChooseListener(new HorizontalPankouBar.PankouSizeChooseListener() {
                    @Override
                    public void onSizeChosen(TextView sizeTV, String currentText) {
                        showPankouSizeOptionsMenu(sizeTV, currentText);
                    }
                });

                // The broker view needs both broker support for the type and Hong Kong level-2
                // permission.
                if (PriceFormatter.supportsBroker(this.quote.type) &&
                        PrivilegeManager.getInstance().hasHkLv2Permission(this.quote.type)) {
                    brokerView.setVisibility(View.VISIBLE);
                    brokerView.setIndicatorColors(ResourceUtils.getColorFromTheme(R.attr.attr_pankou_bar_blue, getActivity()),
                            ResourceUtils.getColorFromTheme(R.attr.attr_color_gold, getActivity()));
                    brokerView.setQuoteData(quote);
                    brokerView.setBrokerMoreClickListener(new BrokerView.BrokerMoreListener() {
                        @Override
                        public void onMoreClick() {
                            if (getActivity() != null) {
                                BrokerDetailActivity.start(getActivity(), quote);
                                TrackEvent trackEvent = new TrackEvent(1600, 77);
                                trackEvent.put("symbol", quote.symbol);
                                EventTracker.track(trackEvent);
                            }
                        }
                    });
                }
            } else if (privilegeManager.isHkLv2Unavailable(this.quote.type)) {
                pankouBar.setVisibility(View.GONE);
                brokerView.setVisibility(View.GONE);
                // The disclaimer is shown only when the Hong Kong agreement is still needed.
                if (privilegeManager.needsHkAgreement(this.quote.type)) {
                    privilegeManager.showHkDisclaimer(getActivity());
                }
            } else {
                pankouBar.setVisibility(View.GONE);
                brokerView.setVisibility(View.GONE);
                pankouAdBar.stopAnimation();

            }
        } else {
            pankouBar.setVisibility(View.GONE);
            pankouAdBar.setVisibility(View.GONE);
            brokerView.setVisibility(View.GONE);
        }

    }

    /**
     * Market checks use quote.type while the 80 check uses the argument; every caller passes
     * quote.type, so both refer to the same value.
     */
    private boolean haveHorizontalPankou(int type) {
        return ((PriceFormatter.isHongKong(this.quote.type) || PriceFormatter.isSupportedMarket(this.quote.type))
                && !PriceFormatter.isExcludedType(this.quote.type)
                && type != 80);
    }

    /**
     * Lists the bar's size configurations with the current one marked, and hands the chosen name
     * back to the bar.
     */
    private void showPankouSizeOptionsMenu(View sizeChooser, String currentValue) {
        TextListPopup popupMenu = new TextListPopup(getActivity(), pankouBar.getSizeConfigNames(), currentValue);
        // The transparent, non-null background plus outside-touchable lets a tap outside the popup
        // dismiss it.
        popupMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);
        popupMenu.setContainerBackground(ResourceUtils.getDrawableFromTheme(R.attr.attr_pop_bg, getActivity()));
        popupMenu.setOnItemSelectedListener(new TextListPopup.OnItemSelectedListener() {
            @Override
            public void onSNBFloatListItemClick(String item, int position) {
                pankouBar.selectSize(item);
            }
        });
        popupMenu.showAsDropDown(sizeChooser);
    }

    /**
     * 更新current 涨跌幅等
     */
    private void updatePrice() {
        setStockPriceInfo();

        int stockType = Integer.valueOf(quote.type);
        boolean isMarketClosed = (stockType == 20 || stockType == 18);
        if (!isMarketClosed) {
            setCurrentPriceText(PriceFormatter.formatPrice(quote.tickSize, quote.current));
            setUpdatedTime();
        }

        if (smallChartFragment != null) {
            smallChartFragment.refreshCurrent(PriceFormatter.toCurrentData(quote));
        }
    }

    private void setUpdatedTime() {
    }

    @Override
    public void onDestroyView() {
        // The web view is detached from its parent before destroy, and only when it is still
        // attached.
        if (mWebView != null && mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        // Matches the register in onViewCreated, so view-based handlers do not run after the views
        // are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    /**
     * 刷新实时 price 信息
     */
    public void onPriceRefreshed(Quotec quotec) {
        if (isAdded()) {
            quote.updateQuotec(quotec);
            updatePrice();

            // update quote data zone
            if (dataZoneSimpleList != null && dataZoneSimpleList.size() != 0) {
                quoteInfoLiteView.setData(dataZoneManager.buildItemsWithQuote(quote, quotec, true));
                quoteInfoLiteView.refresh();
            }

        }
    }

    public SmallChartFragment getSmallChartFragment() {
        return smallChartFragment;
    }

    /**
     * Only the field changes; it reaches the chart at the next addChartView.
     */
    public void setOnWudangPricePickedListener(PankouView.PricePickListener onWudangPricePickedListener) {
        this.onWudangPricePickedListener = onWudangPricePickedListener;
    }

    /**
     * Ignored until the chart fragment exists.
     */
    public void setWudangPricePickEnable(boolean enable) {
        if (smallChartFragment != null) {
            smallChartFragment.setPankouPricePickEnable(enable);
        }
    }

    /**
     * Loads older trade details only for the current symbol and when lastTradeTime is not the -1
     * sentinel.
     */
    @Override
    public void onLoadDetailHistory(String symbol, long lastTradeTime) {
        if (!TextUtils.isEmpty(symbol) &&
                TextUtils.equals(symbol, quote.symbol) &&
                lastTradeTime != -1L) {
            TradeDetailLoader.loadTradeDetails(symbol, lastTradeTime);
        }
    }

    /**
     * Turns chart interactions into tracking events tagged with the symbol and type; the name
     * "big" switches two of the methods to the 1602 event group.
     */
    EventTracksListener stockChartEventTracks = new EventTracksListener() {
        @Override
        public void trackNameTypeValue(String name, String nameValue, int typeValue) {
            TrackEvent event = new TrackEvent(1600, 6);
            if (name.equals("big")) {
                event = new TrackEvent(1602, 6);
            }
            event.put("symbol", quote.symbol);
            event.put("name", nameValue);
            event.put("type", String.valueOf(quote.type));
            event.put("tab_id", String.valueOf(typeValue));
            EventTracker.track(event);
        }

        @Override
        public void trackNameValue(String name, int value) {
            TrackEvent event = new TrackEvent(1600, 7);
            event.put("symbol", quote.symbol);
            event.put("type", String.valueOf(quote.type));
            EventTracker.track(event);
        }

        @Override
        public void trackPeriodType(int value) {
            TrackEvent event = new TrackEvent(1602, 4);
            event.put("symbol", quote.symbol);
            event.put("type", String.valueOf(quote.type));
            EventTracker.track(event);
        }

        @Override
        public void trackName(String name) {
            TrackEvent event = new TrackEvent(1600, 5);
            if (name.equals("big")) {
                event = new TrackEvent(1602, 7);
            }
            event.put("symbol", quote.symbol);
            event.put("type", String.valueOf(quote.type));
            EventTracker.track(event);
        }
    };

    /**
     * Provides the banner that showSuspensionTips fills.
     */
    public void setSuspensionTipView(RelativeLayout suspensionTipView) {
        this.suspensionTipView = suspensionTipView;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pankouAdBar != null) {
            EventBus.getDefault().unregister(pankouBar);
        }
        if (brokerView != null) {
            EventBus.getDefault().unregister(brokerView);
        }

        // Stops the pre/post-session polling while not visible; onResume restarts it.
        if (prePostView != null) {
            prePostView.stopRefresh();
        }
    }

    /**
     * Sticky, so a privilege change made on another screen is applied when this fragment registers
     * or returns; the event is consumed only when it carries a privilege.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)  //权限修改
    public void updateUserPrivilegeStatus(PrivilegeManager.PrivilegeChangedEvent event) {
        if (event != null && event.privilege != null) {
            EventBus.getDefault().removeStickyEvent(event);
            showPrivilegeUI();
            setUserPrivilegeIcon();

            if (smallChartFragment != null && quote != null) {
                smallChartFragment.haveHkLevel2Privilege(PrivilegeManager.getInstance().hasHkLv2Permission(quote.type));
            }

            if (prePostView != null) {
                prePostView.setShowFullSession(PrivilegeManager.getInstance().hasHkLv2Permission(quote.type));
            }
        }
    }

    /**
     * Sticky and ignored unless the group's title equals the current symbol, so another stock's
     * icons stay queued. It rebuilds the icon strip and, for a type-3 icon, shows the calendar
     * reminder strip unless the user closed it earlier.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshHeaderIcon(HeaderIconGroup headerIconGroup) {
        if (headerIconGroup == null || headerIconGroup.icons == null) {
            return;
        }
        if (!TextUtils.equals(headerIconGroup.title, quote.symbol)) {
            return;
        }

        EventBus.getDefault().removeStickyEvent(headerIconGroup);
        iconContainer.removeAllViews();
        StockHeaderIcon headerIcon_calendar = null;
        ImageView iv_header_icon_calendar = null;
        // When several icons have type 3, the last one becomes the calendar icon.
        for (StockHeaderIcon stockHeaderIcon : headerIconGroup.icons) {
            ImageView iv = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.iv_stock_header_icon,
                    iconContainer, false);
            iv.setImageResource(StockHeaderIconHelper.getIconResource(stockHeaderIcon.type, quote));
            iconContainer.addView(iv);

            if (stockHeaderIcon.type == 3) {
                headerIcon_calendar = stockHeaderIcon;
                iv_header_icon_calendar = iv;
            }
        }

        if (headerIcon_calendar == null) {
            return;
        }

        // The close flag key is "close:" plus symbol plus content, so for symbol ABC and content
        // E1 it is "close:ABCE1", while the reminder flag uses "ABCE1".
        final String key = "close:" + quote.symbol + headerIcon_calendar.content;
        if (SharedPreferencesUtil.getBooleanData(getContext(), key, false)) {
            return;
        }

        ll_calendar.setVisibility(View.VISIBLE);
        tv_calendar_content.setText(headerIcon_calendar.content);

        // Sets the status icon before any tap so it shows whether a reminder is already stored.
        refreshFinanceStatus(headerIcon_calendar);

        final StockHeaderIcon finalHeaderIcon_calendar = headerIcon_calendar;

        iv_calendar_status.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // The stored flag decides the action: true deletes the reminder and false adds
                // one; the call also refreshes the icon.
                if (refreshFinanceStatus(finalHeaderIcon_calendar)) {
                    deleteCalendar(finalHeaderIcon_calendar);
                } else {
                    addCalendar(finalHeaderIcon_calendar);
                }
                TrackEvent trackEvent = new TrackEvent(1600, 131);
                trackEvent.put("symbol", quote.symbol);
                trackEvent.put("type", quote.type + "");
                EventTracker.track(trackEvent);
            }
        });

        final ImageView finalIv_header_icon_calendar = iv_header_icon_calendar;
        iv_calendar_close.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // Closing is stored per symbol and content, so the strip stays hidden for this
                // item but returns for new content.
                SharedPreferencesUtil.saveBooleanData(getContext(), key, true);
                ll_calendar.setVisibility(View.GONE);

                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_small);
                finalIv_header_icon_calendar.startAnimation(anim);

                TrackEvent trackEvent = new TrackEvent(1600, 132);
                trackEvent.put("symbol", quote.symbol);
                trackEvent.put("type", quote.type + "");

                EventTracker.track(trackEvent);
            }
        });
    }

    /**
     * Not sticky. addCalendar and deleteCalendar post this event after success, so this fragment
     * and any other subscriber resync the status icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void financeCalendarEvent(HeaderIconHolder headerIconHolder) {
        refreshFinanceStatus(headerIconHolder.headerIcon);
    }

    /**
     * Does nothing until both calendar permissions are granted; hasPermission then asks for them
     * and the user has to tap again. Title and description are the icon title and content joined
     * by a space, and the event starts at begin.
     */
    private void addCalendar(StockHeaderIcon headerIcon) {
        try {
            if (hasPermission()) {
                String title = headerIcon.title + " " + headerIcon.content;
                boolean result = CalendarUtils.addEventWithReminder(getContext(), title, title, headerIcon.begin, 0);

                if (result) {
                    ToastUtil.show("已添加日历提醒");
                    // The reminder flag is saved only when the calendar insert reports success, so
                    // the icon never claims a reminder that was not written.
                    SharedPreferencesUtil.saveBooleanData(getContext(), quote.symbol + headerIcon.content, true);
                    EventBus.getDefault().post(new HeaderIconHolder(headerIcon));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the same composed title that addCalendar writes, so both must build it the same
     * way.
     */
    private void deleteCalendar(StockHeaderIcon headerIcon) {
        try {
            if (hasPermission()) {
                String title = headerIcon.title + " " + headerIcon.content;
                boolean result = CalendarUtils.deleteEventsByTitle(getContext(), title);

                if (result) {
                    ToastUtil.show("已删除日历提醒");
                    SharedPreferencesUtil.saveBooleanData(getContext(), quote.symbol + headerIcon.content, false);
                    EventBus.getDefault().post(new HeaderIconHolder(headerIcon));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when both calendar permissions are held; otherwise it starts the request
     * with code 100 and returns false right away, without waiting for the answer.
     */
    private boolean hasPermission() {
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)) {
            // Already have permission, do the thing
            return true;
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,
                    "星云想访问您的日历，发布财报当天您将收到日历提醒",
                    100, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
            return false;
        }
    }

    /**
     * Reads the reminder flag keyed by symbol plus content (default false), shows the matching
     * icon, and returns the flag for callers to branch on.
     */
    private boolean refreshFinanceStatus(StockHeaderIcon headerIcon_calendar) {
        boolean isChecked = SharedPreferencesUtil.getBooleanData(getContext(), quote.symbol + headerIcon_calendar.content, false);
        if (isChecked) {
            iv_calendar_status.setImageResource(R.drawable.icon_calendar_yes);
        } else {
            iv_calendar_status.setImageResource(R.drawable.icon_calendar_no);
        }

        return isChecked;
    }
}
