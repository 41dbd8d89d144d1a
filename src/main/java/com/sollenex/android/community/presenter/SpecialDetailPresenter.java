/*
 * Drives a special-topic detail screen. Calling init fetches the special's detail, a JSON object
 * with optional "info", "stocks", "users", "cubes" and "statuses" parts. When info is present, it
 * also starts the share-content fetch and the first page of statuses. handleSpecialData counts the
 * sections present and shows each one. Statuses are paged 10 per request, and pageNum, maxPage and
 * canLoadMore prevent overlapping requests and loading past the last page. Follow toggles for
 * cubes, stocks and users redraw the affected item and record a tracking event. The view is cast
 * to SpecialDetailActivity throughout, so it must be that activity.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.CubeUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.SpecialDetailActivity;
import com.sollenex.android.community.contract.CommunityHomeContract;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.RecommendCube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SpecialDetailPresenter implements CommunityHomeContract.Presenter {

    private CommunityHomeContract.View2 view;

    /**
     * Sent with every request and tracking event from this presenter.
     */
    private long specialId;
    /**
     * The next statuses page to request. It starts at 1 and grows only after a successful load, so
     * a failed page is asked for again on the next call.
     */
    private int pageNum = 1;
    /**
     * False while a statuses request is in flight, so a second loadStatuses call in that time does
     * nothing.
     */
    private boolean canLoadMore = true;
    /**
     * Cleared once stocks, users or cubes appear in a detail response, and nothing sets it back to
     * true; statuses alone never clear it.
     */
    private boolean firstPage = true;

    private ApiService client;
    /**
     * Only ever incremented, so a repeated detail load adds to the earlier count instead of
     * replacing it.
     */
    private int sectionCount = 0;
    /**
     * -1 means no page count known yet, and 0 means the server reported no pages, which stops all
     * further status loads.
     */
    private int maxPage = -1;

    public SpecialDetailPresenter(long specialId,
                                  @NonNull CommunityHomeContract.View2 view) {
        this.view = view;
        this.specialId = specialId;
        ApiSession.getOrCreateInstance();
        this.client = ApiSession.getHttpClient();
    }

    public void loadSpecialDetail() {
        client.getSpecialDetail(specialId,
                new HostBoundRequest<JsonObject>((SpecialDetailActivity) view) {
                    @Override
                    public void onSuccess(JsonObject content) {
                        // Refreshing is turned off on both success and failure, so the indicator
                        // never stays on after a response.
                        view.setRefreshing(false);
                        // Sharing and status paging start only when "info" is present; without it,
                        // only the section data below is handled.
                        if (!JsonParser2.isMissing(content, "info")) {
                            JsonObject info = content.get("info").getAsJsonObject();
                            TopicInfo topicInfo = GsonUtil.getGson().fromJson(info, TopicInfo.class);
                            shareTopic(topicInfo);
                            loadStatuses();
                            view.showTopic(topicInfo);
                            view.showEmpty();

                        }
                        // Runs whether or not info was present, so stocks, users and cubes can
                        // show even without topic info.
                        handleSpecialData(content);
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                        view.setRefreshing(false);
                        ToastUtil.showError(error, true);
                    }
                });
    }

    public boolean hasMultipleSections() {
        // For example, stocks plus users gives 2 and returns true, while statuses alone gives 1
        // and returns false.
        return sectionCount > 1;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    private void handleSpecialData(@NonNull JsonObject jsonObject) {
        // Count the sections the response contains
        if (!JsonParser2.isMissing(jsonObject, "stocks")) {
            sectionCount++;
            firstPage = false;
        }
        if (!JsonParser2.isMissing(jsonObject, "users")) {
            sectionCount++;
            firstPage = false;
        }
        if (!JsonParser2.isMissing(jsonObject, "cubes")) {
            sectionCount++;
            firstPage = false;
        }
        // Statuses count as a section only with a non-empty items array. For example, stocks plus
        // an empty statuses list counts 1.
        if (!JsonParser2.isMissing(jsonObject, "statuses")) {
            JsonObject statuses = jsonObject.get("statuses").getAsJsonObject();
            if (!JsonParser2.isMissing(statuses, "items")) {
                JsonArray items = statuses.get("items").getAsJsonArray();
                if (items.size() > 0) {
                    sectionCount++;
                }
            }
        }

        // Each present section is turned into typed objects with Gson and shown, in the order
        // stocks, users, cubes.
        if (!JsonParser2.isMissing(jsonObject, "stocks")) {
            List<RecommendStock> recommendStocks =
                    GsonUtil.getGson().fromJson(
                            jsonObject.get("stocks"),
                            new TypeToken<ArrayList<RecommendStock>>() {
                            }.getType());
            view.showRecommendStocks(recommendStocks);
        }

        if (!JsonParser2.isMissing(jsonObject, "users")) {
            List<User> users = GsonUtil.getGson().fromJson(jsonObject.get("users"),
                    new TypeToken<ArrayList<User>>() {
                    }.getType());
            view.showUsers(users);
        }

        if (!JsonParser2.isMissing(jsonObject, "cubes")) {
            ArrayList<RecommendCube> recCubes = GsonUtil.getGson().fromJson(
                    jsonObject.get("cubes"),
                    new TypeToken<ArrayList<RecommendCube>>() {
                    }.getType());
            // Each RecommendCube is unwrapped into its Cube, and the owner, following flag (from
            // hasExist) and reason are copied onto that Cube object.
            ArrayList<Cube> cubes = new ArrayList<>();
            for (RecommendCube recommendCube : recCubes) {
                Cube cube = recommendCube.getCube();
                cube.setOwner(recommendCube.getOwner());
                cube.setFollowing(recommendCube.isHasExist());
                cube.setRecommendReason(recommendCube.getRecommendReason());
                cubes.add(cube);
            }
            view.showCubes(cubes);
        }

        // showContent needs non-empty statuses and at least two sections. For example, statuses
        // plus cubes gives 2 and shows content, while statuses alone gives 1 and does not.
        if (!JsonParser2.isMissing(jsonObject, "statuses") && sectionCount > 1) {
            JsonObject statuses = jsonObject.get("statuses").getAsJsonObject();
            if (!JsonParser2.isMissing(statuses, "items")) {
                JsonArray items = statuses.get("items").getAsJsonArray();
                if (items.size() > 0) {
                    view.showContent();
                }
            }
        }
    }

    public void shareTopic(final TopicInfo topicInfo) {
        // A failure is ignored without a toast, and a null result leaves the share content unset.
        client.getShareContent(6, 0L, topicInfo.getTopicId(), topicInfo.getTopicTitle(),
                new HostBoundRequest<ShareContent>((SpecialDetailActivity) view) {
                    @Override
                    public void onSuccess(ShareContent result) {
                        if (result != null) {
                            view.setShareContent(result.getContent());
                        }
                    }

                    @Override
                    public void onFailure(SNBFClientException error) {
                    }
                });
    }

    public void loadStatuses() {
        // Returns without touching the loading indicator once the server has reported zero pages.
        if (maxPage == 0) {
            return;
        }

        // maxPage stays -1 until the first page of statuses has been loaded
        if (maxPage != -1 && pageNum > maxPage) {
            // For example, with maxPage 3 and pageNum 4, the spinner is hidden and no request is
            // made.
            view.setLoadingMore(false);
            return;
        }

        if (canLoadMore) {
            // Set before the request starts, and reopened in both callbacks, so exactly one
            // request is outstanding at a time.
            canLoadMore = false;
            view.setLoadingMore(true);
            client.getSpecialStatuses(specialId, pageNum, 10,
                    new HostBoundRequest<PagedList<Status>>((SpecialDetailActivity) view) {
                        @Override
                        public void onFailure(SNBFClientException error) {
                            ToastUtil.showError(error);
                            view.setLoadingMore(false);
                            // The error view appears only when pageNum equals maxPage/10 rounded
                            // up. For example, maxPage 30 gives 3. Before the first success
                            // maxPage is -1, the ceiling is -0.0, and page 1 never matches.
                            if (pageNum == Math.ceil(maxPage / 10f)) {
                                view.showError();
                            }
                            canLoadMore = true;
                        }

                        @Override
                        public void onSuccess(PagedList<Status> result) {
                            view.showStatuses(result.getList());
                            // Overwritten from every successful response, so later bounds checks
                            // use the latest reported page count.
                            maxPage = result.getMaxPage();
                            // Fires once the page just shown is the last reported one. For
                            // example, with maxPage 2 it fires after page 2 loads.
                            if (pageNum == result.getMaxPage()) {
                                view.showError();
                            }
                            // Advanced before reopening the guard, so the next call asks for the
                            // following page.
                            pageNum++;
                            canLoadMore = true;
                        }
                    });
        }
    }

    public void followCube(final Cube cube, final CubeCardAdapter.CardHolder cardHolder) {
        // Each of the start, success and failure callbacks redraws the same card with the cube it
        // receives, so the card always reflects the latest follow state.
        CubeUtil.followCubeWithShare(cube, (SpecialDetailActivity) view, new CubeUtil.FollowCallback() {
            @Override
            public void onFollowStart(Cube c) {
                view.showCube(c, cardHolder);
            }

            @Override
            public void onFollowSuccess(Cube c) {
                view.showCube(c, cardHolder);
            }

            @Override
            public void onFollowFailed(Cube c) {
                view.showCube(c, cardHolder);
            }
        }, false);

        // Recorded as soon as the follow starts, whatever its outcome, with the special id and the
        // cube symbol.
        TrackEvent trackEvent = new TrackEvent(2001, 4);
        trackEvent.addProperty("special_id", String.valueOf(specialId));
        trackEvent.addProperty("symbol", cube.getSymbol());
        EventTracker.track(trackEvent);
    }

    public void toggleStockFollow(final RecommendStock recommendStock, final View itemView) {
        // One listener serves both directions, because the reply is handled the same way whether
        // following or unfollowing.
        HostBoundRequest<RequestResult> hostBoundRequestNamed =
                new HostBoundRequest<RequestResult>((SpecialDetailActivity) view) {
                    @Override
                    public void onFailure(SNBFClientException error) {
                        ToastUtil.showError(error);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        // This local broadcast goes out on every response, even when the result
                        // reports no success.
                        Intent followedListIntent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                        followedListIntent.putExtra("extra_portfolio_category", 1);
                        LocalBroadcastManager.getInstance((SpecialDetailActivity) view).sendBroadcast(followedListIntent);

                        if (result.isSuccess()) {
                            // The flag flips only on success. The request direction is chosen
                            // below from the value before the flip.
                            recommendStock.setHasExist(!recommendStock.isHasExist());
                            view.showRecommendStock(recommendStock, itemView);
                        } else {
                            ToastUtil.showToast(((SpecialDetailActivity) view).getString(R.string.operation_failed));
                        }
                    }
                };
        // The current hasExist value decides the direction: true unfollows and false follows.
        if (recommendStock.isHasExist()) {
            client.unfollowStock(recommendStock.getSymbol(), hostBoundRequestNamed);
        } else {
            client.followStock(recommendStock.getSymbol(),
                    1, hostBoundRequestNamed);
        }
        // Tracked right after the request is sent, regardless of its result.
        TrackEvent trackEvent = new TrackEvent(2001, 5);
        trackEvent.addProperty("special_id", String.valueOf(specialId));
        trackEvent.addProperty("symbol", recommendStock.getSymbol());
        EventTracker.track(trackEvent);
    }

    public void toggleUserFollow(final User targetUser, final View itemView) {
        // The listener is handed to the client, then bound to the activity and subscribed below,
        // so it receives that request's result.
        RxRefHostRequestListener<RequestResult> rxRefHostRequestListener = new RxRefHostRequestListener<>((SpecialDetailActivity) view);

        // The direction comes from isFollowing at call time; the flag itself changes only after a
        // successful reply.
        if (targetUser.isFollowing()) {
            client.unfollowUser(targetUser.getUserId(),
                    rxRefHostRequestListener);
        } else {
            client.followUser(targetUser.getUserId(), rxRefHostRequestListener);
        }

        rxRefHostRequestListener.bindToActivity((SpecialDetailActivity) view)
                .subscribe(new Subscriber<RequestResult>() {

                    @Override
                    public void onCompleted() {
                        // Under the Rx contract this runs after onNext, so the saved user already
                        // has the flipped flag. An error skips onCompleted, so nothing is saved.
                        // The friends-update broadcast is sent only when the follow is now mutual.
                        UserStore.getInstance().saveUser(targetUser);
                        if (targetUser.isFollowing() && targetUser.isFollowMe()) {
                            ((SpecialDetailActivity) view).sendBroadcast(new Intent("intent_action_update_friends"));
                        }
                    }

                    @Override
                    public void onNext(RequestResult requestResult) {
                        // A reply without success leaves the user and its item unchanged, without
                        // a toast.
                        if (requestResult.isSuccess()) {
                            targetUser.setFollowing(!targetUser.isFollowing());
                            view.showUser(targetUser, itemView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }
                });
        TrackEvent trackEvent = new TrackEvent(2001, 3);
        trackEvent.addProperty("special_id", String.valueOf(specialId));
        trackEvent.addProperty("user_id", String.valueOf(targetUser.getUserId()));
        EventTracker.track(trackEvent);
    }

    @Override
    public void init() {
        // Status paging starts from loadSpecialDetail's success path rather than here.
        loadSpecialDetail();
    }

    @Override
    public void release() {

    }
}
