/*
 * Renders one advertisement row of the public timeline and wires its taps. The constructor
 * inflates the ad layout, binds its views and picks day or night text colours. bind parses the ad
 * JSON from the timeline entry and sets title or description text. It then chooses between the
 * right-side image, the footer images or no image, based on the image count, and fills tag and
 * advertiser into both author areas. A task posted to run after layout decides which author area
 * shows. Taps go through the weakly held adapter and fragment: opening the ad marks it read and
 * opens its link, and feedback removes the row.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineAd;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.style.TimelineStyle;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;

import java.lang.ref.WeakReference;

/**
 * Holder for ad entries; its constructor records CategoryType.AD in categoryType.
 */
public class AdHolder extends TimelineHolder {

    @BindView(R.id.today_topic_container)
    LinearLayout container;
    @BindView(R.id.topic_right_image)
    ImageView rightImage;
    @BindView(R.id.topic_foot_container)
    LinearLayout footContainer;
    @BindView(R.id.topic_text)
    TextView topicText;

    @BindView(R.id.topic_author_right_container)
    RelativeLayout authorsRightContainer;
    @BindView(R.id.topic_author_foot_container)
    RelativeLayout authorsFootContainer;
    @BindView(R.id.topic_author)
    TextView author;
    @BindView(R.id.topic_short_footer_text)
    TextView leftAuthor;
    @BindView(R.id.topic_short_footer_feedback)
    FrameLayout leftFeedback;
    @BindView(R.id.feedback)
    FrameLayout feedback;

    @BindView(R.id.topic_tag)
    TextView topicTag;
    @BindView(R.id.short_topic_tag)
    TextView shortTopicTag;

    /**
     * Default colours for read (level4) and unread (level1) text. The constructor swaps both for
     * night variants when night mode is on, so the choice is fixed per holder when it is created.
     */
    private int textLevel4Color = ResourceUtils.getColor(R.color.blk_level4);
    private int textLevel1Color = ResourceUtils.getColor(R.color.blk_level1);

    /**
     * Held weakly so this holder does not keep the adapter or fragment reachable by itself; the
     * listeners built in bind reach them through get().
     */
    private WeakReference<PublicTimelineAdapter2> adapterRef;
    private WeakReference<PublicTimelineItemFragmentV2> fragmentRef;

    public AdHolder(PublicTimelineAdapter2 adapter, PublicTimelineItemFragmentV2 fragment, ViewGroup container,
                     LayoutInflater inflater) {
        // Inflated against the parent so the parent's layout params apply, but not attached; the
        // list that owns the row attaches it.
        itemView = inflater.inflate(R.layout.ugc_timeline_ad_item, container, false);

        ButterKnife.bind(this, itemView);
        this.categoryType = CategoryType.AD;
        this.adapterRef = new WeakReference<>(adapter);
        this.fragmentRef = new WeakReference<>(fragment);
        // The tag lets code that holds only the row view get back to this holder.
        itemView.setTag(this);

        if (ThemeManager.getInstance().isNightMode()) {
            textLevel4Color = ResourceUtils.getColor(R.color.blk_level4_night);
            textLevel1Color = ResourceUtils.getColor(R.color.blk_level1_night);
        }

    }

