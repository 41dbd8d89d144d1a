/*
 * Shows a broker management screen with three lists: accounts already logged in, accounts still
 * being opened, and brokers the user can still log in to. onViewCreated fills the first two from
 * TradeAccountManager at once and then asks the server for the third, so the bound lists appear
 * before the request returns. showBrokerList rebuilds each list whole, picking the title and
 * container by list type and inflating one row per account through createBrokerItemView. Row
 * clicks and delete clicks lead to opening, login or unbinding. unbind and updateExchange keep the
 * fragment's own account lists in step with the views and tell other screens through local
 * broadcasts.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.AppInfo;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.trade.TraderConfig;
import com.sollenex.android.trade.TradeAccountManager;
import com.sollenex.android.trade.deviceinfo.MacUrlBuilder;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.BrokerAccountNicknameEditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerManagerFragment extends BaseFragment {

    /**
     * Argument key for the caller's source tag; onCreate reads it, and any value other than
     * ARG_FROM_VALUE_CUBEFLYORDER is sent as the snb_from property of a tracking event.
     */
    public final static String ARG_FROM = "arg_from";

    /**
     * When ARG_FROM equals this value, onCreate sets couldBindAccessedBrokerOnly so the server
     * list drops SDK accounts, and no tracking event is sent.
     */
    public final static String ARG_FROM_VALUE_CUBEFLYORDER = "cubeflyorder";


    /**
     * Set in onCreate from the fragment's context and reused by createBrokerItemView for every
     * row, so rows can only be built after onCreate.
     */
    private LayoutInflater layoutInflater = null;

    /**
     * Title and container of the logged-in list; showBrokerList shows or hides the two together.
     */
    @BindView(R.id.logon_title)
    TextView logonTitleTv;
    @BindView(R.id.logon_list)
    LinearLayout logonListContainer;

    @BindView(R.id.opening_title)
    TextView openingTitleTv;
    @BindView(R.id.opening_list)
    LinearLayout openingListContainer;


    @BindView(R.id.login_more_title)
    TextView loginMoreTitleTv;
    @BindView(R.id.login_more_list)
    LinearLayout loginMoreListContainer;

    /**
     * List type codes passed to showBrokerList and captured by each row's listeners; any value
     * other than LIST_LOGON or LIST_OPENING is handled as LIST_LOGIN_MORE.
     */
    private final static int LIST_LOGON = 1;
    private final static int LIST_OPENING = 2;
    private final static int LIST_LOGIN_MORE = 3;

    /**
     * 存放已登录的券商
     */
    private List<TradeAccount> logonBrokers = null;

    /**
     * 存放开户中的券商
     */
    List<TradeAccount> openingBrokers = null;

    @BindView(R.id.trade_agreement)
    TextView tradeAgreementTv;

    @BindView(R.id.open_account)
    TextView openAccountTv;


    /**
     * 是否只可绑定非SDK接入的券商
     */
    private boolean couldBindAccessedBrokerOnly = false;

    /**
     * Reads the caller's source before any view exists, because the flag it sets is only consulted
     * later when the server list arrives; a missing bundle or key leaves the flag false and sends
     * nothing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(R.string.trade_brokers_manager);
        layoutInflater = LayoutInflater.from(getContext());
        if (getArguments() != null && getArguments().containsKey(ARG_FROM)) {
            String from = getArguments().getString(ARG_FROM);
            if (ARG_FROM_VALUE_CUBEFLYORDER.equals(from)) {
                couldBindAccessedBrokerOnly = true;
            } else {
                TrackEvent event = new TrackEvent(1526, 1);
                event.addProperty("snb_from", from);
                EventTracker.track(event);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_broker_manager, container, false);
        // Binding has to happen here, before onViewCreated attaches listeners to the bound views.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        openAccountTv.setOnClickListener(onOpenAccountClickListener);
        tradeAgreementTv.setOnClickListener(onShowTradeAgreementClickListener);


        // Local accounts come first, so the bound lists render while the server request below is
        // still pending.
        showBoundBrokers();

        requestSupportedBrokers();
    }

    /**
     * Rebuilds logonBrokers and openingBrokers from scratch on each call, so changes in
     * TradeAccountManager are picked up; SemiTradeAccount instances count as still opening and
     * every other account as logged in.
     */
    private void showBoundBrokers() {
        logonBrokers = new ArrayList<>();
        openingBrokers = new ArrayList<>();
        for (TradeAccount brokerAccount : TradeAccountManager.getTradeAccounts()) {
            if (brokerAccount instanceof SemiTradeAccount) {
                openingBrokers.add(brokerAccount);
            } else {
                logonBrokers.add(brokerAccount);
            }
        }

        // 直接添加已登录的暂存券商
        logonBrokers.addAll(TradeAccountManager.getCachedLogonAccounts());

        // The lists stay in fields because unbind later removes entries from these same objects
        // and redraws from them.
        showBrokerList(LIST_LOGON, logonBrokers);
        showBrokerList(LIST_OPENING, openingBrokers);
    }

    /**
     * Fetches the brokers the user can log in to and shows them as the LIST_LOGIN_MORE list; on
     * failure only an error toast is shown and that list is left as it was.
     */
    private void requestSupportedBrokers() {
        ApiSession.getHttpClient().getTradeBrokers(new HostBoundRequest<JsonArray>(this) {
            @Override
            public void onResponse(JsonArray notYetLoginBrokerAccountObjs) {
                List<TradeAccount> notYetLoginBrokerAccounts = new ArrayList<>();
                Map<String, String> minAppVersions = new HashMap<>();
                for (JsonElement elem : notYetLoginBrokerAccountObjs) {
                    JsonObject obj = elem.getAsJsonObject();
                    TradeAccount brokerAccount = TradeAccountManager.parseTradeAccount(obj);

                    // Only the broker with tid ZTZQ has its bind URL passed through MacUrlBuilder,
                    // replacing the server value in place.
                    if ("ZTZQ".equals(brokerAccount.getTid())) {
                        String bindUrl = MacUrlBuilder.buildMacUrl(BrokerManagerFragment.this.getContext(), brokerAccount.getTradeBroker().getBindUrl());
                        brokerAccount.getTradeBroker().setBindUrl(bindUrl);
                    }

                    // Minimum app versions are keyed by tid, so a later entry with the same tid
                    // overwrites an earlier one; brokers without min_xq_version get the app's own
                    // version in showBrokerList.
                    if (!JsonParser2.isMissing(obj, "min_xq_version")) {
                        minAppVersions.put(brokerAccount.getTid(), obj.get("min_xq_version").getAsString());
                    }

                    // An empty aid falls back to the tid, e.g. an entry with tid X and no aid ends
                    // up with aid X.
                    if (TextUtils.isEmpty(brokerAccount.getAid())) {
                        brokerAccount.setAid(brokerAccount.getTid());
                    }

                    // Without the flag every parsed broker is kept.
                    if (couldBindAccessedBrokerOnly) {
                        //只能绑定非SDK接入的券商时，跳过SDK账户
                        if (!brokerAccount.isSDKAccount()) {
                            notYetLoginBrokerAccounts.add(brokerAccount);
                        }
                    } else {
                        notYetLoginBrokerAccounts.add(brokerAccount);
                    }
                }
                showBrokerList(LIST_LOGIN_MORE, notYetLoginBrokerAccounts, minAppVersions);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    /**
     * Variant for the two bound lists, which carry no minimum versions.
     */
    private void showBrokerList(int listType, List<TradeAccount> accounts) {
        showBrokerList(listType, accounts, null);
    }

    /**
     * 显示券商列表
     *
     * @param listType 显示哪种类型的列表：已登录、开户中或可登录的券商列表
     */
    private void showBrokerList(int listType, List<TradeAccount> accounts, Map<String, String> minAppVersions) {
        // Clears and refills the container on every call, so calling it again with the same list
        // redraws without duplicating rows.
        TextView titleTv;
        LinearLayout listContainer;
        if (listType == LIST_LOGON) {
            titleTv = logonTitleTv;
            listContainer = logonListContainer;
        } else if (listType == LIST_OPENING) {
            titleTv = openingTitleTv;
            listContainer = openingListContainer;
        } else {
            titleTv = loginMoreTitleTv;
            listContainer = loginMoreListContainer;
        }

        int visibility = View.VISIBLE;
        // A null or empty list hides both title and container and leaves the container empty.
        if (accounts == null || accounts.size() <= 0) {
            visibility = View.GONE;
        }
        titleTv.setVisibility(visibility);
        listContainer.setVisibility(visibility);
        listContainer.removeAllViews();
        if (visibility == View.GONE) {
            return;
        }
        for (int i = 0; i < accounts.size(); ++i) {
            TradeAccount account = accounts.get(i);
            View itemView;
            // Each row gets the server minimum for its tid, or the app's own version name when
            // none is known, so the version check in the click listener does not block those rows.
            String minAppVersion =
                    minAppVersions != null && minAppVersions.containsKey(account.getTid()) ?
                            minAppVersions.get(account.getTid()) : AppInfo.getInstance().getVersionName(getContext());
            itemView = createBrokerItemView(listType, account, listContainer, minAppVersion);

            listContainer.addView(itemView);
            // Dividers go only between rows: three accounts give row, divider, row, divider, row.
            if (i != accounts.size() - 1) {
                listContainer.addView(createDividerView());
            }
        }
    }

    private void showDialogEditAccountName(String tid, String mobileId) {
        if (getActivity() == null) {
            return;
        }
        String msg = TextUtils.isEmpty(mobileId) ? getString(R.string.dialog_edit_account_nickname_title_add) : getString(R.string.dialog_edit_account_nickname_title_edit);
        new BrokerAccountNicknameEditDialog(this, tid, mobileId, msg).show();
    }


    /**
     * Public entry that rebuilds both bound lists from TradeAccountManager and broadcasts
     * updateBrokerList; the server list is not requested again.
     */
    public void updateExchange() {
        showBoundBrokers();
        LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));
    }

    /**
     * Builds one row; its listeners capture listType, tradeAccount and minAppVersion, so each row
     * acts on the values it was created with.
     */
    private View createBrokerItemView(final int listType, final TradeAccount tradeAccount, @Nullable ViewGroup root, final String minAppVersion) {
        View view = layoutInflater.inflate(R.layout.trade_broker_manager_list_item, root, false);

        ImageView brokerLogo = (ImageView) view.findViewById(R.id.broker_logo);
        TextView brokerName = (TextView) view.findViewById(R.id.broker_name);
        TextView brokerAccount = (TextView) view.findViewById(R.id.broker_account);
        TextView statusTv = (TextView) view.findViewById(R.id.opening_status);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);

        ImageLoader.getInstance().displayImage(tradeAccount.getTradeBroker().getTraderLogo(), brokerLogo);
        brokerName.setText(tradeAccount.getTradeBroker().getTraderName());

        // Logged-in rows show the real account id only when it is non-empty, and always show the
        // status label.
        if (listType == LIST_LOGON) {
            if (!TextUtils.isEmpty(tradeAccount.getRealAccountId())) {
                brokerAccount.setVisibility(View.VISIBLE);
                brokerAccount.setText(tradeAccount.getRealAccountId());
            } else {
                brokerAccount.setVisibility(View.GONE);
            }
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText("已登录");
        } else if (listType == LIST_OPENING) {
            // This cast holds because showBoundBrokers puts only SemiTradeAccount instances in the
            // opening list.
            SemiTradeAccount semiTradeAccount = (SemiTradeAccount) tradeAccount;
            statusTv.setText(semiTradeAccount.getStatusName());
            brokerAccount.setText(semiTradeAccount.getStatusMsg());
            // Any status other than PENDING gets the yellow text and the orange outline.
            if (semiTradeAccount.getStatus() != SemiTradeAccount.Status.PENDING) {
                statusTv.setTextColor(ResourceUtils.getColor(R.color.primary_yellow));
                ViewUtil.setBackground(statusTv, ResourceUtils.getDrawable(R.drawable.orange_stroke_bg));
            }
            // Padding of 2dp top and bottom and 5dp left and right is converted to pixels and
            // applied whatever the status.
            int padding_top_bottom = (int) DensityUtil.dp2px(2);
            int padding_left_right = (int) DensityUtil.dp2px(5);

            statusTv.setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
            statusTv.setVisibility(View.VISIBLE);
        } else {
            // Server-list rows show only logo and name; their right icon becomes an arrow below.
            statusTv.setVisibility(View.GONE);
            brokerAccount.setVisibility(View.GONE);
        }

        // Only bound rows get a close icon, which opens a confirmation dialog; confirming calls
        // unbind.
        if (listType == LIST_LOGON || listType == LIST_OPENING) {
            delete.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_timeline_icon_close, getActivity()));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = "";
                    String detail = "";
                    String sure = "";
                    // Accounts in successful bond status get a logout prompt, with the real
                    // account id in parentheses when present and a longer warning for PAMID. Other
                    // accounts are treated as opening records to delete, and the cast below
                    // requires them to be SemiTradeAccount.
                    if (tradeAccount.isSuccessBondStatus()) {
                        title = String.format("确认登出%s?", tradeAccount.getTradeBroker().getTraderName());
                        String accountName = "";
                        if (!TextUtils.isEmpty(tradeAccount.getRealAccountId())) {
                            accountName = "(" + tradeAccount.getRealAccountId() + ")";
                        }

                        if ("PAMID".equals(tradeAccount.getTid())) {
                            detail = String.format("登出%s后如您开通了实盘组合也将随之关停且无法恢复，请您确认是否登出。", accountName);
                        } else {
                            detail = String.format("登出%s后您需要输入账户信息再次登录", accountName);
                        }
                        sure = "登出";
                    } else {
                        title = String.format("确认删除开户记录?");
                        SemiTradeAccount semiTradeAccount = (SemiTradeAccount) tradeAccount;
                        detail = semiTradeAccount.getStatusMsg();
                        sure = getString(R.string.del_cal);
                    }
                    new MaterialDialog.Builder(getContext())
                            .title(title)
                            .content(detail)
                            .positiveText(sure)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    if (which == DialogAction.POSITIVE) {//取消绑定
                                        unbind(tradeAccount);
                                    }
                                }
                            })
                            .show();

                }
            });
        } else {
            delete.setImageDrawable(ResourceUtils.getDrawableFromTheme(R.attr.attr_arrow_next, getActivity()));
        }

        // Logged-in rows do nothing on click; opening rows whose status is not PENDING open their
        // opening URL; PENDING rows fall through and, not being LIST_LOGIN_MORE, also do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listType == LIST_LOGON) {
                    return;
                } else if (listType == LIST_OPENING) {
                    if (tradeAccount instanceof SemiTradeAccount && ((SemiTradeAccount) tradeAccount).getStatus() != SemiTradeAccount.Status.PENDING) {
                        UrlOpener.open(((SemiTradeAccount) tradeAccount).getOpeningUrl(), getContext());
                        return;
                    }
                }
                if (listType == LIST_LOGIN_MORE) {
                    // Any suffix after the first hyphen is dropped before comparing, e.g.
                    // 5.3.0-beta becomes 5.3.0.
                    String appVersion = AppInfo.getInstance().getVersionName(getContext());
                    if (appVersion.contains("-")) {
                        appVersion = appVersion.split("-")[0];
                    }
                    // If the required minimum is newer than this app, a tip dialog is shown and
                    // login stops here; the dialog's button listener is empty.
                    if (isNewVersion(appVersion, minAppVersion)) {
                        String broker = tradeAccount.getTradeBroker().getTraderName();
                        String tips = String.format("当前的股汇App版本%s过低，不支持%s登录交易，请升级至%s及以上版本。", appVersion, broker, minAppVersion);

                        CommonDialog.create(getActivity(), new CommonDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(CommonDialog dlg, int choice) {

                            }
                        }).setTitle(getString(R.string.tip))
                                .setContent(tips)
                                .setMidButton(getString(R.string.confirm))
                                .show();
                        return;
                    }
                    // Tracking comes before the login check, so the event is sent even when the
                    // user must sign in first.
                    TrackEvent event = new TrackEvent(1526, 1);
                    event.addProperty("tid", tradeAccount.getTid());
                    EventTracker.track(event);

                    // When this reports that a login is required, the flow stops here.
                    if (UserSession.checkLoginRequired(getActivity())) {
                        return;
                    }
                    // SDK brokers are opened by starting MainActivity with CLEAR_TOP and the
                    // account as an extra; other brokers go through
                    // TradeAccountManager.openTradeAccount.
                    if (tradeAccount.isSDKAccount()) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("extra_notification", 9);
                        intent.putExtra("arg_tid_sdk_broker_to_show", tradeAccount);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        TradeAccountManager.openTradeAccount(tradeAccount, getActivity(), null, 1);
                    }
                }
            }
        });
        return view;
    }

    /**
     * 判断对比版本是否高于当前版本
     *
     * @param versionName      当前版本
     * @param serverVersoinStr 对比版本
     */
    private boolean isNewVersion(String versionName, String serverVersoinStr) {
        // Returns true only when serverVersoinStr is strictly higher, comparing dot-separated
        // parts as integers. Current 3.10.2 against 3.11 gives 11 > 10, so true; 3.10 against
        // 3.10.1 has equal common parts and a longer server version, so true; 3.10.1 against 3.10
        // gives false. An empty server version or any non-numeric part returns false.
        if (TextUtils.isEmpty(serverVersoinStr))
            return false;
        try {
            // 当前应用的版本名称
            String[] currentVersion = versionName.split("\\.");
            // 对比的版本名称
            String[] newVersion = serverVersoinStr.split("\\.");
            int j = Math.min(currentVersion.length, newVersion.length);
            for (int i = 0; i < j; i++) {
                if (Integer.parseInt(newVersion[i]) > Integer.parseInt(currentVersion[i])) {
                    return true;
                } else if (Integer.parseInt(newVersion[i]) < Integer.parseInt(currentVersion[i])) {
                    return false;
                }
            }
            if (newVersion.length > currentVersion.length) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Builds a 1 px high, full-width line with a 16dp left inset, colored from the theme's toolbar
     * line attribute.
     */
    private View createDividerView() {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins((int) DensityUtil.dip2px(getContext(), 16), 0, 0, 0);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_toolbar_line_color, getActivity()));
        return view;
    }

    /**
     * SDK accounts are removed locally at once and announced by the removeSDKTradeAccount
     * broadcast; other accounts are unbound on the server first and leave their list only on
     * success. The tracking event at the end runs in both branches, before any server reply.
     */
    private void unbind(final TradeAccount tradeAccount) {
        if (tradeAccount.isSDKAccount()) {
            //从已登录列表中移除
            logonBrokers.remove(tradeAccount);
            showBrokerList(LIST_LOGON, logonBrokers);
            //通知移除SDK交易账户
            Intent intent = new Intent("com.sollenex.android.action.removeSDKTradeAccount");
            intent.putExtra("extra_trade_account", tradeAccount);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            //登出上报
            trackUnbindNativeBrokerEvent(tradeAccount.getTid());
        } else {
            // Opening records are identified by mobile id and bound accounts by aid; the other
            // value is sent as null.
            String aid = null;
            String mobileId = null;
            if (tradeAccount instanceof SemiTradeAccount) {
                mobileId = ((SemiTradeAccount) tradeAccount).getMobileId();
            } else {
                aid = tradeAccount.getAid();
            }
            ApiSession.getHttpClient().unbindTradeAccount(aid, tradeAccount.getTid(), mobileId, new HostBoundRequest<JsonPrimitive>(this) {
                @Override
                public void onResponse(JsonPrimitive result) {
                    if (tradeAccount instanceof SemiTradeAccount) {
                        openingBrokers.remove(tradeAccount);
                        showBrokerList(LIST_OPENING, openingBrokers);
                    } else {
                        logonBrokers.remove(tradeAccount);
                        showBrokerList(LIST_LOGON, logonBrokers);
                    }
                    // Other screens are told to refresh only after the server confirms.
                    LocalBroadcastManager.getInstance(BrokerManagerFragment.this.getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ToastUtil.showError(e);
                }
            });
        }
        TrackEvent event = new TrackEvent(1526, 2);
        event.addProperty("tid", tradeAccount.getTid());
        EventTracker.track(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds a help item that always shows in the action bar; onOptionsItemSelected opens the
        // help page for its id.
        MenuItem item = menu.add(0, R.id.action_right_nav_button, 0, "帮助中心");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_right_nav_button) {
            UrlOpener.open("https://broker.stockapp.example/help", getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Uploads a logout event directly. Its id is the user id, current millis and the two event
     * codes joined by pipes, and its JSON body holds only the tid. An error reported by the
     * callback or thrown by the call shows a toast, and success does nothing.
     */
    private void trackUnbindNativeBrokerEvent(String tid) {
        String eventId = String.format("%s|%s|%s|%s", UserSession.getInstance().getUserId(), System.currentTimeMillis(), 1526, 2);
        JsonObject valueObj = new JsonObject();
        valueObj.addProperty("tid", tid);
        try {
            ApiSession.getHttpClient().uploadEvent(eventId, GsonUtil.getGson().toJson(valueObj), new HttpCallback<JsonObject>() {
                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ToastUtil.showError(e);
                }

                @Override
                public void onResponse(JsonObject jsonObject) {

                }
            });
        } catch (Exception e) {
            ToastUtil.showError(e);
        }
    }

    /**
     * Opens the account-opening page with the source tag snb_from=broker_config.
     */
    private View.OnClickListener onOpenAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String source = "snb_from=broker_config";
            UrlOpener.open(TraderConfig.buildOpenAccountUrl(source), getContext());
        }
    };

    /**
     * Opens the broker trading agreement page, built from a relative path.
     */
    private View.OnClickListener onShowTradeAgreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlOpener.open(UrlBuilder.buildUrl("/law/broker-trade"), getContext());
        }
    };

}
