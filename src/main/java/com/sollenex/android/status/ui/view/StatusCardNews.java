/*
 * Renders one news-style status card inside a FrameLayout. The constructor inflates the card
 * layout and binds its title, content, image and info views, and bindStatus fills them from a
 * Status. A status without a title shows only its description; one with a title shows the title
 * plus an optional thumbnail. Both paths prefix a PDF marker when the first quote card links to a
 * PDF, and that card's host fills the info line. setPublicTimeline recolors the visible text by
 * read state and does nothing until bindStatus has stored a status.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class StatusCardNews extends FrameLayout {

    @BindView(R.id.newsTitle)
    TextView newsTitleView;

    @BindView(R.id.newsContent)
    SnowBallTextView newsContentView;

    @BindView(R.id.newsImage)
    ImageView newsImageView;

    @BindView(R.id.newsInfo)
    TextView newsInfoView;

    private Context context;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Status status;

    private View rootView;

    private WeakMessageHandler msgDispatcher;

    public StatusCardNews(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardNews(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardNews(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout is inflated without a parent and added at match-parent size, so the card
        // fills this frame. ButterKnife.bind must come after addView so the ids are found among
        // the children.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_news, null);
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    public void bindStatus(Status status, int criterion, boolean isTimelineCard) {

        // Timeline cards zero the root view's padding; when the flag is false the padding is left
        // untouched.
        if(isTimelineCard) {
            rootView.setPadding(0, 0, 0, 0);
        }

        this.status = status;
        if (TextUtils.isEmpty(this.status.getTitle())) {
            newsTitleView.setVisibility(GONE);
            newsImageView.setVisibility(GONE);
            newsContentView.setVisibility(VISIBLE);
            // drop a trailing web link anchor from the description
            String description = this.status.getDescription().replaceAll("<a href=\"([^\"]+)\"[^>]+>网页链接</a>$", "");
            // The PDF branch parses the description as HTML before adding the prefix; the other
            // branch sets the string as it is, without HTML parsing.
            if (isPdfStatus(status)) {
                Spanned html = SNBHtmlUtil.fromHtml(description, getContext(), newsContentView);
                CharSequence spanned = NumberFormatter.buildSpannedText("PDF", html, "#4B73A3", "#6A8AC0", "#3c64A6");
                newsContentView.setText(spanned);
            } else {
                newsContentView.setText(description);
            }
        } else {
            newsContentView.setVisibility(GONE);
            newsTitleView.setVisibility(VISIBLE);
            Spanned title = SNBHtmlUtil.fromHtml(this.status.getTitle(), getContext(), newsTitleView);
            if (isPdfStatus(status)) {
                newsTitleView.setText(NumberFormatter.buildSpannedText("PDF", title, "#4B73A3", "#6A8AC0", "#3c64A6"));
            } else {
                newsTitleView.setText(title);
            }
            // The title size is derived from the caller's criterion through FontHelper; the info
            // line below uses the minor size for the same value.
            newsTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getSectionSize(criterion));
            // Image sources are tried in order: the thumbnail first, then the first entry of the
            // picture list, else the image is hidden. Both URLs get the same size suffix appended.
            if (this.status.getThumbnailPic() != null) {
                newsImageView.setVisibility(VISIBLE);
                loadImage(ImageUrlUtil.getImageUrl(this.status.getThumbnailPic()) + "!345x210.webp");
            } else {
                if (!TextUtils.isEmpty(getPic())) {
                    newsImageView.setVisibility(VISIBLE);
                    loadImage(ImageUrlUtil.getImageUrl(getPic()) + "!345x210.webp");
                } else {
                    newsImageView.setVisibility(GONE);
                }
            }
        }

        if (this.status.getQuoteCards() != null && this.status.getQuoteCards().size() > 0) {
            QuoteCards quoteCards = this.status.getQuoteCards().get(0);
            Uri u = Uri.parse(quoteCards.getHost());
            String host = u.getHost();
            if (TextUtils.isEmpty(host)) {
                newsInfoView.setVisibility(GONE);
            } else {
                newsInfoView.setVisibility(VISIBLE);
                // For a timeline card with 12 comments the line reads "example.com · 12评论"; with
                // zero comments only the host is shown.
                if (isTimelineCard && status.getCommentsCount() > 0) {
                    host = String.format(Locale.CHINA, "%s · %d评论", host, status.getCommentsCount());
                }
                newsInfoView.setText(host);
                newsInfoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getMinorSize(criterion));
            }
        } else {
            newsInfoView.setVisibility(GONE);
        }
    }

    // first entry of the comma-separated picture list
    private String getPic() {
        String pic = status.getPic();
        if (pic != null) {
            // "a.jpg,b.jpg" gives a.jpg. An empty string splits to one empty entry, which the
            // caller's isEmpty check rejects. "," splits to no entries and yields null.
            String[] pics = pic.split(",");
            if (pics.length != 0) {
                return pics[0];
            }
        }
        return null;
    }

    /**
     * Returns true only when the first quote card's target URL ends with .pdf or .PDF. matches()
     * needs the whole string to fit, so "a.pdf?x=1" and "a.Pdf" both return false.
     */
    private boolean isPdfStatus(Status status) {
        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            QuoteCards quoteCards = status.getQuoteCards().get(0);
            String url = quoteCards.getTargetUrl();
            if (url.matches("^.*?\\.(pdf|PDF)$")) {
                return true;
            }
        }

        return false;
    }

    private void loadImage(String url) {

        int defaultLoading;

        // Night mode picks the dark placeholder, and the same drawable is shown while loading, on
        // failure and for an empty URL.
        if (ThemeManager.getInstance().isNightMode()) {
            defaultLoading = R.drawable.default_logo_night;
        } else {
            defaultLoading = R.drawable.default_logo;
        }

        DisplayImageOptions displayImageOptions =
                ImageCacheUtil.newOptionsBuilder().showImageForEmptyUri(defaultLoading)
                        .showImageOnFail(defaultLoading)
                        .showImageOnLoading(defaultLoading)
                        .build();

        imageLoader.displayImage(url, newsImageView, displayImageOptions);
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Uses the same empty-title test as bindStatus to pick the text view that is visible. It
     * colors that view level 4 when the adapter reports the status as read and level 1 otherwise.
     */
    public void setPublicTimeline(WeakReference<PublicTimelineAdapter2> adapter) {
        if (status == null) {
            return;
        }
        TextView subTextView;
        if (TextUtils.isEmpty(status.getTitle())) {
            subTextView = newsContentView;
        } else {
            subTextView = newsTitleView;
        }
        if (adapter.get().isReaded(status.getStatusId(), false)) {
            subTextView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, (Activity) context));
        } else {
            subTextView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, (Activity) context));
        }
    }
}
