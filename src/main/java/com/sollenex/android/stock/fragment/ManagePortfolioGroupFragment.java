/*
 * Shows the portfolio groups of one category in a drag-and-drop list and lets the user create,
 * rename and delete them. Each change is passed to GroupManagePresenter, which answers through the
 * GroupManageView callbacks renderGroupList, addGroup, deleteGroup and finishActivity. The
 * category is read from the fragment arguments in onViewCreated and goes with every load, rename,
 * add and save call. onPause and done send the presenter the ids of mGroupData in list order. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, reloads the groups
 * when the followed-stock list changes.
 */
package com.sollenex.android.stock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.InputSettingDialog;
import com.sollenex.android.common.contract.ManageGroupContract;
import com.sollenex.android.common.adapter.ManageGroupAdapter;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.android.stock.presenter.GroupManagePresenter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class ManagePortfolioGroupFragment extends MVPBaseFragment<GroupManagePresenter> implements ManageGroupContract.GroupManageView {
    /**
     * Argument key for the category; onViewCreated falls back to 1 when the argument is absent.
     */
    public static final String EXTRA_PORTFOLIO_CATEGORY = "extra_portfolio_category";
    public static final int GROUP_TYPE_PORTFOLIO = 2;
    private ManageGroupAdapter mGroupAdapter;
    /**
     * Groups shown by the adapter. renderGroupList replaces the whole list, and its order is the
     * id order that getIds reports.
     */
    private List<BaseGroupInfo> mGroupData = new ArrayList<>();
    /**
     * Collects every group that is rendered or added and drops each deleted one; getOrders reads
     * the mOrderId values from it.
     */
    private List<BaseGroupInfo> mOriginGroupData = new ArrayList<>();
    private int mPortfolioCategory;
    private PortfolioListView mPortfolioListView;
    /**
     * Reloads the groups of the current category whenever the followed-stock broadcast arrives.
     */
    private BroadcastReceiver stockListChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((GroupManagePresenter) ManagePortfolioGroupFragment.this.mPresenter).loadGroups(ManagePortfolioGroupFragment.this.mPortfolioCategory);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_portfolio_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSupportActionBar().hide();
        this.mPortfolioCategory = getArguments().getInt(EXTRA_PORTFOLIO_CATEGORY, 1);
        // ensureUi must run before loadGroups so that mGroupAdapter exists by the time the
        // presenter calls renderGroupList.
        ensureUi();
        this.mPresenter.loadGroups(this.mPortfolioCategory);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside the app reach
        // it; it is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.stockListChangeReceiver, filter);
    }

    @Override
    public GroupManagePresenter createPresenter() {
        return new GroupManagePresenter(this);
    }

    private void ensureUi() {
        this.mPortfolioListView = (PortfolioListView) findViewById(R.id.portfolio_list);
        // Pull-to-refresh is off, so the list changes only through presenter callbacks.
        this.mPortfolioListView.setPullToRefreshEnabled(false);
        DynamicListView dynamicListView = (DynamicListView) this.mPortfolioListView.getRefreshableView();
        dynamicListView.setDivider(null);
        dynamicListView.enableDragAndDrop();
        // Dragging starts only from a touch on the view with id drag_handle inside a row.
        dynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.drag_handle));
        this.mGroupAdapter = new ManageGroupAdapter(getActivity());
        // The adapter starts with the empty initial list; renderGroupList later hands it the
        // loaded one.
        this.mGroupAdapter.setGroups(this.mGroupData);
        this.mGroupAdapter.setOnGroupActionListener(new ManageGroupAdapter.OnGroupActionListener() {
            @Override
            public void deleteGroup(int position) {
                // groupInfo is captured as final, so the confirm callback deletes the group chosen
                // at click time.
                final BaseGroupInfo groupInfo = ManagePortfolioGroupFragment.this.mGroupData.get(position);
                if (groupInfo != null) {
                    // Nothing is deleted unless the positive button is pressed. The row disappears
                    // only when the presenter calls back deleteGroup on this view.
                    new MaterialDialog.Builder(ManagePortfolioGroupFragment.this.getActivity()).title("删除当前分组？").content("删除之后不能恢复").positiveText(R.string.confirm).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ((GroupManagePresenter) ManagePortfolioGroupFragment.this.mPresenter).deleteGroup(groupInfo);
                            // The tracking event is sent after the delete request and carries the
                            // group name as its "name" property.
                            TrackEvent event = new TrackEvent(1203, 1);
                            event.addProperty("name", groupInfo.mName);
                            EventTracker.track(event);
                        }
                    }).show();
                }
            }

            @Override
            public void renameGroup(int position, String newGroupName) {
                // Only forwards the rename with the category. mGroupData is not changed here.
                BaseGroupInfo groupInfo = ManagePortfolioGroupFragment.this.mGroupData.get(position);
                if (groupInfo != null) {
                    ((GroupManagePresenter) ManagePortfolioGroupFragment.this.mPresenter).renameGroup(groupInfo, newGroupName, ManagePortfolioGroupFragment.this.mPortfolioCategory);
                }
            }
        });
        dynamicListView.setAdapter(this.mGroupAdapter);
        addHeaderView(dynamicListView);
    }

    private void addHeaderView(DynamicListView listView) {
        // Passing listView as parent with attachToRoot false gives the header list layout params;
        // addHeaderView then attaches it.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_manage_portfolio_header, listView, false);
        TextView addItem = (TextView) headerView.findViewById(R.id.add_item);
        addItem.setText("");
        // The header becomes the first row of the list, above the groups.
        listView.addHeaderView(headerView);
        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagePortfolioGroupFragment.this.showCreateGroupDialog();
            }
        });
        ((TextView) headerView.findViewById(R.id.portfolio_manager_title1)).setText(R.string.portfolio_manage_group);
        ((TextView) headerView.findViewById(R.id.portfolio_manager_title2)).setText(R.string.portfolio_manage_show);
    }

    private boolean isValidGroupName(String newGroupName) {
        boolean valid = true;
        for (BaseGroupInfo info : this.mGroupData) {
            if (newGroupName.equals(info.mName)) {
                valid = false;
            }
        }
        return valid;
    }

    private void showCreateGroupDialog() {
        final InputSettingDialog dialog = new InputSettingDialog(getActivity());
        dialog.setDialogTitle("");
        dialog.setHint(getString(R.string.tip_nomore_than_eight));
        // An empty filter array sets no input filters. The text is checked only in onConfirm.
        dialog.setFilters(new InputFilter[0]);
        dialog.setLeftText("");
        dialog.setRightText("");
        dialog.hideUnit();
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setListener(new InputSettingDialog.InputListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                ManagePortfolioGroupFragment.this.hideKeyboard();
            }

            @Override
            public void onConfirm(String input) {
                // Null or empty input shows a toast and leaves the dialog open. Input rejected by
                // isValidUsername does the same with a different message.
                if (input == null || input.length() == 0) {
                    ToastUtil.showToast("分组名称不能为空");
                } else if (StringWidthUtils.isValidUsername(input)) {
                    // The dialog is dismissed before addGroups. The new group shows up only when
                    // the presenter calls addGroup.
                    dialog.dismiss();
                    ((GroupManagePresenter) ManagePortfolioGroupFragment.this.mPresenter).addGroups(ManagePortfolioGroupFragment.this.mPortfolioCategory, Arrays.asList(new String[]{input}));
                    ManagePortfolioGroupFragment.this.hideKeyboard();
                    EventTracker.track(new TrackEvent(1203, 0));
                } else {
                    ToastUtil.showToast("分组名称不能包含特殊字符");
                }
            }

            // isValid and isAcceptable both return true, so the dialog never blocks typing.
            @Override
            public boolean isValid(String input) {
                return true;
            }

            @Override
            public boolean isAcceptable(String input) {
                return true;
            }
        });
        dialog.show();
    }

    @Override
    public void updateGroup(BaseGroupInfo group) {
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mPortfolioListView.clearFocus();
        // Saves the current group order each time the fragment pauses. For example, groups with
        // ids 7, 3 and 9 shown in that order send [7, 3, 9].
        this.mPresenter.addStocksToGroup(getIds(), this.mPortfolioCategory);
    }

    /**
     * Copies mId from each group of mGroupData in list order; an empty list gives an empty array.
     */
    private long[] getIds() {
        int size = this.mGroupData.size();
        long[] result = new long[size];
        for (int i = 0; i < size; i++) {
            result[i] = this.mGroupData.get(i).mId;
        }
        return result;
    }

    /**
     * Same pattern as getIds, but reads mOrderId from mOriginGroupData.
     */
    private int[] getOrders() {
        int size = this.mOriginGroupData.size();
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = this.mOriginGroupData.get(i).mOrderId;
        }
        return result;
    }

    @Override
    public void renderGroupList(List<BaseGroupInfo> result) {
        // Keeps the presenter's list reference, so the adapter, getIds and the delete lookups all
        // work on that same list.
        this.mGroupData = result;
        this.mGroupAdapter.setGroups(this.mGroupData);
        this.mGroupAdapter.notifyDataSetChanged();
        for (BaseGroupInfo group : result) {
            this.mOriginGroupData.add(group);
        }
    }

    @Override
    public void deleteGroup(BaseGroupInfo group) {
        // contains and remove rely on BaseGroupInfo equality; a group not found in mGroupData is
        // ignored.
        if (this.mGroupData.contains(group)) {
            this.mGroupData.remove(group);
            this.mOriginGroupData.remove(group);
            this.mGroupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addGroup(BaseGroupInfo group) {
        // New groups are appended, so they come last in the id order saved by onPause or done.
        this.mGroupData.add(group);
        this.mOriginGroupData.add(group);
        this.mGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the same save as onPause when editing is finished explicitly. If it throws,
     * EditFinishEvent is posted directly so the editing screen still receives the finish signal.
     */
    public void done() {
        try {
            this.mPortfolioListView.clearFocus();
            this.mPresenter.addStocksToGroup(getIds(), this.mPortfolioCategory);
        } catch (Exception e) {
            EventBus.getDefault().post(new ManagePortfolioFragment.EditFinishEvent());
        }
    }

    @Override
    public void finishActivity() {
        // Posts the same finish event that done falls back to, when the presenter asks the view to
        // finish.
        EventBus.getDefault().post(new ManagePortfolioFragment.EditFinishEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager.getInstance resolves to the application context, so the
        // application and the fragment context reach the same manager that registered the
        // receiver.
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(this.stockListChangeReceiver);
    }

    /**
     * Hides the soft keyboard 100 ms later on the main-thread worker.
     */
    public void hideKeyboard() {
        // Delayed so the dialog has closed before the keyboard is hidden
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // peekDecorView returns null when the window has no decor view yet; in that case
                // there is no window token to hide the keyboard from.
                View view = ManagePortfolioGroupFragment.this.getActivity().getWindow().peekDecorView();
                if (view != null) {
                    ((InputMethodManager) ManagePortfolioGroupFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }
}
