/*
 * Lets the user reorder by dragging, rename, delete and create either custom stock groups (group
 * type extra 2) or friendship groups, with isCustomStockGroup choosing which presenter method each
 * action calls. A GroupManagePresenter loads the groups in onStart and hands them back through
 * renderGroupList, which may add four default groups, sorts, and snapshots clones into
 * originalGroups. finish compares the list with that snapshot: if unchanged it closes at once,
 * otherwise it sends the new order to the presenter and does not close. The actual close then
 * happens in finishActivity, which broadcasts the custom-group change or saves friendship groups
 * to preferences before calling super.finish.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.common.contract.ManageGroupContract;
import com.sollenex.android.common.adapter.ManageGroupAdapter;
import com.sollenex.android.common.group.GroupManagePresenter;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.common.widget.PortfolioListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;

public class ManageGroupInfoActivity extends MVPBaseActivity implements ManageGroupContract.GroupManageView {

    private PortfolioListView listView;
    /**
     * Portfolio category from the intent, passed to every custom-group presenter call and put in
     * the update broadcast.
     */
    private int category;
    /**
     * Backing list of the adapter; renderGroupList replaces it with a new list instance, so the
     * adapter must then be given the new reference.
     */
    private List<BaseGroupInfo> groups = new ArrayList<>();
    /**
     * Clones taken after each render; finish compares the live list against these to decide
     * whether anything must be saved.
     */
    private List<BaseGroupInfo> originalGroups = new ArrayList<>();
    private ManageGroupAdapter adapter;
    /**
     * Fixed in onCreate; picks between the two presenter methods in every load, delete, rename,
     * create and save path.
     */
    private boolean isCustomStockGroup = true;

    /**
     * Every cast of mPresenter in this class assumes a GroupManagePresenter, which newPresenter
     * supplies.
     */
    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_manage_group);
        getSupportActionBar().hide();
        // Falls back to category 1 when the extra is absent.
        category = getIntent().getIntExtra("extra_portfolio_category", 1);
        // True only for an explicit 2; a missing extra reads as -1 and selects friendship groups.
        isCustomStockGroup = (getIntent().getIntExtra("extra_group_type", -1) == 2);
        initViews();
        EventTracker.track(new TrackEvent(1304, 0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so coming back to the activity reloads and re-renders, which also
        // resets the originalGroups snapshot.
        if (isCustomStockGroup) {
            ((GroupManagePresenter) mPresenter).loadPortfolios(category);
        } else {
            ((GroupManagePresenter) mPresenter).loadFriendshipGroups();
        }
    }

    public GroupManagePresenter newPresenter() {
        return new GroupManagePresenter(this);
    }

    /**
     * Returns the base activity's HTTP service; it takes no category.
     */
    public ApiService category() {
        return getHttpService();
    }

    private void initViews() {
        // Goes through the overridden finish, so closing here saves a changed order instead of
        // discarding it.
        findViewById(R.id.action_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        listView = (PortfolioListView) findViewById(R.id.portfolio_list);

        // Pull-to-refresh is turned off; the list is used only for display and drag reordering.
        listView.setPullToRefreshEnabled(false);
        DynamicListView refreshableView = (DynamicListView) listView.getRefreshableView();
        refreshableView.setDivider(null);
        refreshableView.enableDragAndDrop();
        // Drags start only from the row view with id drag_handle.
        refreshableView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));
        adapter = new ManageGroupAdapter(this);
        adapter.setEditable(true);
        // Shares the same list object, so in-place changes to groups show after
        // notifyDataSetChanged.
        adapter.setGroups(groups);
        adapter.setOnGroupActionListener(new ManageGroupAdapter.OnGroupActionListener() {
            @Override
            public void deleteGroup(final int position) {
                final BaseGroupInfo groupInfo = groups.get(position);
                if (groupInfo != null) {
                    new MaterialDialog.Builder(ManageGroupInfoActivity.this)
                            .title("\u5220\u9664\u5f53\u524d\u5206\u7ec4\uff1f")
                            .content("\u5220\u9664\u4e4b\u540e\u4e0d\u80fd\u6062\u590d")
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                                    // The list itself is not changed here; removal is left to
                                    // deleteGroup(BaseGroupInfo) when it is called.
                                    if (isCustomStockGroup) {
                                        ((GroupManagePresenter) mPresenter).deleteGroup(groupInfo);
                                    } else {
                                        ((GroupManagePresenter) mPresenter).removeGroup(groupInfo);
                                    }
                                    // Tracked as soon as the request is sent, whatever its
                                    // outcome.
                                    TrackEvent event = new TrackEvent(1203, 1);
                                    event.addProperty("name", groupInfo.mName);
                                    EventTracker.track(event);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void renameGroup(final int pos, String newName) {
                BaseGroupInfo info = groups.get(pos);
                if (info != null) {
                    if (isCustomStockGroup) {
                        ((GroupManagePresenter) mPresenter).updateGroupNameAndOrder(info, newName, category);
                    } else {
                        ((GroupManagePresenter) mPresenter).renameGroup(info, newName);
                    }
                }
            }
        });
        refreshableView.setAdapter(adapter);
        addCreateGroupHeader(refreshableView);
    }

    /**
     * Header row holding the create-group button, placed above the draggable rows.
     */
    private void addCreateGroupHeader(DynamicListView listView) {
        ViewGroup headerView =
                (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.edit_portfolio_stock_header, listView, false);

        headerView.findViewById(R.id.create_group).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCreateGroupDialog();
            }
        });

        listView.addHeaderView(headerView);
    }

    /**
     * Exact, case-sensitive match against every current name, default groups included; for example
     * "Tech" and "tech" count as different, so "tech" is unique. The loop does not stop early on a
     * match.
     */
    private boolean isGroupNameUnique(String newGroupName) {
        boolean unique = true;
        for (BaseGroupInfo info : groups) {
            if (newGroupName.equals(info.mName)) {
                unique = false;
            }
        }
        return unique;
    }

    private void showCreateGroupDialog() {
        listView.setFocusable(false);
        final InputSettingDialog dialog = new InputSettingDialog(this);

        dialog.setDialogTitle("");
        dialog.setHint(getString(R.string.tip_nomore_than_eight));
        dialog.setFilters(new InputFilter[] {});
        dialog.setLeftText("");
        dialog.setRightText("");
        dialog.hideUnit();
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        // isValid and isAcceptable accept any text, so all checks happen in onConfirm.
        dialog.setListener(new InputSettingDialog.InputListener() {
            @Override
            public boolean isValid(String textString) {
                return true;
            }

            @Override
            public boolean isAcceptable(String textString) {
                return true;
            }

            @Override
            public void onLeftClick() {
                dialog.dismiss();
                hideKeyboard();
            }

            @Override
            public void onConfirm(String textString) {
                // Checks run in order: empty, then allowed characters, then uniqueness; each
                // failure shows a toast and returns with the dialog still open.
                if (textString == null || textString.length() == 0) {
                    ToastUtil.showText("\u5206\u7ec4\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                if (!StringWidthUtils.isValidUsername(textString)) {
                    ToastUtil.showText("\u5206\u7ec4\u540d\u79f0\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26");
                    return;
                }
                if (!isGroupNameUnique(textString)) {
                    ToastUtil.showText("");
                    return;
                }
                // The dialog closes only once the name has passed all three checks.
                dialog.dismiss();
                // The custom path wraps the single new name in a one-element list; the local list
                // is not changed here.
                if (isCustomStockGroup) {
                    ((GroupManagePresenter) mPresenter).loadGroupsByIds(category, Arrays.asList(new String[] {
                            textString
                    }));
                } else {
                    ((GroupManagePresenter) mPresenter).loadGroup(textString);
                }
                hideKeyboard();
                EventTracker.track(new TrackEvent(1203, 0));
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        listView.clearFocus();
        // Arrays.equals compares element by element with equals, so a pure reorder counts as a
        // change.
        if (Arrays.equals(originalGroups.toArray(), groups.toArray())) {
            super.finish();
        } else {
            // The activity stays open in this branch; closing is left to finishActivity.
            if (isCustomStockGroup) {
                ((GroupManagePresenter) mPresenter).moveToGroup(getGroupIds(), category);
            } else {
                ((GroupManagePresenter) mPresenter).sortStocks(getGroupIds(), getGroupOrders());
            }
        }
    }

    /**
     * Ids in the current display order, one per group, matching getGroupOrders by index.
     */
    private long[] getGroupIds() {
        int count = groups.size();
        long ids[] = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = groups.get(i).mId;
        }
        return ids;
    }

    // Order values start at 10 and follow the current list position
    private int[] getGroupOrders() {
        int count = groups.size();
        int[] orders = new int[count];
        // For three groups this yields {10, 11, 12}; each group's stored mOrderId is ignored.
        int order = 10;
        for (int i = 0; i < count; i++) {
            orders[i] = order++;
        }
        return orders;
    }

    //MVP View

    @Override
    public void renderGroupList(List<BaseGroupInfo> groupList) {
        // Adopts the caller's list object itself, so default groups are inserted into that same
        // list.
        this.groups = groupList;
        boolean isContainenSystemGroup = false;
        for (BaseGroupInfo info : groupList) {
            // Any negative id counts as a default group; the loop keeps scanning after the flag is
            // set, with no effect.
            if ((info.mId < 0) && !isContainenSystemGroup) {
                isContainenSystemGroup = true;
            }
        }

        if (!isContainenSystemGroup) {
            // Defaults are inserted at the front only when no negative id was found, and their
            // final position is set by the sort below.
            groups.addAll(0, createDefaultGroups());
        }

        // Order comes from BaseGroupInfo's natural ordering, not from server or insertion order.
        Collections.sort(groups);
        // Needed because groups now refers to a different list than the adapter held.
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();

        // Rebuilt after sorting, so finish treats the sorted order as unchanged.
        this.originalGroups.clear();
        for (BaseGroupInfo info : groups) {
            this.originalGroups.add((BaseGroupInfo) info.clone());
        }
    }

    @Override
    public void updateGroup(BaseGroupInfo info) {

    }

    /**
     * Four groups with ids -3 to -6 and localized names; mOrderId keeps its default value.
     */
    public List<BaseGroupInfo> createDefaultGroups() {
        BaseGroupInfo trade = new BaseGroupInfo();
        trade.mId = -3;
        trade.mName = getString(R.string.status_source_trade);

        BaseGroupInfo news = new BaseGroupInfo();
        news.mId = -4;
        news.mName = getString(R.string.status_source_news);

        BaseGroupInfo notice = new BaseGroupInfo();
        notice.mId = -5;
        notice.mName = getString(R.string.status_source_notice);

        BaseGroupInfo report = new BaseGroupInfo();
        report.mId = -6;
        report.mName = getString(R.string.status_source_report);
        List<BaseGroupInfo> groupInfos = new ArrayList<>();
        groupInfos.add(trade);
        groupInfos.add(news);
        groupInfos.add(notice);
        groupInfos.add(report);
        return groupInfos;
    }

    @Override
    public void deleteGroup(BaseGroupInfo info) {
        // Matching uses equals; an item not in the list is ignored and the adapter is not
        // refreshed.
        if (groups.contains(info)) {
            groups.remove(info);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addGroup(BaseGroupInfo group) {
        // Appended at the end without sorting, so a new group shows last until the next render.
        groups.add(group);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finishActivity() {
        // Custom groups are announced by a local broadcast carrying the category; friendship
        // groups are saved first, and a JSON error only shows a toast, and the activity still
        // closes.
        if (isCustomStockGroup) {
            Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_GROUP");
            intent.putExtra("extra_portfolio_category",
                    category);
            LocalBroadcastManager.getInstance(ManageGroupInfoActivity.this).sendBroadcast(intent);
        } else {
            try {
                saveFriendshipGroups();
            } catch (JSONException e) {
                ToastUtil.showException(e);
            }
        }
        // Calls the base finish directly, skipping this class's comparison logic; the transition
        // must follow it.
        super.finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
    }

    private void saveFriendshipGroups() throws JSONException {
        // Each group becomes an object with its id, name and order id, in list order; the array
        // string replaces the stored preference before the update broadcast is sent.
        JSONArray infos = new JSONArray();
        for (BaseGroupInfo info : groups) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("", info.mId);
            jsonObject.put("name", info.mName);
            jsonObject.put("orderId", info.mOrderId);
            infos.put(jsonObject);
        }
        PrivilegePreferences.putString(getBaseContext(), "key_friendship_groups",
                infos.toString());
        Intent intent = new Intent("com.sollenex.android.action.USER_GROUP_UPDATED");
        LocalBroadcastManager.getInstance(ManageGroupInfoActivity.this).sendBroadcast(intent);
    }

    @Override
    protected void applyTheme() {
        // Night mode swaps in the night theme instead of the base theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    public void hideKeyboard() {
        // Runs 100 ms later on the main-thread scheduler; if the window has no decor view yet,
        // nothing is hidden.
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override public void call() {
                View view = ManageGroupInfoActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }
}
