/*
 * Shows how many people answered a question, with a row of their avatars. bindStatus and
 * bindPublicTimeline both read the reply count and avatar URL list from their status and pass them
 * to setReplyInfo. setReplyInfo sets the count text, then rebuilds the avatar row, or hides it
 * when the list is null or empty.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.widget.CircleImageView;

import java.util.List;

public class StatusCardOfferHeads extends FrameLayout {

    @BindView(R.id.offer_layout)
    View offerLayout;

    @BindView(R.id.offer_head_layout)
    RelativeLayout offerHeadLayout;

    @BindView(R.id.tv_answers)
    TextView tvAnswers;

    /**
     * Avatars are cached in memory and on disk and scaled to fit the view exactly.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();

    private Context context;

    public StatusCardOfferHeads(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardOfferHeads(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardOfferHeads(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_offer_head, null);
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindStatus(Status status) {
        setReplyInfo(status.getReplyUserCount(),status.getReplyUserImages());
    }

    private void setReplyInfo(long replyUserCount,List<String> replyUserImages) {
        // The count text is always set, even when no avatars are shown; for a count of 3 it reads
        // "3人回答了问题" (3 people answered).
        tvAnswers.setText(replyUserCount + "人回答了问题");
        if (replyUserImages == null || replyUserImages.size() == 0) {
            offerHeadLayout.setVisibility(GONE);
        } else {
            offerHeadLayout.setVisibility(VISIBLE);
            // Clearing the row first keeps a rebind from stacking new avatars on top of the
            // previous ones.
            offerHeadLayout.removeAllViews();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // 11dp is converted to pixels and truncated to an int; this is the step between avatar
            // positions.
            int padding = (int) DensityUtil.dpToPx(11.0F);
            // avatars overlap: each one is shifted right by its left padding
            for (int i = 0; i < replyUserImages.size(); i++) {
                CircleImageView circleImageView = new CircleImageView(getContext());
                circleImageView.setBorderColor(ResourceUtils.getColorFromTheme(R.attr.attr_blk_level9, (Activity) context));
                circleImageView.setPadding(padding * i, 0, 0, 0);
                imageLoader.displayImage(replyUserImages.get(i), circleImageView, displayOptions);
                // Each view is 18dp plus its left padding wide and 18dp high, which leaves an 18dp
                // content area starting at 11dp times i. For i=2 that area spans 22 to 40dp and
                // covers the previous avatar by 7dp; later avatars are added on top.
                offerHeadLayout.addView(circleImageView, (int) DensityUtil.dpToPx(18.0F) + padding * i, (int) DensityUtil.dpToPx(18.0F));
            }
        }
    }

    /**
     * Only the status's reply fields are read, so this renders the same as bindStatus.
     */
    public void bindPublicTimeline(PublicTimeline publicTimeline, PublicTimelineStatus status, WeakMessageHandler msgDispatcher) {
        setReplyInfo(status.getReplyUserCount(),status.getReplyUserImages());
    }

}
