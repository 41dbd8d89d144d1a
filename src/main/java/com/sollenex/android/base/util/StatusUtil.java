package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;

import rx.Observable;

/**
 * The web view's like, repost and share actions on a post.
 */
public class StatusUtil {

    public static void resetLikeAnimation() {
        ImageUrlUtil.vibrateOnLike();
    }

    /**
     * Opens the editor to repost (share as a post, write type 2) the post.
     */
    public static void retweetStatus(Status status, Activity activity) {
        Intent intent = new Intent(activity, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 2);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_isretweet", true);
        activity.startActivity(intent);
    }

    public static ShareMessage buildShareContent(Status status) {
        return ImageUrlUtil.getShareContent(status);
    }

    public static Observable<JsonObject> requestShare(Status status, int type, BaseActivity activity) {
        return ImageUrlUtil.requestShare(status, type, activity);
    }
}
