/*
 * Shows one page per trade account, stacked in a frame with only the selected page visible, and
 * lays a pattern-lock screen or a new-account web page over them when needed. The account list is
 * read from TradeAccountManager in onCreate, and temporary accounts passed in the arguments are
 * added to it. Local broadcasts then replace, update or extend that list and rebuild the pages.
 * ensureViewForAccountsData builds the pages and hands them to ItemSelectionManager, and
 * selectItem sends the chosen index back so onTabChangeListener toggles visibility and the choice
 * is saved. Going to the background records a timestamp that later decides whether the pattern
 * lock and each account's lock come back.
 */
package com.sollenex.android.trade.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.h5.H5Fragment;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.selection.ItemSelectionManager;
import com.sollenex.android.common.widget.selection.ListenerRegistry;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.common.widget.selection.SelectionListener;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.TradeActionConfigs;
import com.sollenex.android.trade.TradeSettingActivity;
import com.sollenex.android.trade.adapter.TradeAccountAdapter;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeActionConfig;
import com.sollenex.android.trade.patternlock.ConfirmPatternFragment;
import com.sollenex.android.trade.patternlock.PatternHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;
import rx.functions.Action1;

public class TradeFragment extends BaseFragment implements BaseFragment.RefreshListener {

    /**
     * Lets showConfirmPatternView reuse an existing ConfirmPatternFragment instead of adding a
     * second one, and lets removeConfirmPatternView find it again.
     */
    private static final String PATTERN_FRAGMENT_TAG = "pattern_fragment_tag";
    /**
     * 2 * 60 * 1000 = 120000 ms; checkNeedLockByPattern relocks when the time spent offline is at
     * least this, so 119000 ms offline keeps the session unlocked and 120000 ms relocks it.
     */
    private static final int PATTERN_RELOCK_DURATION = 2 * 60 * 1000;    // 两分钟后重新出现解锁
    /**
     * Argument key for a parcelable TradeAccount; handleIntentToShowOneAccount reads it and then
     * removes it from the arguments.
     */
    public static final String ARG_SDK_TRADE_ACCOUNT = "arg_tid_sdk_broker_to_show";

    /**
     * Tag of the web fragment shown in place of the pages when there are no accounts.
     */
    private static final String NEW_ACCOUNT_FRAGMENT_TAG = "new_account_fragment_tag";
    /**
     * Created once in onCreateView; it is null before that, and selectItem returns early in that
     * case.
     */
    private ItemSelectionManager indicatorManager;
    /**
     * Drives the pages: ensureViewForAccountsData adds one child per entry in list order, so child
     * index i normally belongs to tradeAccounts.get(i). May be null if the manager returned null.
     */
    private ArrayList<TradeAccount> tradeAccounts = null;
    /**
     * Accounts that came in through the fragment arguments, marked temporary; they are appended to
     * each refreshed broker list until that list holds an account with the same aid.
     */
    private List<TradeAccount> tempTradeAccounts = new ArrayList<>();
    private ItemsContainerView itemAccountContainerView;
    /**
     * The selected account; when it is null, selectItem falls back to the first entry of
     * tradeAccounts.
     */
    private TradeAccount currentSelectedItem;
    private ViewGroup rootView;
    /**
     * Written on the offline broadcast and read on the online broadcast by checkNeedLockByPattern
     * and checkNeedLockCurrentAccount. Its value is 0 until the first offline broadcast arrives.
     */
    private long userOfflineStartTime;     // 用户调到后台的时间,单位毫秒
    /**
     * Kept in a field so onStop can dismiss it and the chooser click listener does not open a
     * second one while it is showing.
     */
    private Dialog brokerChooseDialog;

    public TradeFragment() {
    }

    /**
     * Arguments are attached only for a non-null bundle, so getArguments() stays null otherwise,
     * which handleIntentToShowOneAccount checks.
     */
    public static TradeFragment newInstance(Bundle bundle) {
        TradeFragment fragment = new TradeFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions start in onCreate, before any view exists, which is why most handlers
        // check itemAccountContainerView or getView() for null first.
        registerBroadcast();
        tradeAccounts = TradeAccountManager.getAccounts();
    }

