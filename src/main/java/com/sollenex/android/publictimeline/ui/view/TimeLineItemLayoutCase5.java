/*
 * Binds a timeline entry that shows one cover picture with the topic text drawn over it, plus an
 * optional tag and a footer. bindData starts an asynchronous cover load through ImageLoader. The
 * load listener hides the text when loading starts and shows it again only on completion, sizing
 * it from the cover's height at that moment. Since the failure and cancel callbacks are empty, the
 * text stays hidden when the cover does not load. The constructor must inflate before
 * ButterKnife.bind for the lookups to succeed.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;

public class TimeLineItemLayoutCase5 extends FrameLayout {
    @BindView(R.id.topic_tag_layout)
    LinearLayout topicTagLayout;
    @BindView(R.id.topic_tag)
    TextView topicTagText;
    @BindView(R.id.topic_text)
    SnowBallTextView topicText;
    @BindView(R.id.time_line_topic_footer)
    TimeLineItemFooter topicFooter;
    @BindView(R.id.iv_cover_pic)
    TimeLineItemLayout5ImageView coverPic;

    protected View inflatedView;

    /**
     * Copied into the footer during bindData only, so it must be set before bindData to reach the
     * footer.
     */
    public WeakMessageHandler callback;

    public TimeLineItemLayoutCase5(@NonNull Context context) {
        this(context, null);
    }

    public TimeLineItemLayoutCase5(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayoutCase5(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
        // Runs after inflateLayout because required views are looked up in the freshly added
        // child.
        ButterKnife.bind(this);
    }


    private void inflateLayout(Context context) {
        // The null root discards the layout's own root params; MATCH_PARENT params are supplied on
        // addView instead.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.ugc_timeline_today_hot_item_case5, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(inflatedView, lp);
    }

    /**
     * 绑定数据
     */
    public void bindData(PublicTimeline timeline, PublicTimelineStatus status, PublicTimelineCategory item,
                         ImageLoader imageLoader, DisplayImageOptions options,
                         Spanned spanText, int fontSize, int textColor, int typeFace, int lineCount) {
        // Both null and empty tags hide the tag row.
        if (TextUtils.isEmpty(status.getTag())) {
            topicTagLayout.setVisibility(View.GONE);
        } else {
            topicTagLayout.setVisibility(View.VISIBLE);
            topicTagText.setText(status.getTag());
        }
        // The listener is an anonymous inner class, so it keeps this layout alive until the load
        // ends. Its callbacks act on whatever topicText and coverPic hold at that time.
        imageLoader.displayImage(status.getCoverPic(),
                coverPic, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Hiding the text at load start keeps it from showing at a stale size
                        // while the new cover arrives.
                        topicText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // The cast needs topicText's parent to hand out FrameLayout.LayoutParams;
                        // any other params type throws ClassCastException.
                        LayoutParams layoutParams = (LayoutParams) topicText.getLayoutParams();
                        // The height is five sevenths of the cover's current height, truncated by
                        // the int cast. For example, a 700 px cover gives 500 and a 701 px cover
                        // gives 500.7, so 500.
                        layoutParams.height = (int) (coverPic.getHeight() * 5d / 7d);
                        topicText.setLayoutParams(layoutParams);
                        // This is the only place the text becomes visible again after being hidden
                        // at load start.
                        topicText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
        topicFooter.bind(timeline, status, item, false);
        topicFooter.msgDispatcher = callback;
        // These style calls run after the load request, so they apply whether or not the listener
        // has fired yet.
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getFootnoteSize(fontSize));
        topicText.setTypeface(null, typeFace);
        topicText.setText(spanText);
        topicText.setMaxLines(lineCount);
        // The background drawable is applied again on every bind, replacing any background set
        // earlier.
        topicText.setBackgroundResource(R.drawable.bg_timeline_bigimage_title);
    }
}
