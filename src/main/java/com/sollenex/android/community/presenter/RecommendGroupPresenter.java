/*
 * Loads two independent lists for one screen: recommended user groups and recommended industries.
 * Calling init starts both requests back to back, and the code does not order their callbacks.
 * Each success hands its list to the view. Groups arrive as a JSON object whose "groups" array is
 * turned into RecommendUserGroup objects with Gson, while industries arrive already typed. A
 * failure is logged and shown as an error toast, and the view gets no callback for it.
 */
package com.sollenex.android.community.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.community.contract.IndustryContract;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.RecommendUserGroup;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class RecommendGroupPresenter implements IndustryContract.Presenter {

    private static final String TAG = "RecommendGroupPresenter";

    private IndustryContract.View2 view;

    public RecommendGroupPresenter(IndustryContract.View2 view) {
        this.view = view;
    }

    public void loadRecommendUserGroups() {
        ApiSession.getOrCreateInstance();
        // The view given to the constructor must also implement HostLiveness, or this cast throws
        // ClassCastException when the request is built.
        ApiSession.getHttpClient().getRecommendUserGroups(new HostBoundRequest<JsonObject>((HostLiveness) view) {
            @Override
            public void onFailure(SNBFClientException error) {
                Logger2.debug(TAG, "onErrorResponse error = " + error);
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(JsonObject result) {
                Logger2.debug(TAG, "getRecommendUser response = " + result);
                // A null result or one without a "groups" key gives the view no call, so it keeps
                // whatever it showed before.
                if (result != null && result.has("groups")) {
                    JsonArray jsonArray = result.getAsJsonArray("groups");
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds RecommendUserGroup objects rather than generic maps.
                    List<RecommendUserGroup> userGroup = GsonUtil.getGson().fromJson(jsonArray, new TypeToken<List<RecommendUserGroup>>() {
                    }.getType());
                    Logger2.debug(TAG, "getRecommendUser userGroup = " + userGroup);
                    view.showRecommendGroups(userGroup);
                }
            }
        });
    }

    public void loadRecommendIndustries() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getRecommendIndustries(new HostBoundRequest<ArrayList<IndustryOfUser>>((HostLiveness) view) {
            @Override
            public void onFailure(SNBFClientException error) {
                Logger2.debug(TAG, "getRecommendIndustry onErrorResponse error = " + error);
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(ArrayList<IndustryOfUser> result) {
                Logger2.debug(TAG, "getRecommendIndustry onResponse response = " + result);
                // The typed list is passed on unchecked, so the view must accept whatever the
                // client delivers, including null.
                view.showIndustries(result);
            }
        });
    }

    @Override
    public void init() {
        loadRecommendUserGroups();
        loadRecommendIndustries();
    }

    @Override
    public void release() {

    }
}
