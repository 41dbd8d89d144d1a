/*
 * Shows group-selection dialogs for putting users into portfolio groups or friendship groups, and
 * opens a chat with a user. The portfolio path fetches the first user's portfolios, filters and
 * sorts them with RxJava, and hands them to showSelectableGroups, which shows a checkable
 * MaterialDialog and on confirm sends the chosen group names through updatePortfolioGroups. The
 * friendship path does the same with friendship groups, sending their ids through
 * updateFriendshipGroups. Groups can be created from inside either dialog, and the new group is
 * added straight into the live adapter. Successful changes are announced with local broadcasts so
 * other screens can reload.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.InputSettingDialog;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.adapter.FriendshipGroupAdapter;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.stock.adapter.PortfolioSelectAdapter;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.v2.base.api.TalkStore;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Holds only static helpers and keeps no fields; each dialog's state lives in its adapter and in
 * the anonymous callbacks that capture it.
 */
public class GroupDialogHelper {

    /**
     * Fetches the portfolios of userIds[0] in the given category and shows them for selection.
     * When the fetch fails, only an error toast is shown.
     */
    public static void showPortfolioGroups(final BaseActivity activity, final int category, final String[] userIds, final boolean ignoreInclude) {
        // Nothing is fetched or shown for a null or empty id array, because userIds[0] is read
        // below.
        if (userIds == null || userIds.length == 0) {
            return;
        }
        final ApiService apiService = ApiSession.getOrCreateInstance().getHttpClient();
        // Only the first user's portfolios are used to build and preselect the list, even when
        // several ids are passed on to the update step.
        apiService.fetchPortfolios(-1L, userIds[0], category, new HostBoundRequest<List<Portfolio>>(activity) {
            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(List<Portfolio> result) {
                // Keeps only portfolios of type 1; every other type is left out of the dialog.
                Observable<Portfolio> defaultPortfolios = Observable.from(result).filter(new Func1<Portfolio, Boolean>() {
                    @Override
                    public Boolean call(Portfolio portfolio) {
                        return portfolio.getType() == 1;
                    }
                });
                // Built on defaultPortfolios, so a preselected item is always also a listed one.
                // When ignoreInclude is true this filter passes nothing and the dialog opens with
                // nothing checked.
                Observable<Portfolio> selectedPortfolios = defaultPortfolios.filter(new Func1<Portfolio, Boolean>() {
                    @Override
                    public Boolean call(Portfolio portfolio) {
                        return !ignoreInclude && portfolio.isInclude();
                    }
                });

                // Both streams come from the same in-memory list, so each one emits a single list
                // after walking it. zip pairs these two lists and runs the combiner once, which
                // shows the dialog; the null it returns is never used.
                Observable.zip(
                    defaultPortfolios.toSortedList(new Func2<Portfolio, Portfolio, Integer>() {
                        @Override
                        public Integer call(Portfolio portfolio, Portfolio portfolio2) {
                            // Orders by ascending orderId. For orderIds 3 and 5 this returns -2,
                            // so the portfolio with orderId 3 comes first.
                            return portfolio.getOrderId() - portfolio2.getOrderId();
                        }
                    }),
                    selectedPortfolios.toList(),
                    new Func2<List<Portfolio>, List<Portfolio>, Object>() {
                        @Override
                        public Object call(List<Portfolio> portfolios, List<Portfolio> preselected) {
                            // Passing false and null means this path neither writes the remembered
                            // selection nor reports to a callback.
                            showSelectableGroups(portfolios, preselected, activity, category, userIds, ignoreInclude, false, null);
                            return null;
                        }
                    }
                ).subscribe();
            }
        });
    }

    /**
     * Lets the caller learn whether the dialog was shown at all (onResult) and when the user
     * pressed the positive button (onConfirm).
     */
    public interface SelectionCallback {
        void onResult(Boolean hasMultipleGroups);
        void onConfirm();
    }

