package com.sollenex.android.message;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.status.ui.adapter.StatusImageOptions;
import com.sollenex.android.v2.base.api.TalkStore;

import java.util.List;

/**
 * Group helpers for the group profile: the row of member avatars and opening the group's chat.
 */
public class GroupUtil {

    /**
     * Shows one avatar per url in the container, in list order, replacing what it held before.
     */
    public static void showMemberAvatars(List<String> avatars, ViewGroup container) {
        container.removeAllViews();
        Context context = container.getContext();
        int size = DensityUtil.dpToPx(context, 36);
        int margin = DensityUtil.dpToPx(context, 6);
        for (String url : avatars) {
            ImageView avatar = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = margin;
            container.addView(avatar, params);
            ImageLoader.getInstance().displayImage(url, avatar, StatusImageOptions.avatarOptions);
        }
    }

    /**
     * Opens the group's chat with its stored talk; a group without one gets a new talk, saved
     * first.
     */
    public static void openGroupChat(Context context, IMGroup group) {
        Talk talk = TalkStore.getInstance().findTalk(group.getId(), true);
        if (talk == null) {
            talk = Talk.from(group);
            TalkStore.getInstance().saveTalk(talk);
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("talk", talk);
        context.startActivity(intent);
    }
}
