/*
 * Drives a user profile screen. It resolves the user from the server, then issues requests for
 * fund data, the first timeline page and the follow map, and pushes each result into the view.
 * State shared across calls is the current user, the selected status type with a cached status
 * list per type, a page counter for type 9 and the refresh start time used for timing events.
 * fetchUserInfo (or onRefresh) must come first, because loadProfileData runs only from its success
 * path after the user object has been replaced by the server copy. Follow and block actions
 * confirm through a dialog where needed, toggle local flags on success, and broadcast or persist
 * the change.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.PinyinUtils;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.contract.UserProfileContract;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.SimplePrivateFund;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserTimeline;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func4;

public class UserProfilePresenter implements UserProfileContract.Presenter {
    private User user;
    private UserProfileContract.View2 view;
    private String traceSource;
    /**
     * Stays -1 until setStatusType is called; it selects the timeline type for every request and
     * is the key into statusesByType.
     */
    private int statusType = -1;
    /**
     * Loaded statuses cached by status type, so each type keeps its own list; entries are created
     * lazily by getStatusList.
     */
    private HashMap<Integer, ArrayList<Status>> statusesByType = new HashMap<>();

    /**
     * Page counter used only when statusType is 9; onRefresh resets it to 1.
     */
    private int page = 1;

    /**
     * Set when fetchUserInfo starts; the timeline event duration is measured from this value.
     */
    private long lastRefreshTime;
    private BaseActivity activity;

    public UserProfilePresenter(@NonNull UserProfileContract.View2 view, User user, String traceSource) {
        this.user = user;
        this.view = view;
        this.traceSource = traceSource;
        // The view must be a BaseActivity or this cast throws ClassCastException; the activity
        // supplies the HTTP service and the lifecycle binding for every request.
        activity = ((BaseActivity) view);
    }

    /**
     * Takes effect on the next request and the next getStatusList call; it does not reload
     * anything by itself.
     */
    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    @Override
    public void onDestroy() {

    }

    //第一步：从后端接口获取用户信息
    public void fetchUserInfo() {
        lastRefreshTime = System.currentTimeMillis();
        createUserObservable().subscribe(new Subscriber<User>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                //错误码 21702 交由页面展示对应状态，其余错误直接提示
                if (e instanceof SNBFApiError && ("21702".equals(((SNBFApiError) e).getErrorCode()))) {
                    view.showLoadingState();
                } else {
                    ToastUtil.showError(e, true);
                }
            }

            @Override
            public void onNext(User user) {
                // Replacing the stored user before loadProfileData matters: when the profile was
                // opened by screen name or domain, the old object has userId 0, and every later
                // request uses the fetched id.
                UserProfilePresenter.this.user = user;
                view.showUserState(user,false);
                loadProfileData();
            }
        });
    }

    /**
     * Picks the lookup by what the current user object holds: the id when it is non-zero, else the
     * screen name when it is non-empty, else the domain. The request is issued here, and the
     * returned Observable is tied to the activity through the listener.
     */
    private Observable<User> createUserObservable() {
        RxRefHostRequestListener<User> listener = new RxRefHostRequestListener<>(activity);
        long userId = user.getUserId();
        if (userId == 0) {
            String screenName = user.getScreenName();
            if (!TextUtils.isEmpty(user.getScreenName())) {
                activity.getHttpService().getUserByScreenName(screenName, listener);
            } else {
                activity.getHttpService().getUserByDomain(user.getDomain(), listener);
            }
        } else {
            activity.getHttpService().getUserById(userId, user.getTraceSource(), listener);
        }
        return listener.bindToActivity(activity);
    }

    //第二步：从后端接口获取基金等信息
    private void loadProfileData() {
        // Both timeline handlers report this same event, with duration measured from
        // lastRefreshTime; for example, a start at 10000 ms and a reply at 10650 ms gives "650".
        final TrackEvent event = new TrackEvent(2700, 19);
        // zip emits only when all four requests succeed. If any of them fails, the error handler
        // below shows the error and the content without funds.
        Observable.zip(createPrivateFundObservable(), createCubeObservable(), createPlanCardObservable(), createConfigObservable(),
                new Func4<ArrayList<SimplePrivateFund>, ArrayList<Cube>, JsonElement, JsonObject, Object>() {
                    @Override
                    public Object call(ArrayList<SimplePrivateFund> funds, ArrayList<Cube> cubes, JsonElement jsonElement, JsonObject fundConfig) {
                        // The fund config is applied before anything is shown, so each fund
                        // already carries the qualified-investor flag.
                        ArrayList<SimplePrivateFund> simplePrivateFunds = applyQualifiedInvestor(funds, fundConfig);
                        view.showContent();
                        ArrayList<SimpleFundCube> simpleFundCubes = parseFundCubes(jsonElement);
                        view.showFunds(simplePrivateFunds, cubes, simpleFundCubes);
                        return null;
                    }
                }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.showError(throwable);
                view.showContent();
            }
        });

        // The first page always asks for 5 statuses. Results replace the cached list for
        // the current type.
        createTimelineObservable(1, 5)
                .subscribe(new Action1<UserTimeline>() {
                    @Override
                    public void call(UserTimeline statuses) {
                        // A blocking timeline shows the empty state and records no event.
                        if (statuses.isBlocking()) {
                            view.showEmpty();
                        } else {
                            getStatusList().clear();
                            getStatusList().addAll(statuses.getStatuses());
                            // For example, page 1 of maxPage 3 lets the view offer more, while
                            // page 3 of 3 does not.
                            boolean canLoadMore = statuses.getPage() < statuses.getMaxPage();
                            view.showStatuses(getStatusList(), canLoadMore, false);
                            event.put("duration", String.valueOf(System.currentTimeMillis() - lastRefreshTime));
                            event.put("result", "success");
                            EventTracker.track(event);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        ToastUtil.showError(throwable);

                        event.put("duration", String.valueOf(System.currentTimeMillis() - lastRefreshTime));
                        event.put("result", "fail");
                        EventTracker.track(event);
                    }
                });

        // The follow map is keyed by the user id as a string; if that key is absent the view is
        // left unchanged.
        createFollowMapObservable().subscribe(new DefaultSubscriber<JsonObject>() {
                    @Override
                    public void onNext(JsonObject json) {
                        if (json.has(String.valueOf(user.getUserId()))) {
                            boolean isFollowing = json.get(String.valueOf(user.getUserId())).getAsBoolean();
                            view.setRefreshing(isFollowing);
                        }
                    }
                }
        );
    }

    /**
     * Unwraps an optional "data" object and then an optional "items" field, so both
     * {"data":{"items":[...]}} and {"items":[...]} yield the array. If what remains is not a JSON
     * array, the result is empty. getAsJsonObject throws when the element is not an object, and
     * inside the zip function that routes to the zip error handler.
     */
    private ArrayList<SimpleFundCube> parseFundCubes(JsonElement jsonElement) {
        JsonObject obj = jsonElement.getAsJsonObject();
        if (!JsonParser2.isMissing(obj, "data")) {
            obj = obj.get("data").getAsJsonObject();
        }
        if (!JsonParser2.isMissing(obj, "items")) {
            jsonElement = obj.get("items");
        }

        ArrayList<SimpleFundCube> res = new ArrayList<>();
        if (jsonElement instanceof JsonArray) {
            JsonArray jsonArray = (JsonArray) jsonElement;
            for (int j = 0; j < jsonArray.size(); j++) {
                SimpleFundCube cube = SimpleFundCube.getSimpleFundCombine((JsonObject) jsonArray.get(j));
                res.add(cube);
            }
        }

        return res;
    }

    /**
     * Null or empty input yields a new empty list. When the config has "confirmed", its value is
     * stored under the "private_fund_certified" preference and set on every fund; without it, the
     * funds are returned unchanged.
     */
    private ArrayList<SimplePrivateFund> applyQualifiedInvestor(ArrayList<SimplePrivateFund> privateFunds, JsonObject fundConfig) {
        if (privateFunds == null || privateFunds.size() == 0) {
            return new ArrayList<>();
        } else {
            if (!JsonParser2.isMissing(fundConfig, "confirmed")) {
                Boolean isQualifiedInvestor = fundConfig.get("confirmed").getAsBoolean();
                PreferenceHelper.putBoolean("private_fund_certified", isQualifiedInvestor.booleanValue(), ThemeManager.getInstance().getContext());
                for (SimplePrivateFund fund : privateFunds) {
                    fund.setQualifiedInvestor(isQualifiedInvestor);
                }
            }
            return privateFunds;
        }
    }

    /**
     * The request is sent at once with the user id; its result reaches the zip through the
     * activity-bound Observable.
     */
    private Observable<ArrayList<SimplePrivateFund>> createPrivateFundObservable() {
        RxRefHostRequestListener<ArrayList<SimplePrivateFund>> listener = new RxRefHostRequestListener<>(activity);
        activity.getHttpService().getPrivateFunds(user.getUserId(), listener);
        return listener.bindToActivity(activity);
    }

    private Observable<JsonElement> createPlanCardObservable() {
        RxRefHostRequestListener<JsonElement> listener = new RxRefHostRequestListener<>(activity);
        // For user id 42 the path is "/plan/vtrade/plan/card/42". It is made absolute and sent as
        // a GET with the built headers through the shared client rather than the activity's
        // service.
        String url = DjRequestUtil.toAbsoluteUrl(String.format("/plan/vtrade/plan/card/%s", Long.valueOf(user.getUserId())));
        Map<String, String> headers = DjRequestUtil.buildHeaders();
        ApiSession.getHttpClient().request(url, "get", null, headers, listener);
        return listener.bindToActivity(activity);
    }

    private Observable<ArrayList<Cube>> createCubeObservable() {
        RxRefHostRequestListener<ArrayList<Cube>> listener = new RxRefHostRequestListener<>(activity);
        activity.getHttpService().getCubes(user.getUserId(), 1, 1, listener);
        return listener.bindToActivity(activity);
    }

    /**
     * Issues the request immediately with the current statusType and traceSource; page and count
     * pass straight through.
     */
    private Observable<UserTimeline> createTimelineObservable(int page, int count) {
        RxRefHostRequestListener<UserTimeline> listener = new RxRefHostRequestListener<>(activity);
        activity.getHttpService().getUserTimeline(user.getUserId(), statusType, count, page, traceSource, listener);
        return listener.bindToActivity(activity);
    }

    /**
     * Requests the first page of 5 and adds its statuses to the cached list for the current type.
     */
    public void loadTimeline() {
        createTimelineObservable(1, 5)
                .subscribe(new DefaultSubscriber<UserTimeline>() {
                    @Override
                    public void onNext(UserTimeline statuses) {
                        if (statuses.isBlocking()) {
                            view.showEmpty();
                        } else {
                            ArrayList<Status> statusList = getStatusList();
                            statusList.addAll(statuses.getStatuses());
                            boolean canLoadMore = statuses.getPage() < statuses.getMaxPage();
                            view.showStatuses(statusList, canLoadMore, false);
                        }
                    }
                });
    }


    private Observable<JsonObject> createFollowMapObservable() {
        RxRefHostRequestListener<JsonObject> listener = new RxRefHostRequestListener<>(activity);
        activity.getHttpService().getFollowMap(user.getUserId(), listener);
        return listener.bindToActivity(activity);
    }

    /**
     * The config request takes no user parameter; its "confirmed" field feeds
     * applyQualifiedInvestor.
     */
    private Observable<JsonObject> createConfigObservable() {
        RxRefHostRequestListener<JsonObject> listener = new RxRefHostRequestListener<>(activity);
        activity.getHttpService().getConfig(listener);
        return listener.bindToActivity(activity);
    }

    /**
     * Resets type-9 paging and restarts the whole load chain; the status cache for the current
     * type is replaced later, when the first timeline page arrives.
     */
    @Override
    public void onRefresh() {
        page = 1;
        fetchUserInfo();
    }

    /**
     * Creates the list for the current type on first access, so callers always get a non-null
     * list, and later calls mutate it in place.
     */
    public ArrayList<Status> getStatusList() {
        if (!statusesByType.containsKey(statusType)) {
            statusesByType.put(statusType, new ArrayList<Status>());
        }
        return statusesByType.get(statusType);
    }

    public void loadMoreStatuses() {
        ApiSession.getOrCreateInstance();
        ApiService client = ApiSession.getHttpClient();
        HostBoundRequest<UserTimeline> callback = new HostBoundRequest<UserTimeline>(activity) {
            @Override
            public void onSuccess(UserTimeline statuses) {
                // Appends to the list for whatever statusType is current when the reply arrives;
                // the true flag marks this as a load-more result.
                getStatusList().addAll(statuses.getStatuses());
                boolean canLoadMore = statuses.getPage() < statuses.getMaxPage();
                view.showStatuses(getStatusList(), canLoadMore, true);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                // Rolls back the pre-incremented page so that a retry asks for the same page
                // again.
                if (statusType == 9) {
                    page--;
                }
                view.showError(error);
            }
        };
        //类型 9 按页码翻页，其余类型按最后一条的 id 继续加载
        if (statusType == 9) {
            // Incremented before the request and rolled back if the request fails.
            page++;
            client.getStatuses(user.getUserId(), statusType, 5, page, callback);
        } else {
            ArrayList<Status> statuses = getStatusList();
            // Continuation is keyed by the last cached status id. An empty list sends maxId 0 and
            // asks for 3; a list ending in id 987, for example, sends maxId 987 and asks for 20.
            long maxId = statuses.size() != 0 ? statuses.get(statuses.size() - 1).getStatusId() : 0L;
            int count = statuses.size() == 0 ? 3 : 20;
            client.getStatuses(user.getUserId(), statusType, 0L, maxId, count, callback);
        }
    }

    /**
     * The confirm dialog appears only for an unfollow, while a follow is sent at once. The
     * subscriber is attached in both cases, but for an unfollow the request goes out only if the
     * positive button is pressed.
     */
    public void toggleFollow(final String position) {
        final RxRefHostRequestListener<RequestResult> listener = new RxRefHostRequestListener<>(activity);
        if (user.isFollowing()) {
            new MaterialDialog.Builder(activity).title(R.string.confirm_cancel_attention_people)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    activity.getHttpService().unfollowUser(user.getUserId(), listener);
                }
            }).show();
        } else {
            activity.getHttpService().followUser(user.getUserId(), listener);
        }

        // Reads the flag before it is flipped, so 13 marks an unfollow attempt and 11 a follow
        // attempt.
        final TrackEvent event = new TrackEvent(2700, user.isFollowing() ? 13 : 11);
        event.put("uid", String.valueOf(user.getUserId()));
        event.put("position", position);

        // A thrown error and an unsuccessful result both record the event as "error"; only the
        // success path records "success".
        listener.bindToActivity(activity).subscribe(new Subscriber<RequestResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                DialogUtils.showError(e, activity);
                event.put("result", "error");
                EventTracker.track(event);
            }

            @Override
            public void onNext(RequestResult result) {
                if (!result.isSuccess()) {
                    DialogUtils.showMessage(result.getMessage(), activity);
                    event.put("result", "error");
                    EventTracker.track(event);
                } else {
                    // A false flag here means a follow has just succeeded. When followedFromDialog
                    // is set, the friendship-group dialog is skipped once and the flag is cleared.
                    if (!user.isFollowing()) {
                        if (CommentHelper.followedFromDialog) {
                            CommentHelper.followedFromDialog = false;
                        } else {
                            GroupDialogHelper.showFriendshipGroups(activity, user.getUserId());
                        }
                    }

                    // The local flag is flipped only after a successful result, and then broadcast
                    // locally with the updated user attached.
                    user.setFollowing(!user.isFollowing());
                    if (user.isFollowing()) {
                        RatingTipsUtils.shouldShowRatingTips(activity);
                    }
                    Intent intent = new Intent("intent_action_follow_status_update");
                    intent.putExtra("extra_user", user);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    view.showWarning();
                    // Pinyin initials are filled in only when they are missing and the source text
                    // exists, before the user is saved to UserStore.
                    if (user.getPinyinRemark() == null && user.getRemark() != null) {
                        user.setPinyinRemark(PinyinUtils.getPinyinInitials(user.getRemark()));
                    }
                    if (user.getPinyinScreenName() == null && user.getScreenName() != null) {
                        user.setPinyinScreenName(PinyinUtils.getPinyinInitials(user.getScreenName()));
                    }
                    UserStore.getInstance().saveUser(user);
                    // The friends broadcast goes out only when the follow is now mutual.
                    if (user.isFollowing() && user.isFollowMe()) {
                        activity.sendBroadcast(new Intent("intent_action_update_friends"));
                    }

                    event.put("result", "success");
                    EventTracker.track(event);
                }
            }
        });
    }

    /**
     * Mirrors toggleFollow with the dialog on the other branch: blocking needs confirmation, while
     * unblocking is sent at once.
     */
    public void toggleBlock() {
        final RxRefHostRequestListener<RequestResult> listener = new RxRefHostRequestListener<>(activity);
        if (user.isBlocking()) {
            activity.getHttpService().unblockUser(user.getUserId(), listener);
        } else {
            new MaterialDialog.Builder(activity).title(R.string.confirm_block)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    activity.getHttpService().blockUser(user.getUserId(), listener);
                }
            }).show();
        }

        // Errors show a toast, while an unsuccessful result shows its message in a dialog and
        // leaves the user unchanged.
        listener.bindToActivity(activity).subscribe(new Subscriber<RequestResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onNext(RequestResult result) {
                if (!result.isSuccess()) {
                    DialogUtils.showMessage(result.getMessage(), activity);
                    return;
                }
                user.setBlocking(!user.isBlocking());
                ToastUtil.showMessage(activity.getString(R.string.operation_success));
                // After a successful block, the follow flags in both directions are cleared
                // locally to match.
                if (user.isBlocking()) {
                    user.setFollowing(false);
                    user.setFollowMe(false);
                }
                view.showWarning();
            }
        });
    }

    /**
     * Fetches the user again without reloading funds or timeline; the replaced user is shown with
     * true as the second argument, followed by showWarning.
     */
    public void reloadUser() {
        createUserObservable().subscribe(new DefaultSubscriber<User>() {
            @Override
            public void onNext(User user) {
                UserProfilePresenter.this.user = user;
                view.showUserState(UserProfilePresenter.this.user,true);
                view.showWarning();
            }
        });
    }

    /**
     * Fetches the original of the given status and hands it to the view; a failure only shows a
     * toast.
     */
    public void loadOriginal(long statusId) {
        ApiSession.getOrCreateInstance();
        ApiService client = ApiSession.getHttpClient();
        client.getOriginal(statusId, new HostBoundRequest<Original>(activity) {
            @Override
            public void onSuccess(Original original) {
                view.showOriginal(original);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }
        });
    }

    /**
     * Loads the followers of the current user and passes the whole list to the view; errors show a
     * toast.
     */
    public void loadFollowers() {
        final RxRefHostRequestListener<ArrayList<User>> listener = new RxRefHostRequestListener<>(activity);
        activity.getHttpService().getFollowers(user.getUserId(), listener);

        listener.bindToActivity(activity).subscribe(new Subscriber<ArrayList<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onNext(ArrayList<User> users) {
                view.showUsers(users);
            }
        });
    }
}
