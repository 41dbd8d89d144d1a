/*
 * Hosts the portfolio screen and switches between three child PortfolioFragment pages by page
 * type: 1 is stocks, 2 is funds and 3 is cubes. onCreate reads the arguments and binds
 * MessageService. onCreateView inflates the layout once, sizes the custom action bar, wires its
 * buttons and calls renderPage, which hides the other children and adds or shows the chosen one.
 * The bound service reaches the stock and fund children and the index quote view either directly
 * or through mServiceConnection, whichever comes later. When the screen shows another user's
 * portfolio, the self-only actions, the quote view and the delay tip are hidden, and EventBus
 * list-change events keep the tip views in sync.
 */
package com.sollenex.android.stock.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.stock.StockSettingActivity;
import com.sollenex.android.stock.model.StockQuoteV4;
import com.sollenex.android.stock.view.PortfolioHKDelayTipView;
import com.sollenex.android.stock.view.PortfolioNoticeTipView;
import com.sollenex.android.stock.view.StockMultiMarketIndexQuoteView;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as a RefreshListener, so an outside refresh reaches only the child fragment for the
 * current page.
 */
public class PortfolioContainerFragment extends BaseFragment implements BaseFragment.RefreshListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_PAGE_TYPE = "arg_page_type";
    public static final String ARG_USER_ID = "arg_user_id";
    private PortfolioHKDelayTipView mPortfolioHKDelayTipView;
    private PortfolioNoticeTipView mPortfolioNoticeTipView;

    /**
     * Page type as mapped in renderPage; stays 1 when the fragment has no arguments.
     */
    private int mPageType = 1;
    /**
     * A negative id, the default -1, means the signed-in user's own portfolio.
     */
    private long mUserId = -1;
    private boolean isSelf = true;

    private PortfolioFragment mStockFragment;
    private PortfolioFragment mCubeFragment;
    private PortfolioFragment mFundFragment;
    /**
     * Nothing in this class posts to this handler; onDestroy clears anything queued on it.
     */
    private Handler mHandler = new Handler();

    private View mPortflioContainerView;
    private View mActionBar;
    /**
     * Root view kept across view recreation so the layout is inflated only once per fragment
     * instance.
     */
    private View mContainerView;

    private StockMultiMarketIndexQuoteView multiMarketIndexQuoteView;
    public int getPageType() {
        return mPageType;
    }

    public void setPageType(int pageType) {
        mPageType = pageType;
    }
    public static final String CUBE_FRAGMENT_TAG = "cube_fragment";
    public static final String STOCK_FRAGMENT_TAG = "stock_fragment";
    public static final String FUND_FRAGMENT_TAG = "fund_fragment";
    /**
     * Shared handler for the action-bar buttons, dispatched by view id; only the buttons
     * registered in setActionBarListener can reach it.
     */
    private View.OnClickListener mActionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_create_cube) {
                createCube();
            } else if (v.getId() == R.id.action_search) {
                Intent intent = new Intent(getContext(), USearchActivity.class);
                intent.putExtra("extra_from_page", "otl");
                startActivity(intent, R.anim.pop_in, R.anim.default_fade_out);
                EventTracker.track(new TrackEvent(1400, 1));
            } else if (v.getId() == R.id.action_message) {
                // Messages open only when the host is MainActivity; under any other activity the
                // tap does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showMessages();
                }
            } else if (v.getId() == R.id.action_more) {
                Intent intent = new Intent(getContext(), StockSettingActivity.class);
                // On the fund page the settings screen gets an extra asking it to hide stock
                // notifications.
                if (mPageType == 2) {
                    intent.putExtra("extra_hide_stock_notify", true);
                }
                startActivity(intent);
            } else if (v.getId() == R.id.action_back) {
                // Reached only for another user's portfolio, where action_back is the sole wired
                // action.
                getActivity().finish();
            }
        }
    };


    /**
     * The position becomes the page type, so it must be 1, 2 or 3 for renderPage to show anything;
     * pass a negative userId for the own portfolio.
     */
    public static PortfolioContainerFragment newInstance(int position, long userId) {
        PortfolioContainerFragment fragment = new PortfolioContainerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_PAGE_TYPE, position);
        arguments.putLong(ARG_USER_ID, userId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay in place: page 1, user -1, and therefore isSelf is
        // true.
        if (getArguments() != null) {
            mPageType = getArguments().getInt(ARG_PAGE_TYPE);
            mUserId = getArguments().getLong(ARG_USER_ID, -1);
        }
        // For example, userId 1001 gives isSelf false and -1 gives true.
        isSelf = mUserId < 0;
        // Binding here is paired with unbinding in onDestroy; the service arrives asynchronously
        // through mServiceConnection.
        getContext().bindService(new Intent(getContext(), MessageService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the current page type back into the arguments, so a recreated fragment's onCreate
        // restores the last tab selected rather than the one it was created with.
        if (getArguments() != null) {
            getArguments().putInt(ARG_PAGE_TYPE, mPageType);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_portfolio_container,container,false);
            mPortflioContainerView = mContainerView.findViewById(R.id.portfolio_root_view);
            // Top padding equal to the status bar height makes the content start below the status
            // bar.
            mPortflioContainerView.setPadding(0, StatusBarUtil2.getStatusBarHeight(getContext()), 0, 0);

            mActionBar = mContainerView.findViewById(R.id.portfolio_action_bar);
            ViewGroup.LayoutParams layoutParams = mActionBar.getLayoutParams();
            // The bar's height is the status bar height plus the action bar height, with the
            // status bar height as top padding, so the buttons fill the lower part; values of 24
            // and 56 give a bar 80 tall with 24 of padding.
            layoutParams.height = StatusBarUtil2.getStatusBarHeight(getContext()) + DensityUtil.getActionBarHeight(getContext());
            mActionBar.setLayoutParams(layoutParams);
            mActionBar.setPadding(0,StatusBarUtil2.getStatusBarHeight(getContext()),0,0);
            // Listeners and renderPage both need mContainerView and mActionBar, so these calls
            // must follow the lookups above.
            setActionBarListener();
            renderPage();
            // Found after renderPage, so a service connected before this point reaches the quote
            // view only later, through onResume.
            multiMarketIndexQuoteView = (StockMultiMarketIndexQuoteView) mContainerView.findViewById(R.id.stock_index_quote_view);
            multiMarketIndexQuoteView.setContainerFragment(this);
        } else if (mContainerView.getParent() != null) {
            ((ViewGroup) mContainerView.getParent()).removeView(mContainerView);
        }
        return mContainerView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The unread badge is only shown for the own portfolio.
        if(isSelf) {
            updateUnread(((MainActivity) getActivity()).getUnreadCount());
        }
        // Registering here and unregistering in onDestroyView ties event delivery to the view's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds a quote carrying only a name, symbol and type.
     */
    private StockQuoteV4 createStockQuote(String name, String symbol, int type){
        StockQuoteV4 quoteV4 = new StockQuoteV4();
        quoteV4.setName(name);
        quoteV4.setSymbol(symbol);
        quoteV4.setType(type);
        return quoteV4;
    }

    /**
     * 当前系统时间是否在 8:30 到 18:00 之间
     */
    private boolean isDaytime(){
        boolean isDaytime = true, isNight = true;
        Calendar todayTimeCalendar = Calendar.getInstance();
        todayTimeCalendar.setTimeInMillis(System.currentTimeMillis());
        // Traced: 8:29 gives false, 8:30 gives true, 17:59 gives true and 18:00 gives false.
        if(todayTimeCalendar.get(Calendar.HOUR_OF_DAY) > 8
                || (todayTimeCalendar.get(Calendar.HOUR_OF_DAY) == 8 && todayTimeCalendar.get(Calendar.MINUTE) >= 30)){
            isDaytime = true;
        } else {
            isDaytime = false;
        }

        if(todayTimeCalendar.get(Calendar.HOUR_OF_DAY) < 18){
            isNight = false;
        } else {
            isNight = true;
        }

        if(isDaytime && !isNight){
            return true;
        } else {
            return false;
        }

    }

    /**
     * INVISIBLE keeps the container's layout space, unlike GONE.
     */
    public void hide() {
        mPortflioContainerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The margins and visibility are reapplied on every resume.
        needHideView();
        //update stock quote;
        if (multiMarketIndexQuoteView != null && isSelf) {
            multiMarketIndexQuoteView.setService(mMessageService);
            // Only the stock page passes its current market to the quote view before the default
            // items are refreshed.
            if (mPageType == 1) {
                mStockFragment.updateStockIndexQuoteCurrentMarket();
            }
            multiMarketIndexQuoteView.refreshDefaultItems();
        }
    }

    /**
     * 查看他人时隐藏行情条和港股延时提示，并去掉底部留白
     */
    private void needHideView(){
        if(!isSelf){
            multiMarketIndexQuoteView.setVisibility(View.GONE);
            mPortfolioHKDelayTipView.setVisibility(View.GONE);
            // Fresh layout params with zero margins replace the 30dp bottom margin used in the
            // own-portfolio case.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0,0,0,0);
            mPortflioContainerView.setLayoutParams(lp);
        } else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // The bottom margin is converted from 30dp to pixels for the current screen density.
            lp.setMargins(0,0,0, (int) DensityUtil.dp2px(getContext(),30.0F));
            mPortflioContainerView.setLayoutParams(lp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same guard as onResume, so the quote view pauses only when it was resumed.
        if (multiMarketIndexQuoteView != null && isSelf) {
            multiMarketIndexQuoteView.pause();
        }
    }

    @Override
    public boolean onBackPressed() {
        // A back press first collapses an expanded quote view and is consumed; only otherwise does
        // the base class handle it.
        if (multiMarketIndexQuoteView != null && multiMarketIndexQuoteView.tryContract()) {
            return true;
        }
        return super.onBackPressed();
    }

    private MessageService mMessageService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // If binding finishes after renderPage has already created the stock or fund fragment,
            // the fragment gets the service here. The quote view is also given it again in onResume.
            mMessageService = (MessageService) ((ValueBinder) service).getValue();
            if (mStockFragment != null) {
                mStockFragment.setService(mMessageService);
            }
            if (mFundFragment != null) {
                mFundFragment.setService(mMessageService);
            }
            if (multiMarketIndexQuoteView != null) {
                multiMarketIndexQuoteView.setService(mMessageService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageService = null;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The context is checked because a fragment that is no longer attached has none to unbind
        // with.
        if (getContext() != null) {
            getContext().unbindService(mServiceConnection);
        }
        // Passing null removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Existing children are looked up by tag first, so after recreation the restored fragments are
     * reused rather than added a second time.
     */
    public void renderPage() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        mPortflioContainerView.setVisibility(View.VISIBLE);
        mStockFragment = (PortfolioFragment) getChildFragmentManager().findFragmentByTag(STOCK_FRAGMENT_TAG);
        mCubeFragment = (PortfolioFragment) getChildFragmentManager().findFragmentByTag(CUBE_FRAGMENT_TAG);
        mFundFragment = (PortfolioFragment) getChildFragmentManager().findFragmentByTag(FUND_FRAGMENT_TAG);
        mPortfolioHKDelayTipView = (PortfolioHKDelayTipView) mContainerView.findViewById(R.id.portfolio_hk_delay_tip_view);
        mPortfolioNoticeTipView = (PortfolioNoticeTipView) mContainerView.findViewById(R.id.portfolio_notice_tip);

        // Each branch hides the other two children, then either adds the selected one or shows and
        // attaches the existing one.
        if (mPageType == 3) {
            if (mStockFragment != null) {
                transaction.hide(mStockFragment);
            }
            if (mFundFragment != null) {
                transaction.hide(mFundFragment);
            }
            if (mCubeFragment == null) {
                // A new cube fragment is not given the message service; only stock and fund
                // children receive it.
                mCubeFragment = PortfolioFragment.newInstance(3, mUserId);
                transaction.add(R.id.portfolio_root_view, mCubeFragment, CUBE_FRAGMENT_TAG);
            } else {
                transaction.show(mCubeFragment);
                transaction.attach(mCubeFragment);
            }
            mPortfolioNoticeTipView.hide();
        } else if (mPageType == 1) {
            if (mCubeFragment != null) {
                transaction.hide(mCubeFragment);
            }
            if (mFundFragment != null) {
                transaction.hide(mFundFragment);
            }
            if (mStockFragment == null) {
                mStockFragment = PortfolioFragment.newInstance(1, mUserId);
                transaction.add(R.id.portfolio_root_view, mStockFragment, STOCK_FRAGMENT_TAG);
                // mMessageService may still be null if binding has not finished;
                // onServiceConnected then supplies it.
                mStockFragment.setService(mMessageService);
            } else {
                transaction.show(mStockFragment);
                transaction.attach(mStockFragment);
            }
            // The notice tip is refreshed only on the stock page and hidden on the other two.
            mPortfolioNoticeTipView.refresh(getActivity(), mPageType);
        } else if (mPageType == 2) {
            if (mStockFragment != null) {
                transaction.hide(mStockFragment);
            }
            if (mCubeFragment != null) {
                transaction.hide(mCubeFragment);
            }
            if (mFundFragment == null) {
                mFundFragment = PortfolioFragment.newInstance(2, mUserId);
                transaction.add(R.id.portfolio_root_view, mFundFragment, FUND_FRAGMENT_TAG);
                mFundFragment.setService(mMessageService);
            } else {
                transaction.show(mFundFragment);
                transaction.attach(mFundFragment);
            }
            mPortfolioNoticeTipView.hide();
        }

        // Allowing state loss lets a tab switch commit even after the instance state has been
        // saved, at the cost of that change not being saved.
        transaction.commitAllowingStateLoss();
        // The action bar is synced after every render so its selection always matches mPageType.
        ensureActionbar();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void ensureActionbar() {
        // Exactly one of the three tab views is selected for page types 1 to 3.
        mActionBar.findViewById(R.id.page_type_stock).setSelected(mPageType == 1);
        mActionBar.findViewById(R.id.page_type_cube).setSelected(mPageType == 3);
        mActionBar.findViewById(R.id.page_type_fund).setSelected(mPageType == 2);
        // For the own portfolio, create-cube shows only on the cube page and the more button only
        // on the stock and fund pages.
        if(isSelf) {
            if (mPageType == 3) {
                mActionBar.findViewById(R.id.action_create_cube).setVisibility(View.VISIBLE);
                mActionBar.findViewById(R.id.action_more).setVisibility(View.GONE);
            } else if (mPageType == 1) {
                mActionBar.findViewById(R.id.action_create_cube).setVisibility(View.GONE);
                mActionBar.findViewById(R.id.action_more).setVisibility(View.VISIBLE);
            } else if (mPageType == 2) {
                mActionBar.findViewById(R.id.action_create_cube).setVisibility(View.GONE);
                mActionBar.findViewById(R.id.action_more).setVisibility(View.VISIBLE);
            }
        } else {
            // For another user's portfolio, the back button is the only action left visible.
            mActionBar.findViewById(R.id.action_message).setVisibility(View.GONE);
            mActionBar.findViewById(R.id.action_create_cube).setVisibility(View.GONE);
            mActionBar.findViewById(R.id.action_message).setVisibility(View.GONE);
            mActionBar.findViewById(R.id.action_search).setVisibility(View.GONE);
            mActionBar.findViewById(R.id.action_more).setVisibility(View.GONE);
            mActionBar.findViewById(R.id.action_back).setVisibility(View.VISIBLE);
        }
    }
    private void setActionBarListener() {
        // Each tab sets the page type, stores it in preferences, re-renders, updates the delay
        // tip, collapses the quote view and records a tracking event.
        mActionBar.findViewById(R.id.page_type_stock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageType(1);
                PrivilegePreferences.putInt(getActivity(), "portfolio_page_type", 1);
                renderPage();
                // Only the stock tab refreshes the delay tip; the cube and fund tabs hide it.
                if(mPortfolioHKDelayTipView != null) {
                    mPortfolioHKDelayTipView.refresh();
                }
                // Clicks arrive after onCreateView has assigned the quote view, so it is set by
                // then.
                multiMarketIndexQuoteView.contractView();

                TrackEvent event = new TrackEvent(1200, 25);
                event.addProperty("name", "股票");
                EventTracker.track(event);
            }
        });
        mActionBar.findViewById(R.id.page_type_cube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageType(3);
                PrivilegePreferences.putInt(getActivity(), "portfolio_page_type", 3);
                renderPage();
                if(mPortfolioHKDelayTipView != null) {
                    mPortfolioHKDelayTipView.hideTip();
                }
                multiMarketIndexQuoteView.contractView();

                TrackEvent event = new TrackEvent(1200, 25);
                event.addProperty("name", "组合");
                EventTracker.track(event);

            }
        });
        mActionBar.findViewById(R.id.page_type_fund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPageType(2);
                PrivilegePreferences.putInt(getActivity(), "portfolio_page_type", 2);
                renderPage();
                if(mPortfolioHKDelayTipView != null) {
                    mPortfolioHKDelayTipView.hideTip();
                }
                multiMarketIndexQuoteView.contractView();

                TrackEvent event = new TrackEvent(1200, 25);
                event.addProperty("name", "基金");
                EventTracker.track(event);
            }
        });
        if(isSelf) {
            mActionBar.findViewById(R.id.action_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RecentTalkActivity.class);
                    startActivity(intent);
                }
            });
            // The self-only actions all go through the shared listener.
            mActionBar.findViewById(R.id.action_create_cube).setOnClickListener(mActionsClickListener);
            mActionBar.findViewById(R.id.action_message).setOnClickListener(mActionsClickListener);
            mActionBar.findViewById(R.id.action_search).setOnClickListener(mActionsClickListener);
            mActionBar.findViewById(R.id.action_more).setOnClickListener(mActionsClickListener);
        } else {
            // Another user's portfolio wires only the back button.
            mActionBar.findViewById(R.id.action_back).setOnClickListener(mActionsClickListener);
        }
    }

    private void createCube() {
        // Anonymous users are sent to login and no server check is made.
        if (UserSession.isAnonymous()) {
            UserSession.requestLogin(getActivity());
        } else {

            // The server decides whether a cube may be created before the creation screen opens;
            // the request is bound to this fragment as its host.
            getSnowBallClient().checkCreateCube(new HostBoundRequest<RequestResult>(PortfolioContainerFragment.this) {
                @Override
                public void onError(SNBFClientException exception) {
                    ToastUtil.showException(exception);
                }

                @Override
                public void onResponse(RequestResult result) {
                    // On success the create screen opens; otherwise the server's message is shown
                    // as a toast.
                    if (result.isSuccess()) {
                        Intent intent = new Intent(PortfolioContainerFragment.this.getContext(), CreateCubeActivity.class);
                        PortfolioContainerFragment.this.startActivity(intent);
                    } else {
                        ToastUtil.showMessage(result.getMessage());
                    }
                }
            });
            // Tracked each time a signed-in user taps, before the response arrives.
            EventTracker.track(new TrackEvent(1400, 2));
        }
    }

    public void updateUnread(String unread) {
        // The badge view and the unread text are passed to DensityUtil, which renders the count.
        ImageView unreadCount = (ImageView) findViewById(R.id.unread_count);
        DensityUtil.setUnreadCount(unread, unreadCount);
    }

    @Override
    public void refreshData() {
        // Only the child for the current page refreshes; a child not yet created is skipped.
        if (mPageType == 1 && mStockFragment != null) {
            mStockFragment.refreshData();
        }
        if (mPageType == 3 && mCubeFragment != null) {
            mCubeFragment.refreshData();
        }
        if (mPageType == 2 && mFundFragment != null) {
            mFundFragment.refreshData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the child for the current page; any type other than 1 or 2 is sent to
        // the cube child.
        if (mPageType == 1) {
            if (mStockFragment != null) {
                mStockFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (mPageType == 2) {
            if (mFundFragment != null) {
                mFundFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (mCubeFragment != null) {
                mCubeFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Subscribe
    public void onPortfolioListChange(final PortfolioFragment.PortfolioListChangeEvent event) {
        // The delay tip takes the stock list only on the own stock page.
        if(mPortfolioHKDelayTipView != null && mPageType == 1 && isSelf) {
            mPortfolioHKDelayTipView.updateStocks(event.stocks);
        }
        if(mPortfolioNoticeTipView != null) {
            // The notice tip receives every event together with the current page type.
            mPortfolioNoticeTipView.bindStocks(getActivity(), mPageType, event.stocks);
        }
    }

    public void setStockIndexQuoteCurrentMarket(String market){
        // Relies on onCreateView having run, since the quote view is assigned there.
        multiMarketIndexQuoteView.setCurrentMarket(market);
    }
}
