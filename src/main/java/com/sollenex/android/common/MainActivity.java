/*
 * Hosts the five main tabs in one tab host whose indicator views are TabMenuItem entries kept in
 * tabItems in the same order as the TAB_ constants, so lookups such as tabItems.get(TAB_TIMELINE)
 * depend on the addTab order. The unread count arrives through RxEvents.unreadCountSubject and is
 * pushed into the timeline badge, the me fragment and the timeline fragment. Local broadcasts
 * switch the timeline tab icon and bind the message service after sign-in. Incoming intents, at
 * creation and through onNewIntent, either switch tabs at once or leave a pendingTask that the
 * next onResume runs a single time.
 */
package com.sollenex.android.common;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.widget.SnowBallTabHost;
import com.sollenex.android.common.widget.TabMenuItem;
import com.sollenex.android.message.RecentTalkActivity;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.publictimeline.core.PublicTimelineFragment;
import com.sollenex.android.stock.fragment.PortfolioContainerFragment;
import com.sollenex.android.stock.fund.QuoteCenterContainerFragment;
import com.sollenex.android.trade.fragment.TradeContainerFragment;
import com.sollenex.android.trade.fragment.TradeFragment;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import rx.Subscription;

/**
 * The main screen: five tabs (timeline, watch-list, market, trading, me) under one tab host, the
 * notice bar, and the unread message count that the timeline and the me tab show.
 */
public class MainActivity extends BaseActivity {

    /**
     * These are tab indexes and must match the order of the addTab calls in onCreate.
     */
    public static final int TAB_TIMELINE = 0;
    public static final int TAB_PORTFOLIO = 1;
    public static final int TAB_QUOTE_CENTER = 2;
    public static final int TAB_TRADE = 3;
    public static final int TAB_ME = 4;

    /** The tab shown last; tracking reads it as the page a screen was opened from. */
    public static int currentTab = TAB_TIMELINE;

    SnowBallTabHost tabHost;
    TextView messageNotice;

    /**
     * One entry per tab; an entry's index is the list size at the moment it is added, so it equals
     * its tab position.
     */
    private final List<TabMenuItem> tabItems = new ArrayList<>();
    /**
     * Work deferred from handleIntent to the next onResume, where it is run once and cleared.
     */
    private Runnable pendingTask;
    /**
     * Last count received from unreadCountSubject; getUnreadText turns it into badge text.
     */
    private int unreadCount;
    private Subscription unreadSubscription;
    /**
     * Stops a second bind, e.g. when the sign-in broadcast arrives after onCreate already bound,
     * and tells onDestroy whether to unbind.
     */
    private boolean serviceBound;

    /**
     * Kept as one instance so showMessage can cancel a pending hide with removeCallbacks.
     */
    private final Runnable hideNotice = new Runnable() {
        @Override
        public void run() {
            messageNotice.setVisibility(View.GONE);
        }
    };

