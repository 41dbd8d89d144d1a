/*
 * Shows a simulated trading account screen. Each account gets its own view, stacked in one frame
 * with only the selected one visible, and a create-account entrance appears when the user has no
 * accounts. The account list is read from TradeAccountManager in onCreate and replaced whenever
 * RxEvents.simulateAccountsSubject emits a different list; local broadcasts trigger color reloads,
 * asset hiding, selection changes and action-button refreshes on the account views. selectItem
 * maps an account to a child index by aid and hands it to an ItemSelectionManager, whose listener
 * toggles child visibility. Two dialogs let the user create an account over HTTP or switch to
 * another account from a bottom sheet.
 */
package com.sollenex.android.trade.fragment;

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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.selection.ItemSelectionManager;
import com.sollenex.android.common.widget.selection.ListenerRegistry;
import com.sollenex.android.common.widget.selection.SelectableItem;
import com.sollenex.android.common.widget.selection.SelectionListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.SimulateSettingFragment;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.TradeActionConfigs;
import com.sollenex.android.trade.adapter.SimulationAccountChooseItemAdapter;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.TradeActionConfig;
import com.sollenex.android.trade.patternlock.PatternHelper;
import com.sollenex.android.trade.view.DividerItemDecoration2;
import com.sollenex.android.trade.view.SimulationAccountChooseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own RefreshListener: refreshData reloads only the account view that is currently
 * selected, not every child.
 */
public class SimulateFragment extends BaseFragment implements BaseFragment.RefreshListener {
    //用于盛放各个账户视图的容器
    private ItemsContainerView itemAccountContainerView;
    //控制itemAccountContainerView中的各个item状态的管理器 本类中主要用以实现tab的显示和隐藏的逻辑
    private ItemSelectionManager indicatorManager;

    /**
     * Built once in onCreateView and kept afterwards, so later onCreateView calls return the same
     * tree instead of rebuilding the account views.
     */
    private ViewGroup rootView;
    /**
     * Null until onCreate runs; afterwards it is replaced by a fresh copy on each accepted subject
     * emission. Its order matches the container's child order, because ensureViewForAccountsData
     * adds one view per account in list order.
     */
    private List<SimulateAccount> simulateAccounts = null;

    //被选中的账号
    private SimulateAccount currentSelectedItem;
    /**
     * 账号选择Dialog
     */
    private Dialog accountChooseDialog;

