/*
 * Loads, edits and reorganizes the user's groups for a ManageGroupInfoActivity by sending requests
 * through activity.category() and pushing the results back to the view. Each method sends one
 * request. Its HostBoundRequest callback either builds BaseGroupInfo objects from the response or
 * edits the one passed in, then calls renderGroupList, addGroup, updateGroup, deleteGroup or
 * finishActivity on the view. Every network failure is shown as a toast. The presenter keeps no
 * state beyond the view and the same object cast to the activity, and start and stop do nothing.
 */
package com.sollenex.android.common.group;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.ManageGroupInfoActivity;
import com.sollenex.android.common.contract.ManageGroupContract;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.model.FriendshipGroup;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.ResultBean;

import java.util.ArrayList;
import java.util.List;

public class GroupManagePresenter implements ManageGroupContract.GroupManageContractPresenter {

    private ManageGroupContract.GroupManageView view;
    /**
     * Same object as view, cast so requests can reach category() and be bound to the activity.
     */
    private ManageGroupInfoActivity activity;

    /**
     * The view must be a ManageGroupInfoActivity; any other implementation fails the cast with
     * ClassCastException.
     */
    public GroupManagePresenter(ManageGroupContract.GroupManageView view) {
        this.view = view;
        activity = (ManageGroupInfoActivity) view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Replaces the whole list: each portfolio of the given type becomes one BaseGroupInfo. Its
     * name is shortened by mapGroupName, and mIsDelete is set only when the portfolio's type is 1.
     */
    public void loadPortfolios(int type) {
        activity.category().getPortfolios(UserSession.getInstance().getUserId(), null, type, new HostBoundRequest<List<Portfolio>>(activity) {
            @Override
            public void onSuccess(List<Portfolio> portfolios) {
                List<BaseGroupInfo> groups = new ArrayList<>();
                for (Portfolio portfolio : portfolios) {
                    BaseGroupInfo baseGroupInfo = new BaseGroupInfo();
                    baseGroupInfo.mId = portfolio.getId();
                    baseGroupInfo.mName = mapGroupName(portfolio.getName());
                    baseGroupInfo.mOrderId = portfolio.getOrderId();
                    baseGroupInfo.mIsDelete = portfolio.getType() == 1;
                    groups.add(baseGroupInfo);
                }
                // Called even when no portfolios came back, in which case the list is empty.
                view.renderGroupList(groups);
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });
    }

    /**
     * Maps a fixed set of server names to short labels; for example 我的持仓 becomes 模拟, and any other
     * name passes through unchanged. A null name throws NullPointerException from the String
     * switch.
     */
    private String mapGroupName(String originalName) {
        String name = originalName;
        switch (originalName) {
            case "我的持仓":
                name = "模拟";
                break;
            case "只看沪深":
                name = "沪深";
                break;
            case "只看港股":
                name = "港股";
                break;
            case "只看美股":
                name = "美股";
                break;
            case "我的组合":
                name = "我的";
                break;
        }
        return name;
    }

    /**
     * Unlike loadPortfolios, a null or empty response leaves the view untouched rather than
     * rendering an empty list.
     */
    public void loadFriendshipGroups() {
        activity.category().getFriendshipGroups(UserSession.getInstance().getUserId(), new HostBoundRequest<List<FriendshipGroup>>(activity) {
            @Override
            public void onSuccess(List<FriendshipGroup> friendshipGroups) {
                if (friendshipGroups != null && friendshipGroups.size() > 0) {
                    List<BaseGroupInfo> groups = new ArrayList<>();
                    for (FriendshipGroup friendshipGroup : friendshipGroups) {
                        // Groups with id 0 or 1 are never shown. Of the rest, only positive ids
                        // get mIsDelete, so a negative id is listed with mIsDelete false.
                        if (friendshipGroup.getId() != 1 && friendshipGroup.getId() != 0) {
                            BaseGroupInfo baseGroupInfo = new BaseGroupInfo();
                            baseGroupInfo.mId = friendshipGroup.getId();
                            baseGroupInfo.mName = friendshipGroup.getName();
                            baseGroupInfo.mOrderId = friendshipGroup.getOrderId();
                            baseGroupInfo.mIsDelete = friendshipGroup.getId() > 0;
                            groups.add(baseGroupInfo);
                        }
                    }
                    view.renderGroupList(groups);
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });
    }

    /**
     * Appends groups one at a time through addGroup instead of replacing the list, and each one is
     * marked mIsDelete.
     */
    public void loadGroupsByIds(int type, List<String> ids) {
        activity.category().getGroupsByIds(type, ids, new HostBoundRequest<JsonObject>(activity) {
            @Override
            public void onSuccess(JsonObject o) {
                if (o.has("data")) {
                    // data must be a JSON object, otherwise getAsJsonObject throws.
                    JsonObject data = o.get("data").getAsJsonObject();
                    JsonElement element = data.get("items");
                    // Skips an items value that is missing, JSON null or an empty object. Anything
                    // else must be an array, or getAsJsonArray throws IllegalStateException.
                    if (element != null && !element.isJsonNull() && !TextUtils.equals(element.toString(), "{}")) {
                        JsonArray array = element.getAsJsonArray();
                        for (int i = 0; i < array.size(); i++) {
                            // Each element is turned back into text and parsed into a Portfolio
                            // with the shared Gson instance. Its name is not passed through
                            // mapGroupName.
                            Portfolio portfolio = GsonUtil.getGson().fromJson(array.get(i).toString(), Portfolio.class);
                            BaseGroupInfo baseGroupInfo = new BaseGroupInfo();
                            baseGroupInfo.mId = portfolio.getId();
                            baseGroupInfo.mName = portfolio.getName();
                            baseGroupInfo.mOrderId = portfolio.getOrderId();
                            baseGroupInfo.mIsDelete = true;
                            view.addGroup(baseGroupInfo);
                        }
                    }
                } else if (o.has("error_description")) {
                    ToastUtil.show(o.get("error_description").getAsString());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });
    }

    /**
     * Fetches one group by its short name and appends it, then records tracking event 1304 with
     * value 1 after the view has it.
     */
    public void loadGroup(String shortName) {
        activity.category().getFriendshipGroup(shortName, new HostBoundRequest<FriendshipGroup>(activity) {
            @Override
            public void onSuccess(FriendshipGroup friendshipGroup) {
                BaseGroupInfo baseGroupInfo = new BaseGroupInfo();
                baseGroupInfo.mId = friendshipGroup.getId();
                baseGroupInfo.mName = friendshipGroup.getName();
                baseGroupInfo.mOrderId = friendshipGroup.getOrderId();
                baseGroupInfo.mIsDelete = true;
                view.addGroup(baseGroupInfo);
                EventTracker.track(new TrackEvent(1304, 1));
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });
    }

    /**
     * groupInfo.mName changes only after the server reports success through isData(). If the
     * server refuses, the object keeps its old name and the server's error text is toasted.
     */
    public void updateGroupNameAndOrder(final BaseGroupInfo groupInfo, final String name, int type) {
        activity.category().updateGroup(groupInfo.mId, name, type, new HostBoundRequest<ResultBean>(activity) {
            @Override
            public void onSuccess(ResultBean o) {
                if (o.isData()) {
                    groupInfo.mName = name;
                    view.updateGroup(groupInfo);
                } else {
                    ToastUtil.show(o.getError_description());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });
    }

    /**
     * Same flow as updateGroupNameAndOrder but against the rename endpoint. Its RequestResult
     * reports success through isSuccess and the error text through getMessage.
     */
    public void renameGroup(final BaseGroupInfo mGroupInfo, final String newName) {
        activity.category().renameGroup(mGroupInfo.mId, newName, new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onSuccess(RequestResult result) {
                if (result.isSuccess()) {
                    mGroupInfo.mName = newName;
                    view.updateGroup(mGroupInfo);
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });
    }

    /**
     * On success this ends in view.deleteGroup, as removeGroup does. The two differ in endpoint
     * and result type, and only removeGroup sends a tracking event.
     */
    public void deleteGroup(final BaseGroupInfo groupInfo) {
        activity.category().deleteGroup(groupInfo.mId, new HostBoundRequest<ResultBean>(activity) {
            @Override
            public void onSuccess(ResultBean o) {
                if (o.isData()) {
                    view.deleteGroup(groupInfo);
                } else {
                    ToastUtil.show(o.getError_description());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });
    }

    public void removeGroup(final BaseGroupInfo groupInfo) {
        activity.category().removeGroup(groupInfo.mId, new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onSuccess(RequestResult result) {
                if (result.isSuccess()) {
                    view.deleteGroup(groupInfo);
                    EventTracker.track(new TrackEvent(1304, 3));
                    // The return keeps the failure toast below from also firing after a success.
                    return;
                }
                ToastUtil.show(result.getMessage());
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
            }
        });
    }

    /**
     * The screen closes whether the move succeeded or failed; the content of the ResultBean is
     * never checked.
     */
    public void moveToGroup(final long[] ids, int groupId) {
        activity.category().moveToGroup(ids, groupId, new HostBoundRequest<ResultBean>(activity) {
            @Override
            public void onSuccess(ResultBean o) {
                view.finishActivity();
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
                view.finishActivity();
            }
        });
    }

    /**
     * ids and orders go to the server unchanged. As with moveToGroup, the activity finishes on
     * success and on failure alike.
     */
    public void sortStocks(long[] ids, int[] orders) {
        activity.category().sortStocks(ids, orders, new HostBoundRequest<RequestResult>(activity) {
            @Override
            public void onSuccess(RequestResult result) {
                view.finishActivity();
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.show(exception);
                view.finishActivity();
            }
        });
    }
}