    // The timelines ask for the first tab's icon to switch between "home" and "back to top".
    private final BroadcastReceiver tabIconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false and restores the regular icon.
            boolean toTop = intent.getBooleanExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH", false);
            tabItems.get(TAB_TIMELINE).iconView.setBackgroundResource(
                    toTop ? R.drawable.tab_icon_refresh : R.drawable.tab_icon);
        }
    };

    // The unread count comes from the message connection: a signed-in user's main screen holds it.
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // A sign-in from another screen returns to this one with no new MainActivity.
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bindMessageService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first screen has nothing to go back to: its bar shows no up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The host gets the fragment manager and the container for tab fragments before any tab is
        // added.
        tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
        tabHost.getTabWidget().setDividerDrawable(null);
        // This call order fixes each tab's index and must stay in line with TAB_TIMELINE through
        // TAB_ME, which tabItems, selectTab and setHomeTabBadge rely on.
        addTab("public_timeline_tag", R.string.tab_timeline, PublicTimelineFragment.class);
        addTab("portfolio_tag", R.string.tab_portfolio, PortfolioContainerFragment.class);
        addTab("quote_center_tag", R.string.tab_quote_center, QuoteCenterContainerFragment.class);
        addTab("trade_tag", R.string.tab_trade, TradeContainerFragment.class);
        addTab("my_profile_tag", R.string.tab_me, MyProfileFragment.class);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Every switch records the new index and recolors all items, so exactly the
                // current item is highlighted.
                currentTab = tabHost.getCurrentTab();
                for (TabMenuItem item : tabItems) {
                    if (item.index == currentTab) {
                        item.highlight();
                    } else {
                        item.resetColor();
                    }
                }
            }
        });

        // a read mark's count comes on the message connection's thread: the badges are set on the main thread
        unreadSubscription = RxEvents.unreadCountSubject.subscribe(count -> runOnUiThread(() -> {
            unreadCount = count;
            setHomeTabBadge(unreadCount);
            // Fragments are found by their tab tag and updated only once their view exists; a
            // missing or view-less fragment is skipped for this count.
            Fragment me = getSupportFragmentManager().findFragmentByTag("my_profile_tag");
            if (me != null && me.getView() != null) {
                ((MyProfileFragment) me).updateUnread(getUnreadMessageText());
            }
            Fragment home = getSupportFragmentManager().findFragmentByTag("public_timeline_tag");
            if (home != null && home.getView() != null) {
                ((PublicTimelineFragment) home).updateUnread(getUnreadText());
            }
        }));
        // Both receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(tabIconReceiver,
                new IntentFilter("SWITCH_TIMELINE_TAB_ICON_STATE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
                new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"));
        // A signed-out user gets the binding later, from loginReceiver.
        if (UserSession.isLoggedIn()) {
            bindMessageService();
        }

        // The launching intent is handled here; later ones arrive through onNewIntent.
        handleIntent(getIntent());
    }

    private void bindMessageService() {
        if (!serviceBound) {
            // If bindService returns false, serviceBound stays false and a later call tries again.
            serviceBound = bindService(new Intent(this, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void addTab(String key, int labelRes, Class<? extends Fragment> fragmentClass) {
        View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item, tabHost.getTabWidget(), false);
        // The index passed is tabItems.size() before adding, e.g. 2 for the third tab.
        TabMenuItem item = new TabMenuItem(view, key, getString(labelRes), R.drawable.tab_icon,
                tabItems.size(), getResources().getColor(R.color.tab_text_normal),
                getResources().getColor(R.color.tab_text_active));
        tabItems.add(item);
        tabHost.addTab(tabHost.newTabSpec(key).setIndicator(view), fragmentClass, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * extra_notification: 9 opens trading (with an SDK broker account to show, when given), 10 and
     * 13 return to trading, 14 is the restart after a night-mode switch on the me tab.
     */
    private void handleIntent(Intent intent) {
        switch (intent.getIntExtra("extra_notification", -1)) {
            case 9:
                // The account is read now and captured by the task, so it survives a later intent
                // replacing this one before onResume.
                final Parcelable account = intent.getParcelableExtra(TradeFragment.ARG_SDK_TRADE_ACCOUNT);
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        selectTab(TAB_TRADE);
                        Fragment trade = getSupportFragmentManager().findFragmentByTag("trade_tag");
                        // The account goes only into an existing arguments bundle of the trade
                        // fragment; without one it is not passed on.
                        if (account != null && trade != null && trade.getArguments() != null) {
                            trade.getArguments().putParcelable(TradeFragment.ARG_SDK_TRADE_ACCOUNT, account);
                        }
                    }
                };
                break;
            case 10:
            case 13:
                selectTab(TAB_TRADE);
                break;
            case 14:
                selectTab(TAB_ME);
                break;
            default:
                break;
        }
        // Checked for every intent, whatever extra_notification holds.
        if (intent.getBooleanExtra("extra_need_login", false)) {
            UserSession.showLogin(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onNewIntent runs before onResume, so a task set by a new intent runs on the resume that
        // follows it.
        if (hasPendingTask()) {
            runPendingTask();
        }
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    @Override
    public void onBackPressed() {
        // The current tab's fragment may handle back itself, e.g. to contract the quote bar.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public boolean hasPendingTask() {
        return pendingTask != null;
    }

    public void runPendingTask() {
        // The field is cleared before running so the task runs only once; callers check
        // hasPendingTask first, since with nothing pending task is null.
        Runnable task = pendingTask;
        pendingTask = null;
        task.run();
    }

    public void selectTab(int index) {
        tabHost.setCurrentTab(index);
        // currentTab is read back from the host rather than copied from the argument.
        currentTab = tabHost.getCurrentTab();
    }

    public void setHomeTabBadge(int count) {
        // The badge is a plain marker: visible for any positive count, gone at zero or below.
        tabItems.get(TAB_TIMELINE).unreadImageView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void showTip(String text) {
        showMessage(text);
    }

    /** Shows a line in the notice bar under the title for two seconds. */
    public void showMessage(String msg) {
        // Cancelling the earlier hide gives each message its full two seconds: messages at 0 s and
        // 1.5 s hide together at 3.5 s.
        messageNotice.removeCallbacks(hideNotice);
        messageNotice.setText(msg);
        messageNotice.setVisibility(View.VISIBLE);
        messageNotice.postDelayed(hideNotice, 2000);
    }

    public void openMessages() {
        // When checkLoginRequired returns true, the message list is not opened.
        if (UserSession.checkLoginRequired(this)) {
            return;
        }
        startActivity(new Intent(this, RecentTalkActivity.class));
    }

    public void openMessageList() {
        openMessages();
    }

    public void openMessageCenter() {
        openMessages();
    }

    public void showMessages() {
        openMessages();
    }

    public String getUnreadText() {
        // Zero or a negative count gives an empty string; 7 gives "7".
        return unreadCount > 0 ? String.valueOf(unreadCount) : "";
    }

    public String getUnreadMessageText() {
        return getUnreadText();
    }

    public String getUnreadCount() {
        return getUnreadText();
    }

    public void toggleNightMode() {
        // The stored mode flips between 0 and 1, with 0 as the default when unset, and recreate
        // rebuilds the activity under the new value.
        int nightMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(ResourceUtils.getString(R.string.key_night_mode), 0);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(ResourceUtils.getString(R.string.key_night_mode), nightMode == 0 ? 1 : 0).apply();
        recreate();
    }

    @Override
    protected void onDestroy() {
        // Releases everything onCreate set up; the service is unbound only if binding succeeded.
        unreadSubscription.unsubscribe();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabIconReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
