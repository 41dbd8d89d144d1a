/*
 * Renders a promotion entry in the content feed as a tappable card with an image, title and
 * description, and reports its impressions and taps to EventTracker. The constructor inflates the
 * card layout and binds its child views through ButterKnife. bindStatus then decides visibility,
 * stores the status and position name, logs two impression events, sizes and loads the image, and
 * attaches the tap listener. The tap listener reads the status and posName stored by the last
 * visible bindStatus call, so it must not fire before one.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.AppDataRefresher;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.adapter.StatusImageOptions;

/**
 * 功能描述： 内容流广告样式
 */
public class StatusCardAd extends FrameLayout {

    private View rootView;
    private Status status;
    private String posName;
    private WeakMessageHandler msgDispatcher;
    @BindView(R.id.ad_card_image)
    ImageView imageView;
    @BindView(R.id.ad_card_title)
    TextView titleTV;
    @BindView(R.id.ad_card_desc)
    TextView descTV;

    /**
     * Opens the promotion URL, logs a click event, asks AppDataRefresher to refresh the promotion,
     * then logs a second click event that also carries posName. getContext() is cast to
     * BaseActivity, so the card must be hosted in one.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UrlOpener.open(status.getPromotionUrl(), getContext());
            TrackEvent trackEvent = new TrackEvent(1300, 6);
            trackEvent.addParam("", String.valueOf(status.getPromotionId()));
            EventTracker.track(trackEvent);
            AppDataRefresher.getInstance().refreshPromotion(status.getPromotionId(), (BaseActivity) getContext());

            TrackEvent adClickEvent = new TrackEvent(1000, 18);
            adClickEvent.addParam("", String.valueOf(status.getPromotionId()));
            adClickEvent.addParam("pos_name", posName);
            EventTracker.track(adClickEvent);
        }
    };

    public StatusCardAd(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardAd(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardAd(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and then added so it fills this FrameLayout.
        // ButterKnife.bind(this) has to come after addView because it looks up the bound ids
        // inside this view's hierarchy.
        rootView = inflater.inflate(R.layout.cmy_timeline_ad_card, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);

    }

    /**
     * 填充数据
     */
    public void bindStatus(Status status, String posName) {
        // Only statuses with mark 2 are shown. For any other mark the card is hidden and the
        // method returns early, leaving the previously stored status, posName and listener as they
        // were.
        if (status.getMark() != 2) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        this.status = status;
        this.posName = posName;
        // Impression events are sent on every bind of a visible card, so rebinding a recycled card
        // to the same status reports it again.
        TrackEvent trackEventShow = new TrackEvent(1300, 5);
        trackEventShow.addParam("", String.valueOf(status.getStatusId()));
        EventTracker.track(trackEventShow);

        TrackEvent adShowEvent = new TrackEvent(1000, 17);
        adShowEvent.addParam("", String.valueOf(status.getPromotionId()));
        adShowEvent.addParam("pos_name", posName);
        EventTracker.track(adShowEvent);
        //设置图片大小 3:1
        int width = (((Activity)getContext()).getWindowManager().getDefaultDisplay() .getWidth())
                - ResourceUtils.getDimensionPixelSize(R.dimen.timeline_ad_image_margin);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(width / 3.0));
        imageView.setLayoutParams(layoutParams);
        titleTV.setText(SNBHtmlUtil.toSpanned(status.getTitle(), getContext(), true));
        descTV.setText(SNBHtmlUtil.toSpanned(status.getDescription(), getContext(), true));
        ImageLoader.getInstance().displayImage(status.getPromotionPic(), imageView, StatusImageOptions.noContentOptions, new ImageCacheUtil.ImageLoadListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
        rootView.setOnClickListener(clickListener);
        // The promotion is marked read on every visible bind, after all views are filled.
        AppDataRefresher.getInstance().markPromotionRead(status.getPromotionId());
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

}
