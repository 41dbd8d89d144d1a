/*
 * Prompt window that tells the user the bonus amount they received, next to their avatar, and
 * offers to share it. onCreate reads the amount, status id and user name from the intent before
 * the views are set up. Sharing first fetches share text from the API, then posts it as a comment
 * on the given status, and finally reports the result through a local broadcast whose action is
 * named by the launching intent. The activity implements HostLiveness so that HostBoundRequest can
 * ask whether it is still alive.
 */
package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.Locale;

import rx.Subscriber;

public class ShareBonusActivity extends Activity implements View.OnClickListener, HostLiveness {

    private static String logTag = "ShareBonusActivity";
    /**
     * Set in onDestroy and read by isAlive on platforms below API 17, where isDestroyed is not
     * available.
     */
    private boolean destroyed = false;

    private ImageView profileImage;
    private TextView gotBonusText;
    private TextView cancelView;
    private TextView shareView;
    private ImageButton closeButton;
    /**
     * The avatar is drawn with rounded corners of 60dp radius. The same placeholder covers
     * loading, failure and a null URL, which is what a logged-out user gets.
     */
    private DisplayImageOptions displayOptions = ImageCacheUtil.getDefaultOptionsBuilder().showImageOnFail(R.drawable.profile_blue_90)
            .showImageForEmptyUri(R.drawable.profile_blue_90)
            .showImageOnLoading(R.drawable.profile_blue_90)
            .displayer(new RoundedBitmapDisplayer((int)DensityUtil.dp2px(60)))
            .build();

    /**
     * Public key names, so callers can put the bonus data into the launching intent.
     */
    public static String EXTRA_BONUS_AMOUNT = "extra_bonus_amount";
    public static String EXTRA_BONUS_STATUS_ID = "extra_bonus_status_id";
    public static String EXTRA_BONUS_USER_NAME = "extra_bonus_user_name";

    /**
     * Amount in hundredths; for example, 1234 is shown as 12.34.
     */
    private long bonusAmount;
    private long statusId;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_bonus);

        // Any extra that is missing falls back to 0 or null.
        if (getIntent() != null) {
            bonusAmount = getIntent().getLongExtra(EXTRA_BONUS_AMOUNT, 0);
            statusId = getIntent().getLongExtra(EXTRA_BONUS_STATUS_ID, 0);
            userName = getIntent().getStringExtra(EXTRA_BONUS_USER_NAME);
        }

        initViews();
    }

    private void initViews() {
        profileImage = (ImageView)findViewById(R.id.iv_profile);
        gotBonusText = (TextView) findViewById(R.id.tv_got_bonus);
        cancelView = (TextView) findViewById(R.id.tv_share_cancel);
        cancelView.setOnClickListener(this);
        shareView = (TextView) findViewById(R.id.tv_share);
        shareView.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        closeButton.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(getProfileImageUrl(), profileImage, displayOptions);
        // The amount is divided by 100 and printed with two decimals.
        String bonusStatement = String.format(Locale.CHINA, "你抢到了%.2f元红包", (double)bonusAmount/100.f);
        gotBonusText.setText(bonusStatement);
    }

    /**
     * Returns null when the user is logged out or cannot be found in the store.
     */
    private String getProfileImageUrl() {
        String imageUrl = null;
        if(!UserSession.getInstance().isLoggedOut()) {
            User user = UserStore.getInstance().findById(UserSession.getInstance().getUserId());
            if(user != null) {
                imageUrl = user.getProfileLargeImageUrl();
            }
        }
        return imageUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close and cancel take the same path: finish with a fade.
            case R.id.ib_close:
            case R.id.tv_share_cancel:
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                break;
            case R.id.tv_share:
                shareBonus();
                break;
            default:
                break;
        }
    }

    /**
     * A null share content is ignored. On an error nothing happens, and the prompt stays open. The
     * tracking event is sent as soon as the request starts, whatever its outcome.
     */
    private void shareBonus() {
        getShareService().getShareContent(9, userName, bonusAmount, new HostBoundRequest<ShareContent>(this) {

            @Override
            public void onResponse(ShareContent content) {
                if (content == null) {
                    return;
                }
                postShareComment(content.getContent());
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {

            }
        });

        EventTracker.track(new TrackEvent(1303, 0));
    }

    /**
     * The comment is posted through the returned Observable. Success broadcasts its state and
     * closes the prompt, while an error broadcasts its state and leaves the prompt open.
     */
    private void postShareComment(String shareContent) {
        ImageUrlUtil.postComment(getBaseContext(), getShareService(),
                statusId, getComment(), shareContent, true).subscribe(new Subscriber<Comment>() {

            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                broadcastState("erro");
            }

            @Override
            public void onNext(Comment comment) {
                broadcastState("success");
                finish();
                overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
            }
        });
    }

    private com.sollenex.android.community.model.Comment getComment() {
        return null;
    }

    /**
     * Makes sure the API session exists before its HTTP client is fetched.
     */
    private ApiService getShareService() {
        ApiSession.getOrCreateInstance();
        return ApiSession.getHttpClient();
    }

    /**
     * The broadcast action is taken from the "JSBridge" extra; without it, nothing is sent.
     * Because LocalBroadcastManager is used, only receivers in this app process get it.
     */
    private void broadcastState(String state) {
        String broadcast = getIntent().getStringExtra("JSBridge");
        if (TextUtils.isEmpty(broadcast)) {
            return;
        }
        Intent intent = new Intent(broadcast);
        intent.putExtra("state_key", state);
        LocalBroadcastManager.getInstance(ThemeManager.getInstance().getAppContext()).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean isAlive() {
        if (Build.VERSION.SDK_INT < 17) {
            return !destroyed;
        }
        return !super.isDestroyed();
    }
}