    /**
     * Works like showPortfolioGroups, with three differences: it also lists the portfolio named
     * "全部", it preselects the groups the user last chose, and it shows the dialog only when there
     * is more than one group. The optional callback reports which case happened.
     */
    public static void showPortfolioGroupsWithCallback(final BaseActivity activity, final int category,
            final String[] userIds, final boolean ignoreInclude, final SelectionCallback callback) {
        if (userIds == null || userIds.length == 0) {
            return;
        }
        final ApiService apiService = ApiSession.getOrCreateInstance().getHttpClient();
        apiService.fetchPortfolios(-1L, userIds[0], category, new HostBoundRequest<List<Portfolio>>(activity) {
            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(List<Portfolio> result) {
                Observable<Portfolio> defaultPortfolios = Observable.from(result).filter(new Func1<Portfolio, Boolean>() {
                    @Override
                    public Boolean call(Portfolio portfolio) {
                        // The "全部" portfolio is listed even when its type is not 1.
                        return portfolio.getType() == 1 || "全部".equals(portfolio.getName());
                    }
                });

                // Since && binds tighter than ||, a remembered id preselects its portfolio even
                // when ignoreInclude is true. The include flag counts only when ignoreInclude is
                // false.
                Observable<Portfolio> selectedPortfolios = defaultPortfolios.filter(new Func1<Portfolio, Boolean>() {
                    @Override
                    public Boolean call(Portfolio portfolio) {
                        // stored ids are comma-terminated; a leading comma makes the match exact
                        return !ignoreInclude && portfolio.isInclude()
                               || ("," + PreferenceHelper.getString("last_select_portfolio_groups", "", activity)).contains("," + portfolio.getId() + ",");
                    }
                });

                Observable.zip(
                    defaultPortfolios.toSortedList(new Func2<Portfolio, Portfolio, Integer>() {
                        @Override
                        public Integer call(Portfolio portfolio, Portfolio portfolio2) {
                            // Puts "全部" ahead of everything else, so it sorts first wherever it
                            // sits in the response. The other portfolios keep ascending orderId
                            // order.
                            if("全部".equals(portfolio.getName())){
                                return -1;
                            }else if("全部".equals(portfolio2.getName())){
                                return 1;
                            }
                            return portfolio.getOrderId() - portfolio2.getOrderId();
                        }
                    }),
                    selectedPortfolios.toList(),
                    new Func2<List<Portfolio>, List<Portfolio>, Object>() {
                        @Override
                        public Object call(List<Portfolio> portfolios, List<Portfolio> preselected) {
                            // With zero or one group there is nothing to choose, so
                            // onResult(false) is reported and no dialog is shown. With two or
                            // more, onResult(true) is reported before the dialog opens.
                            if (portfolios != null && portfolios.size() > 1) {
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                                showSelectableGroups(portfolios, preselected, activity, category, userIds, ignoreInclude, true, callback);
                            } else {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                            return null;
                        }
                    }
                ).subscribe();
            }
        });
    }

    /**
     * Builds the checkable group dialog over groups, with selectedItems checked. Its adapter stays
     * the single source of the selection until the positive button sends it to
     * updatePortfolioGroups. When rememberMultipleGroups is true, each toggle overwrites the
     * stored comma-terminated id list that showPortfolioGroupsWithCallback reads back.
     */
    @Nullable
    private static void showSelectableGroups(final List<Portfolio> groups, final List<Portfolio> selectedItems, final BaseActivity activity,
            final int category, final String[] userIds, final boolean ignoreInclude, final boolean rememberMultipleGroups, final SelectionCallback callback) {
        final PortfolioSelectAdapter adapter = new PortfolioSelectAdapter();
        adapter.setPortfolios(groups);
        adapter.setSelectedPortfolios(selectedItems);
        adapter.setOnPortfolioClickListener(new PortfolioSelectAdapter.OnPortfolioClickListener() {
            @Override
            public void onPortfolioClick(int position) {
                // A click at position 0 opens the create-group input instead of toggling a row;
                // any other position toggles that row's checked state.
                if (position == 0) {
                    final InputSettingDialog inputDialog = new InputSettingDialog(activity);
                    inputDialog.setDialogTitle("新建分组");
                    inputDialog.setHint(ResourceUtils.getString(R.string.tip_nomore_than_eight));
                    // MaxLengthInputFilter(16) limits what can be typed, while the name rules
                    // themselves are checked in onConfirm.
                    inputDialog.setFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
                    inputDialog.setLeftText("取消");
                    inputDialog.setRightText("确认");
                    inputDialog.hideUnit();
                    inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputDialog.setListener(new InputSettingDialog.InputListener() {
                        @Override
                        public void onLeftClick() {
                            inputDialog.dismiss();
                            hideKeyboard(activity);
                        }

                        // Both checks accept any input, so the empty-name and character checks in
                        // onConfirm are the only validation.
                        @Override
                        public boolean isValid(String valueStr) {
                            return true;
                        }

                        @Override
                        public boolean isAcceptable(String valueStr) {
                            return true;
                        }

                        @Override
                        public void onConfirm(String valueStr) {
                            // An empty name shows a toast and returns before dismiss, so the input
                            // dialog stays open for another try.
                            if (valueStr == null || valueStr.length() == 0) {
                                ToastUtil.showMessage("分组名称不能为空");
                                return;
                            }
                            // Names that StringWidthUtils.isValidUsername rejects are also refused
                            // here, and the dialog again stays open.
                            if (!StringWidthUtils.isValidUsername(valueStr)) {
                                ToastUtil.showMessage("分组名称不能包含特殊字符");
                                return;
                            }
                            inputDialog.dismiss();
                            RxRefHostRequestListener<JsonObject> listener = new RxRefHostRequestListener<>(activity);
                            ApiService authApiService = ApiSession.getOrCreateInstance().getHttpClient();
                            // The new name is sent as a one-element list for the dialog's
                            // category. The reply reaches the subscriber below through the
                            // listener bound to the activity.
                            authApiService.createPortfolioGroup(category, Arrays.asList(valueStr.toString()), listener);
                            // The raw Action1 receives Object, so each handler casts to its real
                            // type before calling the typed helper.
                            listener.bindToActivity(activity).subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    handleResult((JsonObject) o);
                                }

                                public void handleResult(JsonObject result) {
                                    // A reply with data is read as data.items. Without data, only
                                    // error_description is shown, if present.
                                    if (result.has("data")) {
                                        JsonElement groups = result.get("data").getAsJsonObject().get("items");
                                        // Skips an items value that is missing, JSON null or
                                        // serializes as "{}". Only a real array reaches
                                        // getAsJsonArray.
                                        if (groups != null && !groups.isJsonNull() && !TextUtils.equals(groups.toString(), "{}")) {
                                            JsonArray jsonItems = groups.getAsJsonArray();
                                            // Each returned portfolio is put first in both the
                                            // list and the selection, so a created group shows at
                                            // the top already checked. The broadcast with the
                                            // category is sent once per item.
                                            for (int i = 0; i < jsonItems.size(); i++) {
                                                Portfolio portfolio = GsonUtil.getGson().fromJson(jsonItems.get(i).toString(), Portfolio.class);
                                                List<Portfolio> all = new ArrayList<>(adapter.getPortfolios());
                                                all.add(0, portfolio);
                                                adapter.setPortfolios(all);
                                                List<Portfolio> selected = adapter.getSelectedPortfolios();
                                                selected.add(0, portfolio);
                                                adapter.setSelectedPortfolios(selected);
                                                adapter.notifyDataSetChanged();
                                                Intent updateIntent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_GROUP");
                                                updateIntent.putExtra("extra_portfolio_category", category);
                                                LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent);
                                            }
                                        }
                                    } else if (result.has("error_description")) {
                                        // Server-side failures of the create call reach here as a
                                        // normal reply rather than through the error handler.
                                        ToastUtil.showMessage(result.get("error_description").getAsString());
                                    }
                                }
                            }, new Action1() {
                                @Override
                                public void call(Object o) {
                                    handleError((Throwable) o);
                                }

                                public void handleError(Throwable throwable) {
                                    ToastUtil.showError(throwable);
                                }
                            });
                            // Runs right after the request is started, not after the reply, so the
                            // keyboard is hidden even while the request is still pending.
                            hideKeyboard(activity);
                        }
                    });
                    inputDialog.show();
                } else {
                    // The remembered selection is written only on these toggles, so a group
                    // created above is stored once the next toggle happens.
                    adapter.togglePortfolio(position);
                    // Rebuilds the whole id list on each toggle. Selected ids 12 and 7 are saved
                    // as "12,7,", and with no selection an empty string is saved.
                    if(rememberMultipleGroups && adapter != null && adapter.getSelectedPortfolios() != null) {
                        StringBuilder sb = new StringBuilder();
                        for (Portfolio portfolio : adapter.getSelectedPortfolios()) {
                            sb.append(portfolio.getId()).append(",");
                        }
                        PreferenceHelper.putString("last_select_portfolio_groups", sb.toString(), activity);
                    }
                }
            }
        });
        // Category 1 gets the custom-stock title and every other category gets the cube title.
        new MaterialDialog.Builder(activity)
        .title(category == 1 ? R.string.custom_stock_group_title : R.string.custom_cube_group_title)
        .positiveText(R.string.confirm)
        .negativeText(R.string.cancel)
        .adapter(adapter, null)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // onConfirm runs before the update request is sent, so the caller is notified
                // whether or not the update later succeeds.
                if(callback != null){
                    callback.onConfirm();
                }
                // Reads the selection at confirm time, so groups created or toggled while the
                // dialog was open are included.
                List<Portfolio> selected = adapter.getSelectedPortfolios();
                updatePortfolioGroups(activity, category, userIds, selected, ignoreInclude);
            }
        })
        .show();

    }

    /**
     * Hides the soft keyboard after a 100 ms delay on ThreadUtils.mainThreadWorker. This runs
     * after input dialogs are dismissed, and the delay gives the window time to settle first.
     */
    public static void hideKeyboard(final BaseActivity activity) {
        ThreadUtils.mainThreadWorker.schedule(new Action0() {
            @Override
            public void call() {
                // peekDecorView returns null when the decor view has not been created yet, and
                // then there is no window token to hide the keyboard from.
                View view = activity.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Saves the chosen portfolio groups for the users. A progress indicator stays up until the
     * request succeeds or fails, and success sends the CUSTOM_STOCK_FOLLOWED_LIST broadcast for
     * the category.
     */
    private static void updatePortfolioGroups(final BaseActivity activity, final int category,
                                              final String[] userIds, final List<Portfolio> targetGroups, boolean ignoreInclude) {
        activity.showProgress();

        // Groups are sent by name, not by id, in the same order as the adapter's selection. An
        // empty selection sends an empty array.
        String[] groupNames = new String[targetGroups.size()];
        for (int i = 0; i < targetGroups.size(); i++) {
            groupNames[i] = targetGroups.get(i).getName();
        }

        HostBoundRequest<RequestResult> callback = new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onFailure(SNBFClientException error) {
                activity.hideProgress();
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(RequestResult result) {
                activity.hideProgress();
                // A reply that arrives but reports failure shows its message as a toast instead of
                // broadcasting.
                if (result.isSuccess()) {
                    Intent updateIntent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                    updateIntent.putExtra("extra_portfolio_category", category);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent);
                } else {
                    ToastUtil.showMessage(result.getMessage());
                }
            }
        };

        // ignoreInclude picks the batch call, which sends every id in userIds. Otherwise
        // updateGroup is sent for userIds[0] alone.
        if (ignoreInclude) {
            ApiService authApiService = ApiSession.getOrCreateInstance().getHttpClient();
            authApiService.updateGroups(userIds, groupNames, category, callback);
        } else {
            ApiService authApiService = ApiSession.getOrCreateInstance().getHttpClient();
            authApiService.updateGroup(category, userIds[0], groupNames, callback);
        }
    }

    /**
     * Fetches the friendship groups for userId, keeps those with id above 1 sorted by orderId, and
     * shows them with the user's current groups checked. Confirming sends the checked groups' ids
     * to updateFriendshipGroups, and a failure at any step shows an error toast.
     */
    public static void showFriendshipGroups(final BaseActivity activity, final long userId){
        final ApiService apiService = ApiSession.getOrCreateInstance().getHttpClient();
        RxRefHostRequestListener<List<FriendshipGroup>> groupsRequestListener = new RxRefHostRequestListener<List<FriendshipGroup>>(activity);
        // The request is started before the subscription; the bound listener passes the reply on
        // when the chain below subscribes.
        apiService.fetchFriendshipGroups(userId, groupsRequestListener);
        groupsRequestListener.bindToActivity(activity)
                .flatMap(new Func1<List<FriendshipGroup>, Observable<FriendshipGroup>>() {
                    @Override
                    public Observable<FriendshipGroup> call(List<FriendshipGroup> groups) {
                        return Observable.from(groups);
                    }
                })
                .filter(new Func1<FriendshipGroup, Boolean>() {
                    @Override
                    public Boolean call(FriendshipGroup group) {
                        // Groups with id 0 or 1 are never offered in this dialog.
                        return group.getId() > 1;
                    }
                })
                .toSortedList(new Func2<FriendshipGroup, FriendshipGroup, Integer>() {
                    @Override
                    public Integer call(FriendshipGroup friendshipGroup, FriendshipGroup friendshipGroup2) {
                        // Ascending orderId, so a group with orderId 2 is listed before one with
                        // orderId 4.
                        return friendshipGroup.getOrderId() - friendshipGroup2.getOrderId();
                    }
                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleGroups((List<FriendshipGroup>) o);
                    }

                    public void handleGroups(List<FriendshipGroup> result) {
                        final FriendshipGroupAdapter adapter = new FriendshipGroupAdapter();
                        // A group starts checked when its isMember flag is set for this user.
                        List<FriendshipGroup> selectedGroups = new ArrayList<>();
                        for (FriendshipGroup group : result) {
                            if (group.isMember()) {
                                selectedGroups.add(group);
                            }
                        }
                        adapter.setSelectedGroups(selectedGroups);
                        adapter.setGroups(result);
                        adapter.setOnItemCheckListener(new FriendshipGroupAdapter.OnItemCheckListener() {
                            @Override
                            public void onItemCheck(int position) {
                                // As in the portfolio dialog, position 0 opens a name prompt for a
                                // new group, and other positions toggle membership.
                                if (position == 0) {
                                    new MaterialDialog.Builder(activity)
                                            .title(R.string.create_portfolio)
                                            .positiveText(R.string.confirm)
                                            .negativeText(R.string.cancel)
                                            .input(activity.getString(R.string.tip_nomore_than_eight), null, new MaterialDialog.InputCallback() {
                                                @Override
                                                public void onInput(MaterialDialog dialog, CharSequence valueStr) {
                                                    RxRefHostRequestListener<FriendshipGroup> createGroupRequestListener = new RxRefHostRequestListener<FriendshipGroup>(activity);
                                                    ApiSession.getOrCreateInstance().getHttpClient().createFriendshipGroup(valueStr.toString(), createGroupRequestListener);
                                                    createGroupRequestListener.bindToActivity(activity)
                                                            .subscribe(new Action1() {
                                                                @Override
                                                                public void call(Object o) {
                                                                    handleCreatedGroup((FriendshipGroup) o);
                                                                }

                                                                // A created group is appended at the end of the
                                                                // list, unlike portfolios, and is checked at once. A
                                                                // null result changes nothing.
                                                                public void handleCreatedGroup(FriendshipGroup result) {
                                                                    if (result != null) {
                                                                        List<FriendshipGroup> groups = new ArrayList<>(adapter.getGroups());
                                                                        groups.add(result);
                                                                        // The full group list, including the new group, is
                                                                        // saved as JSON under key_friendship_groups, and
                                                                        // USER_GROUP_UPDATED is broadcast so other readers
                                                                        // of that key can reload.
                                                                        PrivilegePreferences.putString(activity, "key_friendship_groups", GsonUtil.getGson().toJson(groups));
                                                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                                                                new Intent("com.sollenex.android.action.USER_GROUP_UPDATED"));
                                                                        adapter.setGroups(groups);
                                                                        List<FriendshipGroup> checkedGroups = adapter.getSelectedGroups();
                                                                        checkedGroups.add(result);
                                                                        adapter.setSelectedGroups(checkedGroups);
                                                                        adapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            }, new Action1() {
                                                                @Override
                                                                public void call(Object o) {
                                                                    handleError((Throwable) o);
                                                                }

                                                                public void handleError(Throwable throwable) {
                                                                    ToastUtil.showError(throwable);
                                                                }
                                                            });
                                                }
                                            })
                                            .show();
                                } else {
                                    adapter.toggleSelection(position);
                                }
                            }
                        });

                        // The selection is read only on confirm; cancelling discards the toggles
                        // and never calls the server.
                        new MaterialDialog.Builder(activity)
                                .title(R.string.user_group_title)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .adapter(adapter, null)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        List<FriendshipGroup> selected = adapter.getSelectedGroups();
                                        updateFriendshipGroups(activity, userId, selected);
                                    }
                                })
                                .show();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        ToastUtil.showError(throwable);
                    }
                });
    }

    /**
     * Sends the ids of the checked friendship groups for userId, so the server receives the user's
     * full group set. A progress indicator stays up until the request succeeds or fails, and a
     * successful reply broadcasts USER_GROUP_UPDATED.
     */
    private static void updateFriendshipGroups(final BaseActivity activity, final long userId, List<FriendshipGroup> targetGroups) {
        activity.showProgress();

        // An empty selection sends an empty id list.
        List<Integer> groupIds = new ArrayList<>();
        for (FriendshipGroup group : targetGroups) {
            groupIds.add(group.getId());
        }

        ApiService authApiService = ApiSession.getOrCreateInstance().getHttpClient();
        // Unlike the portfolio update, this uses a plain HttpCallback rather than a
        // HostBoundRequest tied to the activity.
        authApiService.setUserGroups(userId, groupIds, new HttpCallback<RequestResult>() {
            @Override
            public void onFailure(SNBFClientException error) {
                activity.hideProgress();
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(RequestResult result) {
                activity.hideProgress();
                // A reply that arrives but is not successful shows its message, and no broadcast
                // is sent.
                if (!result.isSuccess()) {
                    ToastUtil.showMessage(result.getMessage());
                } else {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.sollenex.android.action.USER_GROUP_UPDATED"));
                }
            }
        });
    }

    /**
     * Saves the user, reuses the stored talk for that user id or creates and saves a new one, then
     * starts ChatActivity with the talk in the "talk" extra.
     */
    public static void openChat(User user, Context context) {
        UserStore.getInstance().saveUser(user);
        // The false argument is passed through as is to the lookup by user id.
        Talk talk = TalkStore.getInstance().findTalk(user.getUserId(), false);
        if (talk == null) {
            talk = Talk.from(user);
            TalkStore.getInstance().saveTalk(talk);
        }
        // The user reference is set on both found and new talks, so the chat opens with the user
        // object just saved.
        talk.setUserRef(user);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("talk", talk);
        context.startActivity(intent);
    }

}