    private void registerBroadcast() {
        // A stock colour change re-tints the TradeItemAccountView pages, but only while the
        // fragment is added.
        addSubscription(
                rx.android.content.ContentObservable.fromLocalBroadcast(getContext(),
                        new IntentFilter("com.sollenex.android.action.stockColorChanged"))
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                onReceive((Intent) o);
                            }

                            public void onReceive(Intent intent) {
                                if (!isAdded()) return;
                                onStockColorChanged();
                            }
                        }));

        // One subscription handles both directions of the app going to and returning from the
        // background.
        IntentFilter userIntent = new IntentFilter();
        userIntent.addAction("com.sollenex.android.intent.action.USER_OFFLINE");
        userIntent.addAction("com.sollenex.android.intent.action.USER_ONLINE");
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), userIntent)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReceive((Intent) o);
                    }

                    public void onReceive(Intent intent) {
                        if (!isAdded() || getView() == null) return;
                        String action = intent.getAction();
                        if (action.equals("com.sollenex.android.intent.action.USER_OFFLINE")) {
                            // The timestamp is recorded before the lock state is stored, so later
                            // timeout checks measure from this moment.
                            userOfflineStartTime = System.currentTimeMillis();
                            storeAccountLockingState();
                        } else if (action.equals("com.sollenex.android.intent.action.USER_ONLINE")) {
                            // On return the pattern lock is checked first and then each account
                            // page's own lock timeout.
                            checkNeedLockByPattern();
                            checkNeedLockCurrentAccount();
                        }
                    }
                }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(),
                new IntentFilter("com.sollenex.android.action.updateBrokerListSuccess"))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReceive((Intent) o);
                    }

                    public void onReceive(Intent intent) {
                        // A refreshed broker list replaces the local one; a null result leaves
                        // everything as it was.
                        List<TradeAccount> accounts = TradeAccountManager.getAccounts();
                        if (accounts == null) return;
                        // Temporary accounts now present in the server list are dropped, and the
                        // rest are appended at the end so they keep their pages.
                        boolean hasTempTradeAccount = tempTradeAccounts != null && tempTradeAccounts.size() > 0;
                        if (accounts != null) {
                            if (hasTempTradeAccount) {
                                removeTempTradeAccountIfHadLogon(accounts);
                                accounts.addAll(tempTradeAccounts);
                            }
                        }
                        // The comparison runs before tradeAccounts is replaced; isSameAccounts
                        // matches entries by tid and aid in any order.
                        boolean tradeTidsEquals = isSameAccounts(tradeAccounts, accounts);
                        // A copy is taken, so later adds and removes on tradeAccounts do not
                        // change the list the manager returned.
                        tradeAccounts = new ArrayList<>(accounts);
                        // With the same accounts, the pages are kept and each only receives its
                        // new account object, found by getTradeItemViewIndex.
                        if (tradeTidsEquals) {
                            if (tradeAccounts.size() > 0) {
                                if (itemAccountContainerView == null) return;
                                for (TradeAccount account : tradeAccounts) {
                                    int childIndex = getTradeItemViewIndex(account);
                                    View childView = itemAccountContainerView.getChildAt(
                                            childIndex);
                                    if (childView != null
                                            && childView instanceof AbstractTradeItemAccountView) {
                                        ((AbstractTradeItemAccountView) childView).setAccount(
                                                account);
                                    }
                                }
                            }
                        } else {
                            // A changed set rebuilds all pages, which also resets
                            // currentSelectedItem to the stored default account before it is
                            // reselected.
                            ensureViewForAccountsData();
                            if (isVisible()) {
                                ensureSettingActionVisable();
                                selectItem(currentSelectedItem);
                            }
                        }
                    }
                }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(),
                new IntentFilter("com.sollenex.android.intent.action.ASSETS_VISIBLE_CHANGE"))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReceive((Intent) o);
                    }

                    public void onReceive(Intent arg) {
                        if (getView() == null) {
                            return;
                        }
                        refreshAssetsHideState();
                    }
                }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(),
                new IntentFilter("com.sollenex.android.intent.action.DEFAULT_TRADE_ACCOUNT_CHANGED"))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReceive((Intent) o);
                    }

                    public void onReceive(Intent intent) {
                        // Ignored when nothing is selected yet or the new default is already the
                        // selected account.
                        String aid = intent.getStringExtra(
                                "extra_default_trade_account_aid");
                        if (currentSelectedItem == null || aid.equals(
                                currentSelectedItem.getAid()))
                            return;
                        // This is null when the aid is not in the list; selectItem then picks the
                        // first account.
                        currentSelectedItem = filterTradeAccountByAid(tradeAccounts, aid);
                        TradeAccountManager.saveAccountSelection(tradeAccounts,
                                currentSelectedItem);
                        if (isVisible()) {
                            selectItem(currentSelectedItem);
                        }
                    }
                }));

        // One subscription covers both the action-button configuration and the red-dot notice for
        // the pages.
        IntentFilter intentActionsTrade = new IntentFilter();
        intentActionsTrade.addAction("intent_action_trade_home_action_button_updated");
        intentActionsTrade.addAction("intent_action_trade_reddot_changed");
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), intentActionsTrade)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReceive((Intent) o);
                    }

                    public void onReceive(Intent intent) {
                        String action = intent.getAction();
                        if (TextUtils.equals(action,
                                "intent_action_trade_home_action_button_updated")) {
                            refreshActionButtonConfig();
                        } else if (TextUtils.equals(action,
                                "intent_action_trade_reddot_changed")) {
                            refreshActionButtonNotify();
                        }
                    }
                }));

        // Removing an SDK account only clears that account's H5 page storage here; the list and
        // the pages stay unchanged.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(),
                new IntentFilter("com.sollenex.android.action.removeSDKTradeAccount"))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReceive((Intent) o);
                    }

                    public void onReceive(Intent intent) {
                        TradeAccount account = intent.getParcelableExtra(
                                "extra_trade_account");
                        if (!account.isSDKH5Account()) {
                            return;
                        }
                        if (itemAccountContainerView == null) {
                            return;
                        }
                        // getTradeItemViewIndex returns 0 when the account has no page, so the
                        // type check below keeps a different page's storage from being cleared
                        // unless that page is also an H5 page.
                        int childIndex = getTradeItemViewIndex(account);
                        View childView = itemAccountContainerView.getChildAt(childIndex);
                        if (childView != null
                                && childView instanceof TradeSDKH5ItemAccountView) {
                            ((TradeSDKH5ItemAccountView) childView).clearWebStorage();
                        }
                    }
                }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(),
                new IntentFilter("com.sollenex.android.action.addSDKTradeAccount"))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReceive((Intent) o);
                    }

                    // Every entry with the same aid is removed from both lists before the new one
                    // is appended. For example, [A, B] plus B' with B's aid becomes [A, B'], and
                    // then the pages are rebuilt and B' is selected.
                    public void onReceive(Intent intent) {
                        TradeAccount account = intent.getParcelableExtra(
                                "extra_trade_account");
                        Iterator<TradeAccount> iterator = tradeAccounts.iterator();
                        while (iterator.hasNext()) {
                            TradeAccount acc = iterator.next();
                            if (acc.getAid().equals(account.getAid())) {
                                iterator.remove();
                            }
                        }

                        iterator = tempTradeAccounts.iterator();
                        while (iterator.hasNext()) {
                            TradeAccount acc = iterator.next();
                            if (acc.getAid().equals(account.getAid())) {
                                iterator.remove();
                            }
                        }

                        tradeAccounts.add(account);
                        ensureViewForAccountsData();
                        selectItem(account);
                    }
                }));

        // A change to the write token's expiry is passed only to the page of the selected account,
        // matched by aid.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(),
                new IntentFilter("com.sollenex.android.intent.action.WRITE_TOKEN_EXPIRES_CHANGED"))
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onReceive((Intent) o);
                    }

                    public void onReceive(Intent intent) {
                        if (itemAccountContainerView == null) {
                            return;
                        }
                        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
                            View childView = itemAccountContainerView.getChildAt(i);
                            if (childView instanceof TradeItemAccountView) {
                                TradeItemAccountView view = (TradeItemAccountView) childView;
                                if (currentSelectedItem != null && !TextUtils.isEmpty(
                                        currentSelectedItem.getAid()) && currentSelectedItem.getAid()
                                        .equals(view.getTradeAccount().getAid())) {
                                    view.onTokenExpiresChanged();
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Shows only the page at toIndex; the others become INVISIBLE rather than GONE, so they keep
     * their layout while hidden.
     */
    private SelectionListener onTabChangeListener = new SelectionListener() {
        @Override
        public void onItemChanged(View fromView, String viewTag, int toIndex, boolean animate) {
            for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
                itemAccountContainerView.getChildAt(i)
                        .setVisibility(i == toIndex ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView is built once per fragment instance and returned again after the view is
        // recreated, so the same container and pages survive onDestroyView.
        if (rootView == null) {
            rootView = new FrameLayout(getContext());
            itemAccountContainerView = new ItemsContainerView(getContext());
            itemAccountContainerView.setLayoutParams(
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.addView(itemAccountContainerView);
            // The selection manager wraps the container; onDestroyView and onStop reset its items,
            // and ensureViewForAccountsData sets them again.
            indicatorManager = new ItemSelectionManager(itemAccountContainerView);

            // 设置列表data和事件
            ensureViewForAccountsData();
        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Items are reset here as well as in onStop.
        indicatorManager.resetItems();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The argument account is handled first so that the selection it sets is the one
        // onViewVisible displays.
        handleIntentToShowOneAccount();
        // onResume also runs while the fragment is hidden, and onHiddenChanged covers the moment
        // it is shown, so the visible-state work runs once in either case.
        if (!isHidden()) {
            onViewVisible();
        }
    }

    @Override
    public void onStop() {
        if (brokerChooseDialog != null && brokerChooseDialog.isShowing()) {
            brokerChooseDialog.dismiss();
        }
        indicatorManager.resetItems();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        storeAccountLockingState();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onViewVisible();
        }
    }

    /**
     * 可见时处理逻辑
     */
    private void onViewVisible() {
        // 这句尽量放在该方法第一句
        ensureSettingActionVisable();

        // A null selection makes selectItem fall back to the first account.
        selectItem(currentSelectedItem);

        // Runs after the selection so that the lock overlay, if needed, is added on top of the
        // selected page.
        ensureLockingStateByPattern();
    }

    /**
     * Returns early when there are no accounts or the view has not been created yet. Otherwise it
     * dispatches the page index, which runs onTabChangeListener, and saves both the selection and
     * the default account.
     */
    private void selectItem(TradeAccount account) {
        if (tradeAccounts == null || tradeAccounts.size() == 0 // 没有券商账户
                || indicatorManager == null) {
            return;
        }

        if (account == null) {
            account = tradeAccounts.get(0);
        }
        currentSelectedItem = account;
        // The index is 0 when the account has no page, so an unknown account shows the first page.
        indicatorManager.dispatch(itemAccountContainerView, null,
                getTradeItemViewIndex(currentSelectedItem), false);
        TradeAccountManager.saveAccountSelection(tradeAccounts, currentSelectedItem);
        TradeAccountManager.saveDefaultAccount(currentSelectedItem);
    }

    /**
     * 根据data变化刷新列表
     */
    private void ensureViewForAccountsData() {
        // Does nothing before onCreateView; onCreateView calls this again once the container
        // exists.
        if (itemAccountContainerView == null) {
            return;
        }

        // Old pages are cleared and removed first, so each rebuild starts from an empty container
        // and children stay aligned with tradeAccounts.
        removeTradeItemViewsIfHas();

        if (tradeAccounts != null && tradeAccounts.size() > 0) {
            ArrayList<SelectableItem> items = new ArrayList<>();
            for (TradeAccount tradeAccount : tradeAccounts) {
                AbstractTradeItemAccountView view;

                // The kind of account picks the page type: SDK H5, SDK native, or a regular
                // account page.
                if (tradeAccount.isSDKH5Account()) {
                    view = new TradeSDKH5ItemAccountView(this, tradeAccount);
                } else if (tradeAccount.isSDKNativeAccount()) {
                    view = new TradeSDKNativeItemAccountView(this, tradeAccount);
                } else {
                    view = new TradeItemAccountView(this, tradeAccount);
                }
                // Every page shares one listener, which opens the broker chooser dialog.
                view.setChooseBrokerClickListener(chooseBrokerClickListener);
                items.add(view);
                itemAccountContainerView.addView(view);
            }

            indicatorManager.setItems(items);
            indicatorManager.setListener(onTabChangeListener);

            // Each rebuild resets the selection to the stored default aid; the result may be null,
            // and callers that follow with selectItem then show the first account.
            String defaultAid = TradeAccountManager.getDefaultAid();
            currentSelectedItem = filterTradeAccountByAid(tradeAccounts, defaultAid);
            // Removal of the entrance is scheduled for later, see
            // removeNewAccountEntranceViewIfHas.
            removeNewAccountEntranceViewIfHas();

        } else {
            // With no accounts, the new-account web page is shown and an enabled pattern lock is
            // cleared.
            showNewAccountEntranceView();
            if (PatternHelper.isPatternEnabled(getContext())) {
                clearPattern();
            }
        }
    }

    private void removeTradeItemViewsIfHas() {
        if (itemAccountContainerView == null) {
            return;
        }
        // Every child was added as an AbstractTradeItemAccountView in ensureViewForAccountsData,
        // so the cast holds; clear is called on each before all are detached.
        if (itemAccountContainerView.getChildCount() > 0) {
            for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
                ((AbstractTradeItemAccountView) itemAccountContainerView.getChildAt(i)).clear();
            }
            itemAccountContainerView.removeAllViews();
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        // A manual refresh reloads only the page of the selected account, found by its index.
        if (itemAccountContainerView == null) {
            return;
        }
        // 手动刷新
        if (tradeAccounts.size() > 0) {
            if (itemAccountContainerView.getChildCount() > 0) {
                int childIndex = getTradeItemViewIndex(currentSelectedItem);
                AbstractTradeItemAccountView child = (AbstractTradeItemAccountView) itemAccountContainerView.getChildAt(
                        childIndex);
                if (child != null) {
                    child.refresh();
                }
            }
        }
    }

    private void onStockColorChanged() {
        updateItemFragmentStockColor();
    }

    /**
     * 更新列表页涨跌颜色
     */
    private void updateItemFragmentStockColor() {
        // Only regular account pages are re-tinted; the SDK pages are skipped by the type check.
        if (itemAccountContainerView == null) {
            return;
        }
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).refreshStockColor();
            }
        }
    }

    /**
     * 根据新状态来显示锁定或者移除锁定界面
     */
    private void ensureLockingStateByPattern() {
        // Adds the overlay when the session is locked and no overlay exists, and removes an
        // existing overlay once the pattern lock is disabled.
        UserSession userSession = UserSession.getInstance();
        if (userSession.isPatternLocked() && rootView.findViewById(R.id.confirm_pattern_view)
                == null) {
            showConfirmPatternView();
        } else if (!PatternHelper.isPatternEnabled(getContext()) && rootView.findViewById(
                R.id.confirm_pattern_view) != null) {
            removeConfirmPatternView();
        }
    }

    /**
     * Builds a full-size frame with a fixed id and adds it last to rootView, so it covers the
     * pages. The transaction is committed before the frame is added; the commit runs later on the
     * main thread, by which time a view with that id is in the hierarchy. The listener is set
     * again on a reused fragment as well.
     */
    private void showConfirmPatternView() {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setId(R.id.confirm_pattern_view);
        layout.setLayoutParams(
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        ConfirmPatternFragment fragment = (ConfirmPatternFragment) fragmentManager.findFragmentByTag(
                PATTERN_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = ConfirmPatternFragment.newInstance(
                    getString(R.string.trade_confirm_pattern_message));
            tx.add(layout.getId(), fragment, PATTERN_FRAGMENT_TAG);
            tx.commitAllowingStateLoss();
        }
        fragment.setOnConfirmPatternResultListener(new ConfirmPatternFragment.OnConfirmPatternResultListener() {
            @Override
            public void onConfirmed() {
                // The order matters: the session is unlocked first, so ensureSettingActionVisable
                // sees it unlocked and shows the settings button before the page is reselected.
                UserSession.getInstance().unlockPattern();
                removeConfirmPatternView();
                ensureSettingActionVisable();
                selectItem(currentSelectedItem);
                // The tid is saved only when the selected account's own page is not locked.
                if (currentSelectedItem != null && !isChildLocked(currentSelectedItem)) {
                    TradeAccountManager.saveTradeTid(
                            UserSession.getInstance().getUserId(),
                            currentSelectedItem.getTid(), getContext());
                }
            }

            @Override
            public void onAttemptFailed(boolean isDeleted) {
                if (!isDeleted) {
                    logout();
                }
            }
        });
        rootView.addView(layout);
    }

    /**
     * Only regular account pages can report a lock; a missing page or an SDK page counts as
     * unlocked.
     */
    private boolean isChildLocked(TradeAccount acc) {
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View childView = itemAccountContainerView.getChildAt(i);
            if (childView instanceof TradeItemAccountView) {
                TradeItemAccountView view = (TradeItemAccountView) childView;
                if (!TextUtils.isEmpty(acc.getAid())
                        && acc.getAid().equals(view.getTradeAccount().getAid())) {
                    return view.isLocked();
                }
            }
        }
        return false;
    }

    private void removeConfirmPatternView() {
        // The view is detached first, then the fragment is removed in a separate commit.
        rootView.removeView(rootView.findViewById(R.id.confirm_pattern_view));
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.remove((ConfirmPatternFragment) fm.findFragmentByTag(PATTERN_FRAGMENT_TAG));
        tx.commitAllowingStateLoss();
    }

    /**
     * Shows a dialog whose button logs the session out and opens the login screen.
     */
    private void logout() {
        new MaterialDialog.Builder(getContext()).content(R.string.pattern_disable)
                .positiveText(R.string.reLogin)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        UserSession.getInstance().logout();
                        UserSession.openLogin(getActivity(), true);
                    }
                })
                .show();
    }

    /**
     * Skips when there is no root or an entrance already exists, and reuses the tagged fragment if
     * the child manager still holds it. With a lock overlay present, the entrance goes at index
     * count - 1, so [pages, lock] becomes [pages, entrance, lock] and the lock stays on top.
     */
    private void showNewAccountEntranceView() {
        if (rootView == null
                || rootView.findViewById(R.id.trade_new_account_entrance) != null) {
            return;
        }
        FrameLayout layout = new FrameLayout(getContext());
        layout.setId(R.id.trade_new_account_entrance);
        Fragment h5Fragment;
        if (getChildFragmentManager().findFragmentByTag(
                NEW_ACCOUNT_FRAGMENT_TAG) != null) {
            h5Fragment = getChildFragmentManager().findFragmentByTag(
                    NEW_ACCOUNT_FRAGMENT_TAG);
        } else {
            h5Fragment = H5Fragment.newInstance("broker/tradeHome", null);
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.trade_new_account_entrance, h5Fragment,
                NEW_ACCOUNT_FRAGMENT_TAG);
        fragmentTransaction.commitAllowingStateLoss();
        if (rootView.findViewById(R.id.confirm_pattern_view) != null) {
            rootView.addView(layout, rootView.getChildCount() - 1);
        } else {
            rootView.addView(layout);
        }
    }

    private void removeNewAccountEntranceViewIfHas() {
        // Only an entrance that has both its view and its tagged fragment is removed.
        final View entrance = rootView.findViewById(R.id.trade_new_account_entrance);
        if (entrance == null) {
            return;
        }
        final Fragment h5Fragment = getChildFragmentManager().findFragmentByTag(
                NEW_ACCOUNT_FRAGMENT_TAG);
        if (h5Fragment == null) {
            return;
        }
        // The removal is posted to the main-thread worker and committed with commitNow, so it
        // completes when the task runs.
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // The fragment may be detached by the time the task runs, so it stops here in that
                // case.
                if (!isAdded()) {
                    return;
                }
                rootView.removeView(entrance);
                FragmentTransaction fragmentTransaction = getChildFragmentManager()
                        .beginTransaction();
                fragmentTransaction.remove(h5Fragment);
                fragmentTransaction.commitNowAllowingStateLoss();
            }
        });
    }

    /**
     * Clears the stored pattern and turns its preference off, so PatternHelper.isPatternEnabled
     * reports the pattern as disabled.
     */
    private void clearPattern() {
        PatternHelper.clearPatternLock(getContext());
        PrivilegePreferences.putBoolean(getContext(),
                getString(R.string.key_pattern_lock_enable), false);
    }

    /**
     * Controls the more_action view in a parent TradeContainerFragment: it is visible only while
     * unlocked with at least one account, and otherwise GONE. Any other kind of parent is left
     * untouched.
     */
    @TargetApi(14)
    private void ensureSettingActionVisable() {
        boolean hasAccounts = false;
        if (!UserSession.getInstance().isPatternLocked() && tradeAccounts != null
                && tradeAccounts.size() > 0) {
            hasAccounts = true;
        }
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof TradeContainerFragment && parentFragment.isAdded()) {
            View settingActionView = parentFragment.getView().findViewById(R.id.more_action);
            if (hasAccounts) {
                settingActionView.setVisibility(View.VISIBLE);
                settingActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // FixME 下面的代码写成基类通用方式
                        UmengAnalyticsHelper.onEventByResource(
                                getContext(), R.string.uea_trade_tradeSettings);
                        // The settings screen opens only when an account is selected, and it
                        // receives that account's tid.
                        Intent settingsIntent = new Intent(getContext(),
                                TradeSettingActivity.class);
                        if (currentSelectedItem != null) {
                            settingsIntent.putExtra("extra_trade_account",
                                    currentSelectedItem.getTid());
                            startActivity(settingsIntent);
                        }
                    }
                });
            } else {
                settingActionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when both lists are non-null, have equal size, and each entry of otherAccounts has
     * a partner in selfAccounts with the same non-null tid and the same aid, where two null aids
     * count as equal. For example, [A, B] and [B, A] compare as the same.
     */
    private boolean isSameAccounts(List<TradeAccount> otherAccounts,
            List<TradeAccount> selfAccounts) {
        if (otherAccounts == null || selfAccounts == null
                || otherAccounts.size() != selfAccounts.size()) {
            return false;
        }
        for (int i = 0; i < otherAccounts.size(); i++) {
            TradeAccount other = otherAccounts.get(i);
            boolean contain = false;
            for (int j = 0; j < selfAccounts.size(); j++) {
                TradeAccount self = selfAccounts.get(j);
                boolean sameTid = self.getTid() != null && self.getTid().equals(other.getTid());
                boolean sameAid = self.getAid() == null && other.getAid() == null || (self.getAid()
                        != null && self.getAid().equals(other.getAid()));
                if (sameTid && sameAid) {
                    contain = true;
                }
            }
            if (!contain) return false;
        }
        return true;
    }

    /**
     * Configurations are keyed by tid and looked up with the account at the same index as the
     * child, relying on children being built in tradeAccounts order.
     */
    private void refreshActionButtonConfig() {
        if (itemAccountContainerView == null) {
            return;
        }
        Map<String, List<TradeActionConfig>> configs = TradeActionConfigs.getActionConfigs();
        if (configs == null) {
            return;
        }
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).setActionConfigs(
                        configs.get(tradeAccounts.get(i).getTid()));
            }
        }
    }

    /**
     * Asks each regular page to redraw its notice; it does nothing when no configurations are
     * loaded.
     */
    private void refreshActionButtonNotify() {
        if (itemAccountContainerView == null) {
            return;
        }
        Map<String, List<TradeActionConfig>> configs = TradeActionConfigs.getActionConfigs();
        if (configs == null) {
            return;
        }
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).refreshActionNotify();
            }
        }
    }

    /**
     * Removes the first entry with a matching aid from both lists, rebuilds the pages, and
     * reselects while the fragment is shown. It returns at once when there are no temporary
     * accounts.
     */
    public void removeTemporaryAccount(TradeAccount tradeAccount) {
        if (tempTradeAccounts == null || tempTradeAccounts.size() == 0) {
            return;
        }
        Iterator<TradeAccount> iterator = tempTradeAccounts.iterator();
        while (iterator.hasNext()) {
            TradeAccount account = iterator.next();
            if (account.getAid().equals(tradeAccount.getAid())) {
                iterator.remove();
                break;
            }
        }

        // The removal runs while holding the list object's monitor.
        synchronized (tradeAccounts) {
            iterator = tradeAccounts.iterator();
            while (iterator.hasNext()) {
                TradeAccount account = iterator.next();
                if (account.getAid().equals(tradeAccount.getAid())) {
                    iterator.remove();
                    break;
                }
            }
        }

        ensureViewForAccountsData();
        if (!isHidden()) {
            ensureSettingActionVisable();
            selectItem(currentSelectedItem);
        }
    }

    /**
     * Drops every temporary account whose aid already appears in the refreshed list, so the caller
     * does not append a duplicate.
     */
    private void removeTempTradeAccountIfHadLogon(List<TradeAccount> accounts) {
        Iterator<TradeAccount> iterator;
        iterator = tempTradeAccounts.iterator();
        while (iterator.hasNext()) {
            TradeAccount account = iterator.next();
            for (TradeAccount acc : accounts) {
                if (account.getAid().equals(acc.getAid())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * SDK授权页回调过来，切换到该券商
     */
    private void handleIntentToShowOneAccount() {
        // Runs only when the argument carries an account.
        if (getArguments() != null && getArguments().get(ARG_SDK_TRADE_ACCOUNT) != null) {
            TradeAccount account = getArguments().getParcelable(ARG_SDK_TRADE_ACCOUNT);

            boolean contains = containsAccount(tradeAccounts, account);
            boolean containTemp = containsAccount(tempTradeAccounts, account);
            // A new account is marked temporary and added to both lists, then the pages are
            // rebuilt; an account already known in either list is only selected.
            if (!(contains || containTemp)) {
                account.setTemporary(true);
                tempTradeAccounts.add(account);
                tradeAccounts.add(account);
                ensureViewForAccountsData();
            }
            // Set after the rebuild, because ensureViewForAccountsData resets the selection to the
            // stored default.
            currentSelectedItem = filterTradeAccountByAid(tradeAccounts, account.getAid());
            // Removing the key keeps later onResume calls from repeating this.
            getArguments().remove(ARG_SDK_TRADE_ACCOUNT);
        }
    }

    /**
     * Two SemiTradeAccount objects match on mobile id; any other pair matches on aid. An empty or
     * null list never contains the target.
     */
    private boolean containsAccount(List<TradeAccount> accounts, TradeAccount target) {
        if (accounts == null || accounts.size() == 0) {
            return false;
        }
        boolean contains = false;
        for (TradeAccount account : accounts) {
            if (target instanceof SemiTradeAccount && account instanceof SemiTradeAccount && (
                    (SemiTradeAccount) target).getMobileId()
                    .equals(((SemiTradeAccount) account).getMobileId())) {
                contains = true;
                break;
            }
            if (target.getAid().equals(account.getAid())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns the first account whose aid equals the given one, or null for an empty list or no
     * match.
     */
    private TradeAccount filterTradeAccountByAid(List<TradeAccount> tradeAccounts, String aid) {
        if (tradeAccounts == null || tradeAccounts.size() == 0) {
            return null;
        }

        for (TradeAccount account : tradeAccounts) {
            if (aid.equals(account.getAid())) {
                return account;
            }
        }
        return null;
    }

    private void refreshAssetsHideState() {
        if (itemAccountContainerView == null) {
            return;
        }
        // The hidden flag comes from privilege preferences and defaults to false, meaning assets
        // are shown.
        boolean hidden = PrivilegePreferences.getBoolean(getContext(),
                "assets_info_hide", false);

        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof TradeItemAccountView) {
                ((TradeItemAccountView) view).setAssetsHidden(hidden);
            }
        }
    }

    /**
     * 进入前台，检查是否需要再次进行解锁验证
     */
    private void checkNeedLockByPattern() {
        // Only applies while the pattern lock is enabled and the session is not already locked, so
        // an open lock screen is not added twice.
        if (PatternHelper.isPatternEnabled(getContext()) && !UserSession.getInstance()
                .isPatternLocked()) {
            long duration = System.currentTimeMillis() - userOfflineStartTime;
            // Locks the session and adds the overlay directly, without going through
            // ensureLockingStateByPattern.
            if (duration >= PATTERN_RELOCK_DURATION) {
                UserSession.getInstance().lockPattern();
                showConfirmPatternView();
            }
        }
    }

    /**
     * Each regular page compares its own timeout against the time the app went to the background.
     */
    private void checkNeedLockCurrentAccount() {
        if (itemAccountContainerView == null) {
            return;
        }
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View childView = itemAccountContainerView.getChildAt(i);
            if (childView instanceof TradeItemAccountView) {
                ((TradeItemAccountView) childView).checkLockTimeout(userOfflineStartTime);
            }
        }
    }

    /**
     * Lets each regular page save its lock state; it runs on the offline broadcast and in
     * onDestroy.
     */
    private void storeAccountLockingState() {
        if (itemAccountContainerView == null) {
            return;
        }
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View childView = itemAccountContainerView.getChildAt(i);
            if (childView instanceof TradeItemAccountView) {
                ((TradeItemAccountView) childView).storeLockingState();
            }
        }
    }

    /**
     * Builds a bottom sheet of all accounts. Picking a row calls selectItem with the account at
     * that position, and the extra link opens the broker configuration page.
     */
    private View.OnClickListener chooseBrokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new dialog is built on each click unless one is already showing.
            if (brokerChooseDialog == null || !brokerChooseDialog.isShowing()) {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.trade_home_choose_account_dialog, null);
                ListView listView = new ListView(getContext(), null, R.attr.snbListViewStyle);
                listView.setLayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                listView.setBackgroundColor(
                        ResourceUtils.getColorFromTheme(R.attr.attr_bg_color, getActivity()));
                FrameLayout container = (FrameLayout) view.findViewById(R.id.list_container);
                container.addView(listView, 0);
                // Above four accounts, the list height becomes 4.5 row heights. For example, with
                // 60 px rows it is 270 px, which leaves half a row showing below the last full
                // one.
                if (tradeAccounts.size() > 4) {
                    int size = getResources().getDimensionPixelOffset(
                            R.dimen.trade_account_item_height);
                    container.setLayoutParams(
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) (size * 4.5f)));
                }
                TradeAccountAdapter adapter = new TradeAccountAdapter(getContext(),
                        currentSelectedItem, R.layout.trade_home_broker_list_item);
                // The adapter gets tradeAccounts itself, so list positions match indexes into
                // tradeAccounts in the item click handler.
                adapter.setItems(tradeAccounts);
                listView.setAdapter(adapter);
                View moreBroker = view.findViewById(R.id.login_more_broker);
                moreBroker.setVisibility(View.VISIBLE);
                moreBroker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        brokerChooseDialog.dismiss();
                        UrlOpener.open(UrlBuilder.buildUrl("/broker/config"), getContext());
                    }
                });
                // A full-width dialog with no title, pinned to the bottom, over a 0.3 dim.
                brokerChooseDialog = new Dialog(getActivity(),
                        android.R.style.Theme_Dialog);
                brokerChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                brokerChooseDialog.setContentView(view);
                brokerChooseDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = brokerChooseDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.dimAmount = 0.3f;
                lp.windowAnimations = R.style.TradeOptionsAnim;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
                ((TextView) view.findViewById(R.id.title)).setText(
                        R.string.trade_switch_trade_account);
                // At six or more accounts, this replaces the 4.5-row height with a fixed 330 dp
                // and shows the shadow divider; five accounts keep the 4.5-row height.
                if (tradeAccounts.size() >= 6) {
                    container.setLayoutParams(
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    (int) DensityUtil.dpToPx(330F)));
                    view.findViewById(R.id.divider_shadow).setVisibility(View.VISIBLE);
                }
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        brokerChooseDialog.dismiss();
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Selecting here also saves the choice as the default account through
                        // selectItem.
                        TradeAccount currentSelected = tradeAccounts.get(position);
                        selectItem(currentSelected);
                        brokerChooseDialog.dismiss();
                    }
                });
                brokerChooseDialog.show();
            }
        }
    };

    /**
     * 获取账户所对应的子View索引
     */
    private int getTradeItemViewIndex(TradeAccount account) {
        // Returns 0 for a null account, a missing container or no match, so callers cannot tell
        // these cases apart from the first page.
        if (itemAccountContainerView == null || account == null) {
            return 0;
        }
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View childAt = itemAccountContainerView.getChildAt(i);
            if (childAt instanceof AbstractTradeItemAccountView) {
                TradeAccount tradeAccount = ((AbstractTradeItemAccountView) childAt).getAccount();
                if (tradeAccount == null) {
                    continue;
                }
                // SemiTradeAccount pairs match on mobile id first; otherwise a non-null aid must
                // be equal.
                if (account instanceof SemiTradeAccount && tradeAccount instanceof SemiTradeAccount
                        && ((SemiTradeAccount) account).getMobileId()
                        .equals(((SemiTradeAccount) tradeAccount).getMobileId())) {
                    return i;
                }
                if (account.getAid() != null && account.getAid().equals(tradeAccount.getAid())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * A plain FrameLayout that satisfies ListenerRegistry with an empty register; the page-switch
     * listener is set through setListener in ensureViewForAccountsData.
     */
    @SuppressLint("ViewConstructor")
    private class ItemsContainerView extends FrameLayout implements ListenerRegistry {

        public ItemsContainerView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void register(SelectionListener listener) {
        }
    }
}