    @Override
    public void bind(@NonNull PublicTimelineItemFragmentV2 fragment, @NonNull final PublicTimeline timeline,
                     @NonNull PublicTimelineCategory category, int position,
                     @NonNull ImageLoader imageLoader, @NonNull DisplayImageOptions options) {
        // The timeline entry carries the ad as a JSON payload in getData, and it is parsed again
        // on every bind.
        final PublicTimelineAd ad = GsonUtil.getGson().fromJson(timeline.getData(), PublicTimelineAd.class);
        // Style config stored as JSON in privilege preferences; when nothing is stored, the
        // default TimelineStyle built below is kept.
        String text = PrivilegePreferences.getString(fragment.getContext(),
                "public_timeline_config_typeface", "");
        TimelineStyle style = new TimelineStyle();
        if (!TextUtils.isEmpty(text)) {
            style = GsonUtil.getGson().fromJson(text, TimelineStyle.class);
        }
        boolean isBold;
        // Without a title, the description is shown as HTML sized by position. It is bold only
        // when the config names a text typeface other than REGULAR; a missing style, text entry or
        // typeface gives normal weight.
        if (TextUtils.isEmpty(ad.getTitle())) {
            topicText.setText(
                    SNBHtmlUtil.buildHtml(ad.getDescription(), fragment.getContext(), true,
                            FontHelper.getHeroSize(position)));
            isBold = style != null && style.getText() != null && style.getText().getTypeface() != null && !style
                    .getText().getTypeface().equals("REGULAR");
        } else {
            topicText.setText(Html.fromHtml(ad.getTitle()));
            // titles are bold unless the style config says otherwise
            isBold = style == null || style.getTitle() == null || style.getTitle().getTypeface() == null
                    || !style.getTitle().getTypeface().equals("REGULAR");
        }
        // A null typeface keeps the view's default family and changes only the weight.
        topicText.setTypeface(null, isBold ? Typeface.BOLD : Typeface.NORMAL);
        try {
            // Copied into a final local so the anonymous Runnable can read it.
            final int myPosition = position;

            // Posted so it runs after layout, when getLineCount reflects the new text and
            // rightImage already has the visibility set by the image switch below. With a visible
            // right image and at most two lines, the authors sit beside the image; otherwise they
            // go under it. Example: at position 2 the side case gives a bottom margin of 8 + 2 × 4
            // = 16 dp, while the other case always uses 2 dp.
            topicText.post(new Runnable() {
                @Override public void run() {
                    if (rightImage.getVisibility() == View.VISIBLE && topicText.getLineCount() < 3) {
                        authorsFootContainer.setVisibility(View.GONE);
                        authorsRightContainer.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                        lp.bottomMargin = (int) (DensityUtil.dpToPx(8.0F) + myPosition * DensityUtil.dpToPx(4.0F));
                        rightImage.setLayoutParams(lp);
                    } else {
                        authorsFootContainer.setVisibility(View.VISIBLE);
                        authorsRightContainer.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                        lp.bottomMargin = (int) DensityUtil.dpToPx(2.0F);
                        rightImage.setLayoutParams(lp);
                    }
                }
            });
        } catch (Exception e) {
            Logger2.debug("PublicTimelineAdapter", e.getMessage());
        }
        // Overrides the view's text size with the footnote size for this position, for both the
        // title and the description.
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(position));
        // An ad already marked read by the click listener below is drawn in the dimmer level4
        // colour; any other ad uses level1.
        if (adapterRef.get().isReaded(ad.getAdId(), true)) {
            topicText.setTextColor(textLevel4Color);
        } else {
            topicText.setTextColor(textLevel1Color);
        }
        // Zero images hides both image areas, and one or two show only the first image on the
        // right. Three or more fill the footer only when there is a title; otherwise they fall
        // back to the first image on the right.
        int imageCount = ad.getImages().length;

