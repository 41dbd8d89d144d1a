/*
 * Loads a replier's profile and account amount for the user id given at construction, but only
 * when type is 1; other types load nothing. The profile callback stores the user's real-name
 * verification in realNameVerified, which isRealNameVerified exposes, then shows the user. The
 * amount callback reads the "amount" field as a float and shows it as a score. Both requests cast
 * the view to ReplierProfileActivity, so the view must be that activity.
 */
package com.sollenex.android.community.presenter;

import com.google.gson.JsonObject;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.JsonParser2;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.community.ReplierProfileActivity;
import com.sollenex.android.community.contract.UserInfoContract;
import com.sollenex.android.community.model.User;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.foundation.http.SNBFClientException;

public class ReplierProfilePresenter implements UserInfoContract.Presenter {

    private static final String TAG = "ReplierProfilePresenter";

    private UserInfoContract.View2 view;
    private long userId;
    private int type;
    /**
     * Stays false until a profile response arrives, so isRealNameVerified returns false before
     * then and after any failed load.
     */
    private boolean realNameVerified = false;

    public ReplierProfilePresenter(UserInfoContract.View2 view, long userId, int type) {

        this.view = view;
        this.type = type;
        this.userId = userId;

    }

    /**
     * Uses its argument rather than the userId field, so callers can load another user with the
     * same presenter.
     */
    public void loadUserInfo(long userId) {
        Logger2.debug(TAG, "getUserInfo userId = " + userId);

        HostBoundRequest<User> hostBoundRequest = new HostBoundRequest<User>((ReplierProfileActivity) view) {
            @Override
            public void onSuccess(User response) {
                handleUserInfo(response);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error);
            }

        };
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getUserInfo(userId, hostBoundRequest);

    }

    private void handleUserInfo(User user) {
        Logger2.debug(TAG, "handleUserInfoResponse user.isVerifiedRealName = " + user.isVerifiedRealName());
        // Both branches call showEmpty; only the stored flag differs, and it is set before
        // showUser so the view can read it while drawing.
        if (user.isVerifiedRealName()) {
            realNameVerified = true;
            view.showEmpty();

        } else {
            realNameVerified = false;
            view.showEmpty();
        }

        view.showUser(user);

    }

    public boolean isRealNameVerified() {
        return realNameVerified;
    }

    public void loadAmount(long userId) {
        HostBoundRequest<JsonObject> hostBoundRequest = new HostBoundRequest<JsonObject>((ReplierProfileActivity) view) {
            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(JsonObject result) {
                // With no "amount" key the view gets no score. A value that is not numeric makes
                // getAsFloat throw inside the callback.
                if (!JsonParser2.isMissing(result, "amount")) {
                    float amount = result.get("amount").getAsFloat();
                    view.showScore(amount);
                }
            }
        };
        ApiSession.getOrCreateInstance();
        // The id is sent as its decimal string, for example 42 becomes "42".
        ApiSession.getHttpClient().getUserAmount(String.valueOf(userId), hostBoundRequest);
    }

    @Override
    public void init() {
        // Only type 1 triggers loading; any other value leaves the view untouched.
        if (type == 1) {
            loadUserInfo(userId);
            loadAmount(userId);
        }
    }

    @Override
    public void release() {

    }

}