    /**
     * A null bundle leaves the fragment's arguments unset rather than setting an empty Bundle.
     */
    public static SimulateFragment newInstance(Bundle bundle) {
        SimulateFragment f = new SimulateFragment();
        if (null != bundle) {
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions start in onCreate, before any view exists, which is why each handler
        // checks for a missing container or view before touching it.
        registerBroadcast();
        // This initial snapshot is what onCreateView uses to build the first set of account views.
        simulateAccounts = TradeAccountManager.getSimulateAccounts();
    }

    /**
     * Registers five subscriptions through addSubscription; the last one listens for two actions
     * and routes them by action string.
     */
    private void registerBroadcast() {
        //股指颜色改变时触发，用来改变所有账户视图的字体颜色
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action.stockColorChanged")).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object event) {
                onBroadcast((Intent) event);
            }

            private void onBroadcast(Intent intent) {
                // A color broadcast can arrive while the fragment is detached, and the reload is
                // skipped in that case.
                if (isAdded()) {
                    onStockColorChanged();
                }
            }
        }));

        // bindActivity ties delivery of account list updates to the hosting activity.
        addSubscription(rx.android.app.AppObservable.bindActivity(getActivity(), RxEvents.simulateAccountsSubject).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object event) {
                onAccountsChanged((List<SimulateAccount>) event);
            }

            private void onAccountsChanged(List<SimulateAccount> accounts) {
                // An empty list always triggers a rebuild, even if the previous list was also
                // empty, so the entrance view and pattern clearing run again. A non-empty list
                // rebuilds only when some position differs in aid or name; for example, two lists
                // with the same aids and names in the same order are ignored even if other account
                // fields changed.
                if (accounts.isEmpty() || !isSameData(simulateAccounts, accounts)) {
                    // Copied so the stored list no longer shares the instance emitted by the
                    // subject.
                    simulateAccounts = new ArrayList<>(accounts);
                    ensureViewForAccountsData();
                    // The rebuild has just reset currentSelectedItem from TradeAccountManager's
                    // current aid; if that aid was not found, selectItem falls back to the first
                    // account.
                    if (isVisible()) {
                        ensureSettingActionVisible();
                        selectItem(currentSelectedItem);
                    }
                }
            }
        }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.ASSETS_VISIBLE_CHANGE"))
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object event) {
                        onBroadcast((Intent) event);
                    }

                    private void onBroadcast(Intent intent) {
                        // No view exists before onCreateView or after the view is destroyed, and
                        // there are no account views to update then.
                        if (getView() == null) {
                            return;
                        }
                        refreshAssetsHideState();
                    }
                }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.CURRENT_SIMULATE_ACCOUNT_CHANGED"))
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object event) {
                        onBroadcast((Intent) event);
                    }

                    private void onBroadcast(Intent intent) {
                        String aid = intent.getStringExtra("extra_current_simulate_account_aid");
                        // The broadcast is ignored while nothing has been selected yet and when it
                        // names the account already selected.
                        if (currentSelectedItem == null || aid.equals(currentSelectedItem.getAid())) {
                            return;
                        }
                        // If the aid is not in the current list this yields null, and selectItem
                        // then shows the first account.
                        currentSelectedItem = filterSimulateAccountByAid(simulateAccounts, aid);
                        // While hidden, only the field is updated; onViewVisible applies the
                        // selection when the fragment is shown again.
                        if (isVisible()) {
                            selectItem(currentSelectedItem);
                        }
                    }
                }));

        // One filter with two actions, so a single subscription serves both, and onBroadcast
        // branches on the action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_trade_home_action_button_updated");
        filter.addAction("intent_action_trade_reddot_changed");
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(getContext(), filter).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object event) {
                onBroadcast((Intent) event);
            }

            private void onBroadcast(Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "intent_action_trade_home_action_button_updated")) {
                    refreshActionButtonConfig();
                } else if (TextUtils.equals(action, "intent_action_trade_reddot_changed")) {
                    refreshActionButtonNotify();
                }
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is created only on the first call; the selection manager and the first set
        // of account views are set up here along with it.
        if (rootView == null) {
            rootView = new FrameLayout(getContext());
            itemAccountContainerView = new ItemsContainerView(getContext());
            itemAccountContainerView.setLayoutParams(
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            );
            rootView.addView(itemAccountContainerView);
            // Must exist before ensureViewForAccountsData, which hands it the new item views and
            // the tab listener.
            indicatorManager = new ItemSelectionManager(itemAccountContainerView);
            ensureViewForAccountsData();
        }
        return rootView;
    }

    /*将fragment内容视图销毁时释放tab指示器状态管理器*/
    @Override
    public void onDestroyView() {
        indicatorManager.resetItems();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is brought back through onHiddenChanged instead, so onViewVisible runs
        // on resume only when it is actually shown.
        if (!isHidden()) {
            onViewVisible();
        }
    }

    @Override
    public void onStop() {
        // The account dialog is closed on stop so it is not left showing while the fragment is
        // stopped.
        if (accountChooseDialog != null && accountChooseDialog.isShowing()) {
            accountChooseDialog.dismiss();
        }
        indicatorManager.resetItems();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onViewVisible();
        }
    }

    /**
     * Shared by resume and un-hide: refreshes the parent's settings button, then re-applies the
     * stored selection.
     */
    private void onViewVisible() {
        ensureSettingActionVisible();
        selectItem(currentSelectedItem);
    }

    /**
     * 选定并显示某个特定的账号信息页面
     *
     * @param simulateAccount 账号信息，为空时选中第一个账号
     */
    private void selectItem(SimulateAccount simulateAccount) {
        // Does nothing before the view exists or when there are no accounts; currentSelectedItem
        // keeps its value in that case.
        if (simulateAccounts == null || simulateAccounts.size() == 0 || indicatorManager == null) {
            return;
        }

        // A null argument means the first account; for example, with three accounts and null
        // passed, index 0 is chosen.
        currentSelectedItem = (simulateAccount == null) ? simulateAccounts.get(0) : simulateAccount;
        // An account whose aid matches no child also resolves to index 0, so the first view is
        // shown.
        int position = getTradeItemViewIndex(currentSelectedItem);
        // The manager was given onTabChangeListener in ensureViewForAccountsData; that listener
        // makes only the child at the position it receives visible.
        indicatorManager.dispatch(itemAccountContainerView, null, position, false);
    }

    /**
     * 根据当前账户数据重新创建账户视图，没有账户时显示创建账户的入口
     */
    private void ensureViewForAccountsData() {
        // Called from onCreate paths before a view exists; the data is kept and the views are
        // built later in onCreateView.
        if (itemAccountContainerView == null) {
            return;
        }

        // Every rebuild starts from an empty container, with release() called on each old view
        // before removal.
        removeTradeItemViewsIfHas();
        // Accounts are shown when a session exists or the user is not anonymous; otherwise the
        // entrance view is shown even if accounts are loaded.
        if (UserSession.hasSession() || !UserSession.getInstance().isAnonymous()) {
            if (simulateAccounts != null && simulateAccounts.size() > 0) {
                ArrayList<SelectableItem> items = new ArrayList<>();
                //将各个账户的数据填充到itemAccountContainerView中
                for (SimulateAccount item : simulateAccounts) {
                    // One view per account, added in list order, so child i shows
                    // simulateAccounts.get(i); refreshActionButtonConfig relies on this pairing.
                    SimulateItemAccountView itemAccountView = new SimulateItemAccountView(this, item);
                    itemAccountView.setChooseBrokerClickListener(chooseBrokerClickListener);
                    items.add(itemAccountView);
                    itemAccountContainerView.addView(itemAccountView);
                }
                indicatorManager.setItems(items);
                indicatorManager.setListener(onTabChangeListener);
                // The selection is taken from TradeAccountManager's current aid, not kept from
                // before the rebuild; a missing aid leaves it null.
                currentSelectedItem = filterSimulateAccountByAid(simulateAccounts, TradeAccountManager.getCurrentAid());
                //若账户已经导入，则需要删除添加账户的入口界面，防止之前未删除
                removeNewAccountEntranceViewIfHas();
                return;
            }
        }

        //没有导入任何账号
        showNewAccountEntranceView();
        // 如果设置了应用锁，则清除应用锁状态
        if (PatternHelper.isPatternSet(getContext())) {
            // With no accounts, any app lock pattern is removed and its enable preference switched
            // off.
            clearPattern();
        }
    }

    /**
     * 删除所有当前显示的item注册的账户信息，在账户变更的时候首先调用
     */
    private void removeTradeItemViewsIfHas() {
        if (itemAccountContainerView == null) {
            return;
        }

        // Each child is cast to SimulateItemAccountView; ensureViewForAccountsData adds no other
        // kind of view to this container.
        if (itemAccountContainerView.getChildCount() > 0) {
            for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
                ((SimulateItemAccountView) itemAccountContainerView.getChildAt(i)).release();
            }
            itemAccountContainerView.removeAllViews();
        }
    }

    /**
     * Lists are compared position by position on aid and name only; a null list never matches, so
     * the first emission after a null list always rebuilds. Example: [aid 1 "x"] against [aid 1
     * "y"] gives false because the names differ.
     */
    private boolean isSameData(List<SimulateAccount> a, List<SimulateAccount> b) {
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            SimulateAccount accountA = a.get(i);
            SimulateAccount accountB = b.get(i);
            // Because && binds tighter than ||, this reads as "both aids null, or B's aid non-null
            // and equal to A's".
            boolean isSameAid = accountB.getAid() == null && accountA.getAid() == null || ((accountB.getAid() != null) && accountB.getAid().equals(accountA.getAid()));
            boolean isSameName = accountB.getName() == null && accountA.getName() == null ||
                    ((accountB.getName() != null) && accountB.getName().equals(accountA.getName()));

            if (!isSameAid || !isSameName) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void refreshData() {
        if (itemAccountContainerView == null) {
            return;
        }

        // Only the view at the selected account's index is refreshed; with no accounts or no
        // children nothing happens.
        if (simulateAccounts.size() > 0 && itemAccountContainerView.getChildCount() > 0) {
            int selectedIndex = getTradeItemViewIndex(currentSelectedItem);
            SimulateItemAccountView itemAccountView = (SimulateItemAccountView) itemAccountContainerView.getChildAt(selectedIndex);
            if (itemAccountView != null) {
                itemAccountView.refresh();
            }
        }
    }

    /**
     * Runs only while the fragment is added, as checked by the color broadcast handler.
     */
    private void onStockColorChanged() {
        updateItemFragmentStockColor();
    }

    /**
     * 更新所有账户视图的字体颜色
     */
    private void updateItemFragmentStockColor() {
        if (itemAccountContainerView == null) {
            return;
        }
        /* 变换所有账户视图的颜色 */
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            // Every child's reload() is called, including hidden ones, so switching accounts later
            // shows the new colors.
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof SimulateItemAccountView) {
                ((SimulateItemAccountView) view).reload();
            }
        }
    }

    /**
     * new account entrance
     */
    private void showNewAccountEntranceView() {
        // Makes the call idempotent: an entrance view already present in rootView is left as it
        // is.
        if (rootView.findViewById(R.id.trade_simulate_new_account_entrance) != null) {
            return;
        }

        // Inflated without a parent; when added to the FrameLayout without explicit params it gets
        // the frame's default params, which fill both dimensions.
        View newAccountEntranceView = LayoutInflater.from(getContext()).inflate(R.layout.trade_simulate_new_account_entrance, null, false);
        View createNewAccountBtn = newAccountEntranceView.findViewById(R.id.create_account);
        createNewAccountBtn.setOnClickListener(createAccountOnClickListener);
        if (rootView.findViewById(R.id.trade_simulate_new_account_entrance) != null) {
            rootView.addView(newAccountEntranceView, rootView.getChildCount() - 1);
        } else {
            // Added as the last child, so it is drawn over the account container.
            rootView.addView(newAccountEntranceView);
        }
    }

    /**
     * create sim account
     */
    private void createAccount(String accountName) {
        // The new account is not added locally; on success a broadcast requests a reload of the
        // account list, and a toast confirms. Failures only show the error toast.
        ApiSession.getHttpClient().createSimulateAccount(accountName, new HttpCallback<SimulateAccount>() {
            @Override
            public void onSuccess(SimulateAccount account) {
                // 发送广播 -> 刷新数据
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateSimulateAccountList"));
                ToastUtil.showToast(R.string.trade_simulate_create_account_success);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showToast(error);
            }
        });
    }

    /**
     * 删除添加账户的提示视图
     */
    private void removeNewAccountEntranceViewIfHas() {
        // Looks the entrance up by its layout id, the same id showNewAccountEntranceView checks
        // for.
        View newAccountEntranceView = rootView.findViewById(R.id.trade_simulate_new_account_entrance);
        rootView.removeView(newAccountEntranceView);
    }

    /**
     * Both the saved pattern and its enable flag are cleared, so the lock setting does not stay on
     * with no pattern behind it.
     */
    private void clearPattern() {
        PatternHelper.resetPattern(getContext());
        PrivilegePreferences.putBoolean(getContext(), getString(R.string.key_pattern_lock_enable), false);
    }

    @TargetApi(14)
    private void ensureSettingActionVisible() {
        // The settings button is shown only when trading is not disabled for the user and at least
        // one account exists.
        boolean visible = !UserSession.getInstance().isTradeDisabled()
                && simulateAccounts != null && simulateAccounts.size() > 0;
        Fragment parent = getParentFragment();
        // The button belongs to the parent's view, so nothing is changed unless the parent is an
        // added TradeContainerFragment.
        if (!(parent instanceof TradeContainerFragment && parent.isAdded())) {
            return;
        }
        // A new click listener is set each time the button is shown; it opens
        // SimulateSettingFragment in a SingleFragmentActivity.
        View setting = parent.getView().findViewById(R.id.more_action);
        if (visible) {
            setting.setVisibility(View.VISIBLE);
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = SingleFragmentActivity.createIntent(getContext(), SimulateSettingFragment.class);
                    startActivity(intent);
                }
            });
        } else {
            setting.setVisibility(View.GONE);
        }
    }

    /**
     * 这里只是用来刷新tab的显示和隐藏
     */
    private SelectionListener onTabChangeListener = new SelectionListener() {
        @Override
        public void onItemChanged(View view, String key, int position, boolean smoothScroll) {
            // Hidden children use INVISIBLE rather than GONE, so they keep their measured layout
            // while only one is drawn; for example, position 1 of three leaves children 0 and 2
            // invisible.
            for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) { //遍历所有item，将除了位置为position的item之外的所有item设置为隐藏
                itemAccountContainerView.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE); //将被选中到的position的item设置为可见
            }
        }
    };

    /**
     * 创建一个容器放置tab item
     */
    private class ItemsContainerView extends FrameLayout implements ListenerRegistry {
        /**
         * Frame that holds the account views. Its register method does nothing; this fragment
         * passes the listener to the selection manager through setListener instead.
         */
        public ItemsContainerView(@NonNull Context context) {
            super(context);
        }

        @Override
        public void register(SelectionListener selectionListener) {

        }
    }

    private void refreshActionButtonConfig() {
        if (itemAccountContainerView == null) {
            return;
        }
        // Configs are keyed by account tid; child i is paired with simulateAccounts.get(i),
        // relying on the list order used when the views were built.
        Map<String, List<TradeActionConfig>> configs = TradeActionConfigs.getActionConfigs();
        if (configs == null) {
            return;
        }
        // 重新刷新界面
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof SimulateItemAccountView) {
                ((SimulateItemAccountView) view).setTradeActions(
                        configs.get(simulateAccounts.get(i).getTid()));
            }
        }
    }

    private void refreshActionButtonNotify() {
        if (itemAccountContainerView == null) {
            return;
        }

        // The configs are only checked for presence here; each view refreshes its own notification
        // state.
        if (TradeActionConfigs.getActionConfigs() == null) {
            return;
        }

        // 重新刷新界面
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof SimulateItemAccountView) {
                ((SimulateItemAccountView) view).refreshNotify();
            }
        }
    }

    private View.OnClickListener createAccountOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Anonymous users are sent to login and no dialog opens.
            if (UserSession.getInstance().isAnonymous()) {
                UserSession.openLogin(getActivity());
                return;
            }
            final EditText editText = new EditText(getContext());
            editText.setId(R.id.account_name);
            editText.setHint(R.string.trade_simulate_account_name_legal_tip);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whenever the effective length measured by StringWidthUtils goes over 8, the
                    // text is cut back to what came before the edit position and the cursor is
                    // placed there. For example, a paste starting at offset 5 that pushes past the
                    // limit leaves only the first 5 characters.
                    int effectiveLength = StringWidthUtils.getEffectiveLength(s.toString());
                    if (effectiveLength > 8) {
                        ToastUtil.showToast(R.string.trade_simulate_account_name_too_long);
                        editText.setText(editText.getText().toString().substring(0, start));
                        editText.setSelection(start);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Sizes are converted from dp so the 40dp field height and its margins scale with
            // screen density.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(40));
            int margin16 = (int) DensityUtil.dpToPx(16);
            int margin12 = (int) DensityUtil.dpToPx(12);
            int padding10 = (int) DensityUtil.dpToPx(10);
            int padding8 = (int) DensityUtil.dpToPx(8);
            layoutParams.setMargins(margin16, margin12, margin16, margin12);
            editText.setLayoutParams(layoutParams);
            editText.setPadding(padding10, padding8, padding10, padding8);
            ViewUtil.setBackground(editText, ResourceUtils.getDrawableFromTheme(R.attr.attr_bg_order_edittext, getActivity()));
            editText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, getActivity()));
            editText.setHintTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, getActivity()));
            editText.setTextSize(15f);

            CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CommonDialog dialog, int btn) {
                    // 2 为右侧的"创建"按钮
                    if (btn == 2) {
                        // The field is found again through the id set when it was built, so the
                        // name is read from the field placed in the dialog.
                        EditText editText = (EditText) dialog.findViewById(R.id.account_name);
                        String accountName = editText.getText().toString();
                        createAccount(accountName);
                    }
                }
            }).setTitle(getString(R.string.trade_simulate_create_account))
                    .addContent(editText)
                    .setLeftButton(getString(R.string.cancel))
                    .setRightButton(getString(R.string.create))
                    .show();

            //在主线程中弹出软键盘
            ThreadUtils.mainThreadWorker.schedule(new rx.functions.Action0() {
                @Override
                public void call() {
                    // Scheduled on the main-thread worker instead of called inline, so the
                    // keyboard request is made after the dialog's show() has run.
                    InputMethodManager img = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    img.showSoftInput(editText, 0);
                }
            });
        }
    };

    private View.OnClickListener chooseBrokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second tap while the chooser is open does not stack another dialog.
            if (null != accountChooseDialog && accountChooseDialog.isShowing()) {
                return;
            }
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.trade_home_choose_account_dialog, null);
            TextView loginMoreBroker = (TextView) popupView.findViewById(R.id.login_more_broker);
            TextView title = (TextView) popupView.findViewById(R.id.title);
            title.setText(R.string.simulate_switch_account);
            loginMoreBroker.setText(R.string.trade_simulate_account_manager);
            FrameLayout listContainer = (FrameLayout) popupView.findViewById(R.id.list_container);
            // Row height from resources, used below to cap the list height.
            float accountItemHeight = ResourceUtils.getDimension(R.dimen.trade_simulate_account_item_height);

            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            recyclerView.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_bg_color, getActivity()));
            listContainer.addView(recyclerView);

            // With more than four accounts the list is fixed at 4.5 rows, so half a row shows that
            // it scrolls, and a shadow divider appears; for example, 60px rows give a 270px list.
            if (simulateAccounts.size() > 4) {
                recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (accountItemHeight * 4.5F)));
                popupView.findViewById(R.id.divider_shadow).setVisibility(View.VISIBLE);
            }

            // The adapter gets the current selection so it can mark that account in the list.
            SimulationAccountChooseItemAdapter accountAdapter = new SimulationAccountChooseItemAdapter(simulateAccounts, currentSelectedItem);
            recyclerView.setAdapter(accountAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(
                    ResourceUtils.getColorFromTheme(R.attr.attr_toolbar_line_color, getActivity()));
            // No divider is drawn after the last row.
            dividerItemDecoration.setDrawLastDivider(false);
            recyclerView.addItemDecoration(dividerItemDecoration);


            loginMoreBroker.setVisibility(View.VISIBLE);
            loginMoreBroker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the account management page built by UrlBuilder and closes the
                    // chooser.
                    UrlOpener.open(UrlBuilder.buildUrl("/broker/mockTradeConfig"), getContext());
                    accountChooseDialog.dismiss();
                }
            });

            // Styled as a bottom sheet: no title, a transparent window background so the layout's
            // own drawable shows, full width, pinned to the bottom, 30% dim and a custom
            // animation.
            accountChooseDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            accountChooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            accountChooseDialog.setContentView(popupView);
            accountChooseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window dialogWindow = accountChooseDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.3F;
            lp.windowAnimations = R.style.TradeOptionsAnim;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
            popupView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountChooseDialog.dismiss();
                }
            });
            accountAdapter.setOnAccountSelectListener(new SimulationAccountChooseDialog.OnAccountChooseListener() {
                @Override
                public void onAccountChosen(SimulateAccount account) {
                    // Only this fragment's selection and visible view change here; the chooser
                    // then closes.
                    selectItem(account);
                    accountChooseDialog.dismiss();
                }
            });
            accountChooseDialog.show();

            // Scrolls only when the selection sits below the first row; index 0, or -1 for an
            // account not in the list, needs no scroll.
            int position = simulateAccounts.indexOf(currentSelectedItem);
            if (position > 0) {
                recyclerView.scrollToPosition(position);
            }
        }
    };

    /**
     * 全部帐户存在明暗仓切换，刷新全部
     */
    private void refreshAssetsHideState() {
        if (itemAccountContainerView == null) {
            return;
        }

        // One shared preference with a default of false, so every account view is set to the same
        // hidden state.
        boolean isHide = PrivilegePreferences.getBoolean(getContext(),
                "simulate_assets_info_hide", false);
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof SimulateItemAccountView) {
                ((SimulateItemAccountView) view).setAssetsHidden(isHide);
            }
        }
    }

    /**
     * Linear search of the children by aid. Returns 0 when there is no container, when the account
     * or its aid is null, or when nothing matches; for example, children with aids [a1, a2, a3]
     * give 2 for a3 and 0 for an unknown aid.
     */
    private int getTradeItemViewIndex(SimulateAccount account) {
        if (itemAccountContainerView == null) {
            return 0;
        }
        for (int i = 0; i < itemAccountContainerView.getChildCount(); i++) {
            View view = itemAccountContainerView.getChildAt(i);
            if (view instanceof SimulateItemAccountView) {
                SimulateAccount itemAccount = ((SimulateItemAccountView) view).getAccount();
                if (account != null && account.getAid() != null && account.getAid().equals(itemAccount.getAid())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first account whose aid equals the given one, or null for a null or empty list
     * or when no account matches.
     */
    private SimulateAccount filterSimulateAccountByAid(List<SimulateAccount> accountList, String aid) {
        if (accountList == null || accountList.size() == 0) {
            return null;
        }

        for (SimulateAccount account : accountList) {
            if (aid.equals(account.getAid())) {
                return account;
            }
        }
        return null;
    }
}
