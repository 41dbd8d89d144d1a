/*
 * Handles portfolio group management by sending list, create, rename, delete and add-stock
 * requests through the fragment's client and passing each result back to the view. The constructor
 * casts the view to ManagePortfolioGroupFragment, and that fragment supplies both the client and
 * the host for every HostBoundRequest. Transport errors are shown with ToastUtil.showError, and
 * refusals reported in the reply body are shown as a toast message. Group changes reach the view
 * only when the server reports success. start and stop do nothing.
 */
package com.sollenex.android.stock.presenter;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.contract.ManageGroupContract;
import com.sollenex.android.common.model.BaseGroupInfo;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.ManagePortfolioGroupFragment;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.ResultBean;

import java.util.ArrayList;
import java.util.List;

public class GroupManagePresenter implements ManageGroupContract.GroupManageContractPresenter {
    private ManageGroupContract.GroupManageView view = null;
    private ManagePortfolioGroupFragment fragment;

    /**
     * Throws ClassCastException if the view passed in is not a ManagePortfolioGroupFragment.
     */
    public GroupManagePresenter(ManageGroupContract.GroupManageView groupManageActivity) {
        this.view = groupManageActivity;

        fragment = (ManagePortfolioGroupFragment) groupManageActivity;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Fetches the current user's groups of groupType and maps each Portfolio to a BaseGroupInfo in
     * server order, then renders the whole list at once.
     */
    public void loadGroups(final int groupType){
        long uid = UserSession.getInstance().getUserId();
        fragment.getSnowBallClient().fetchPortfolioGroups(uid, null, groupType, new HostBoundRequest<List<Portfolio>>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(List<Portfolio> result) {

                List<BaseGroupInfo> groups = new ArrayList<>();
                for (Portfolio p : result) {
                    BaseGroupInfo groupInfo = new BaseGroupInfo();
                    groupInfo.mId = p.getId();
                    groupInfo.mName = translateGroupName(p.getName());
                    groupInfo.mOrderId = p.getOrderId();
                    // Type 1 is the only value that sets mIsDelete here, whereas groups added
                    // through loadPortfolios always get it.
                    groupInfo.mIsDelete = p.getType() == 1;
                    groups.add(groupInfo);
                }

                view.renderGroupList(groups);
            }
        });
    }

    /**
     * Maps five fixed server names to shorter labels, for example 我的组合 becomes 我的; any other name
     * passes through unchanged. A switch on a null String throws NullPointerException.
     */
    private String translateGroupName(final String name) {
        switch (name){
            case "我的持仓":
                return "模拟";
            case "我的组合":
                return "我的";
            case "只看沪深":
                return "沪深";
            case "只看港股":
                return "港股";
            case "只看美股":
                return "美股";
            default:
                return name;
        }
    }

    /**
     * Creates groups of the category under the given names with createPortfolioGroups and adds
     * each returned item to the view one by one.
     */
    public void loadPortfolios(final int groupId, List<String> stockCodes){
        // The reply arrives as raw JSON, so the response handler below parses it itself.
        fragment.getSnowBallClient().createPortfolioGroups(groupId, stockCodes,new HostBoundRequest<JsonObject>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(JsonObject result) {
                // A reply with data holds the created items. Without data but with
                // error_description, that message is toasted. With neither, nothing happens.
                if (result.has("data")) {
                    JsonObject data = result.get("data").getAsJsonObject();
                    JsonElement items = data.get("items");
                    // Stops when items is absent, JSON null, or an empty object, since
                    // getAsJsonArray would throw on a non-array element.
                    if(items == null || items.isJsonNull() || TextUtils.equals(items.toString(), "{}")) {
                        return;
                    }
                    JsonArray array = items.getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        JsonElement element = array.get(i);
                        // Each element is serialised back to a string and parsed as a Portfolio
                        // with the shared Gson instance.
                        Portfolio portfolio = GsonUtil.getGson().fromJson(element.toString(), Portfolio.class);
                        BaseGroupInfo groupInfo = new BaseGroupInfo();
                        groupInfo.mId = portfolio.getId();
                        groupInfo.mName = portfolio.getName();
                        groupInfo.mOrderId = portfolio.getOrderId();

                        // Created entries are always marked deletable and are added one at a time
                        // with addGroup rather than by re-rendering the list.
                        groupInfo.mIsDelete = true;
                        view.addGroup(groupInfo);
                    }
                } else if (result.has("error_description")) {
                    String errorMsg = result.get("error_description").getAsString();
                    ToastUtil.showMessage(errorMsg);
                }
            }
        });

    }

    /**
     * Same request as loadPortfolios, with category passed as groupId and names as the string
     * list.
     */
    public void addGroups(int category, List<String> names) { loadPortfolios(category, names); }

    public void renameGroup(final BaseGroupInfo group, final String newName, final int groupType) {
        fragment.getSnowBallClient().renamePortfolioGroup(group.mId, newName, groupType, new HostBoundRequest<ResultBean>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(ResultBean resultBean) {
                // isData carries the server's success flag. The local group is renamed only when
                // it is true, so a refused rename leaves the shown name unchanged.
                boolean isSuccess = resultBean.isData();
                if (isSuccess) {
                    group.mName = newName;
                    view.updateGroup(group);
                } else {
                    ToastUtil.showMessage(resultBean.getError_description());
                }
            }
        });
    }

    public void deleteGroup(final BaseGroupInfo group) {
        fragment.getSnowBallClient().deletePortfolioGroup(group.mId, new HostBoundRequest<ResultBean>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
            }

            @Override
            public void onResponse(ResultBean resultBean) {
                boolean isSuccess = resultBean.isData();
                if (isSuccess) {
                    // The view removes the group only after the server confirms the deletion.
                    view.deleteGroup(group);
                } else {
                    ToastUtil.showMessage(resultBean.getError_description());
                }
            }
        });
    }

    public void addStocksToGroup(long[] stockId, int groupId){
        // The screen is closed whether the request succeeds or fails, and the returned ResultBean
        // is not inspected.
        fragment.getSnowBallClient().addStocksToGroup(stockId,groupId,new HostBoundRequest<ResultBean>(fragment) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtil.showError(e);
                view.finishActivity();
            }

            @Override
            public void onResponse(ResultBean result) {
                view.finishActivity();
            }
        });
    }
}
