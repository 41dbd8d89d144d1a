/*
 * Handles the reply to one rank-list request: an error becomes a toast, and a successful reply is
 * parsed and passed to the presenter's view under the request's key. A reply is dropped if its
 * rank type no longer matches the presenter's selected one.
 */
package com.sollenex.android.trade.presenter;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.model.SpRank;

import java.lang.reflect.Type;
import java.util.List;

class RankResponseCallback extends SpRankPresenter.RankCallback {

    final SpRankPresenter presenter;

    RankResponseCallback(SpRankPresenter presenter, String key, int rankType) {
        // RankCallback is an inner class of SpRankPresenter, so the qualified super call binds it
        // to this presenter instance.
        presenter.super(key, rankType);
        this.presenter = presenter;
    }

    @Override
    public void onError(SNBFClientException snbfError) {
        ToastUtil.showError(snbfError);
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        // The rank type captured at request time is compared with the current one, so replies for
        // a type switched away from are dropped.
        if (rankType != presenter.rankType) {//当前的响应类型不是所选的排行榜类型
            return;
        }
        Integer page = JsonParser2.getIntOrZero(jsonObject, "page");
        Type type = new RankTypeToken(this).getType();
        List<SpRank> data = GsonUtil.getGson().fromJson(jsonObject.getAsJsonArray("list").toString(), type);
        presenter.view.addRankData(key, page, data);
    }

}