        switch (imageCount) {
        case 0:
            rightImage.setVisibility(View.GONE);
            footContainer.setVisibility(View.GONE);
            break;
        case 1:
        case 2:
            rightImage.setVisibility(View.VISIBLE);
            footContainer.setVisibility(View.GONE);
            imageLoader.displayImage(ad.getImages()[0], rightImage, options);
            break;
        default:
            if (!TextUtils.isEmpty(ad.getTitle())) {
                rightImage.setVisibility(View.GONE);
                footContainer.setVisibility(View.VISIBLE);
                // Each footer child is cast to ImageView and gets the image at the same index, so
                // the ad needs at least as many images as the footer has children.
                for (int i = 0; i < footContainer.getChildCount(); i++) {
                    ImageView imageView = (ImageView)footContainer.getChildAt(i);
                    imageLoader.displayImage(ad.getImages()[i], imageView, options);
                }
            } else {
                rightImage.setVisibility(View.VISIBLE);
                footContainer.setVisibility(View.GONE);
                imageLoader.displayImage(ad.getImages()[0], rightImage, options);
            }

        }
        // Index 0 resolves the highlight colour attribute and index 1 the level4 colour attribute.
        // Their resource ids are turned into colours, and the array is recycled once both reads
        // are done.
        TypedArray typedArray = fragment.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_highlight_color, R.attr.attr_text_level4_color});
        if (ad.isHighlight()) {
            topicTag.setTextColor(ResourceUtils.getColor(typedArray.getResourceId(0, 0)));
            shortTopicTag.setTextColor(ResourceUtils.getColor(typedArray.getResourceId(0, 0)));
        } else {
            topicTag.setTextColor(ResourceUtils.getColor(typedArray.getResourceId(1, 1)));
            shortTopicTag.setTextColor(ResourceUtils.getColor(typedArray.getResourceId(1, 1)));
        }
        typedArray.recycle();
        // Tag and advertiser are written into both author areas because which area shows is only
        // decided later, by the posted task above.
        topicTag.setVisibility(View.VISIBLE);
        shortTopicTag.setVisibility(View.VISIBLE);
        topicTag.setText(ad.getTag());
        shortTopicTag.setText(ad.getTag());
        author.setVisibility(View.VISIBLE);
        leftAuthor.setVisibility(View.VISIBLE);
        author.setText(ad.getAdvertiser());
        leftAuthor.setText(ad.getAdvertiser());
        // Opening the ad marks it read, so the next bind dims it. It then asks the adapter to
        // request data for the ad id, tells the fragment to update ad state for this timeline
        // entry, opens the target URL and tracks the tap with the ad id.
        container.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                adapterRef.get().markReaded(ad.getAdId(), true);
                adapterRef.get().requestUserInfo(ad.getAdId());

                if (fragmentRef.get() != null) {
                    fragmentRef.get().updateAdState(timeline.getTimelineId());
                }
                UrlOpener.open(ad.getTargetUrl(), fragmentRef.get().getContext());
                TrackEvent trackEvent = new TrackEvent(1100, 22);
                trackEvent.addParam("promotion_id", String.valueOf(ad.getAdId()));
                EventTracker.track(trackEvent);
            }
        });
        // One listener serves both feedback views. It removes this entry from the adapter's list
        // only while it is still there, refreshes the whole list after removing it, and tracks the
        // dismissal with the ad id.
        View.OnClickListener feedbackClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (adapterRef.get().getItems().contains(timeline)) {
                    adapterRef.get().getItems().remove(timeline);
                    adapterRef.get().notifyDataSetChanged();
                }
                TrackEvent trackEvent = new TrackEvent(1100, 47);
                trackEvent.addParam("promotion_id", String.valueOf(ad.getAdId()));
                EventTracker.track(trackEvent);
            }
        };
        feedback.setVisibility(View.VISIBLE);
        leftFeedback.setVisibility(View.VISIBLE);
        feedback.setOnClickListener(feedbackClickListener);
        leftFeedback.setOnClickListener(feedbackClickListener);
        // Tracked on every bind, so a row that is scrolled back into view is counted again.
        TrackEvent trackEvent = new TrackEvent(1100, 21);
        trackEvent.addParam("promotion_id", String.valueOf(ad.getAdId()));
        EventTracker.track(trackEvent);
        // Sends the ad id together with the current user id on each bind.
        ApiSession.getHttpClient().requestAd(ad.getAdId(), UserSession.getInstance().getUserId(), new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {

            }

            @Override
            public void onFailure(SNBFClientException e) {

            }
        });
    }
}
