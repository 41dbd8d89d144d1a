/*
 * Fills the title and body text views of a feed item from a status, putting an offer amount in
 * front when the status carries one. bindStatus chooses the texts from the status's prepared HTML
 * object, sets visibility, line limits and font size, and stores the status id. bindPublicTimeline
 * then restyles the same views and uses that stored id to ask the page adapter whether the item
 * was read, so it must run after bindStatus.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapter2;

import java.lang.ref.WeakReference;

/**
 * 内容流页面内容 View
 */

public class StatusCardContent extends FrameLayout {

    @BindView(R.id.statusTitle)
    TextView statusTitle;

    @BindView(R.id.statusText)
    SnowBallTextView statusText;
    private WeakMessageHandler msgDispatcher;
    private Context context;
    /**
     * Written by bindStatus and read by bindPublicTimeline for the read-state check.
     */
    private long statusId;

    public StatusCardContent(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardContent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardContent(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;
        View rootView = inflater.inflate(R.layout.cmy_list_item_status_content, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);

    }

    /**
     * 填充内容流样式
     * @param status 数据 model
     * @param fontSizeLevel 字体大小
     */
    public void bindStatus(Status status, int fontSizeLevel) {
        Offer offer = status.getOffer();
        statusId = status.getStatusId();

        // The title shows only when the prepared object exists and has a non-empty title. An offer
        // puts its amount in front of that title, and mark 5 then overwrites whichever text was
        // chosen with a separate formatSpanned result.
        if (status.getPreparedShowObj() != null && !TextUtils.isEmpty(status.getPreparedShowObj().titleFromHtml)) {

            if (offer != null) {
                statusTitle.setText(NumberFormatter.formatSpanned(offer.getAmount(), status.getPreparedShowObj().titleFromHtml, false));
            } else {
                statusTitle.setText(status.getPreparedShowObj().titleFromHtml);
            }
            if (status.getMark() == 5) {
                statusTitle.setText(NumberFormatter.formatSpanned("", status.getPreparedShowObj().titleFromHtml, false));
            }

            statusTitle.setVisibility(VISIBLE);
        } else {
            statusTitle.setVisibility(GONE);
        }
        // The body is made visible first so that a view recycled from a hidden state is reset. The
        // branches below hide it again only when there is no text to show.
        statusText.setVisibility(VISIBLE);
        // When an offer has no title to carry its amount, the amount goes in front of the body
        // instead: an offer plus an empty title gives the prefix followed by textFromHtml, even
        // when that body is empty.
        if (offer != null && status.getPreparedShowObj() != null && TextUtils.isEmpty(status.getPreparedShowObj().titleFromHtml)) {

            CharSequence offerPrefix = NumberFormatter.formatSpanned(offer.getAmount(), null, true);
            statusText.setText(TextUtils.concat(offerPrefix, status.getPreparedShowObj().textFromHtml));
        } else if (status.getPreparedShowObj() != null && !TextUtils.isEmpty(status.getPreparedShowObj().textFromHtml)) {
            statusText.setText(status.getPreparedShowObj().textFromHtml);
            statusText.setVisibility(VISIBLE);
        } else {
            statusText.setVisibility(GONE);
        }

        // With neither a topic title nor a title, the body is shown in full; otherwise it is cut
        // to three lines and ends with an ellipsis.
        if((TextUtils.isEmpty(status.getTopicTitle()) && TextUtils.isEmpty(status.getTitle()))){
            statusText.setMaxLines(Integer.MAX_VALUE);
            statusText.setEllipsize(null);
        }else{
            statusText.setMaxLines(3);
            statusText.setEllipsize(TextUtils.TruncateAt.END);
        }

        statusTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getBodySize(fontSizeLevel));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontHelper.getBodySize(fontSizeLevel));
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * 填充看见页 model
     */
    public void bindPublicTimeline(WeakReference<PublicTimelineAdapter2> pageAdapter, PublicTimelineStatus status, int fontSizeLevel) {
        // These line limits replace the ones set by bindStatus: at most two lines for the title
        // and three for the body, both ellipsized at the end.
        statusTitle.setMaxLines(2);
        statusTitle.setEllipsize(TextUtils.TruncateAt.END);
        statusText.setMaxLines(3);
        statusText.setEllipsize(TextUtils.TruncateAt.END);
        //已读置灰
        if (pageAdapter.get().isReaded(statusId, false)) {
            statusTitle.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, (Activity) context));
            statusText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level4_color, (Activity) context));
            setOfferText(status.getOffer(), status.getTopicTitle(), status.getTopicDesc(), fontSizeLevel);
        } else {
            statusTitle.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, (Activity) context));
            statusText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, (Activity) context));
        }
    }

    /**
     * 看见页 TextView 赋值
     */
    private void setOfferText(Offer offer, String topicTitle, String topicDesc, int fontSizeLevel) {
        // Without an offer, the title is replaced only when topicTitle is non-empty, so an empty
        // topic title keeps the earlier title text. The body always takes topicDesc.
        if (offer == null) {//没有悬赏
            if (!TextUtils.isEmpty(topicTitle)) {
                statusTitle.setText(SNBHtmlUtil.toSpannedWithSize(topicTitle, context, true, FontHelper.getHeroSize(fontSizeLevel)));
            }
            statusText.setText(SNBHtmlUtil.toSpannedWithSize(topicDesc, context, true, FontHelper.getHeroSize(fontSizeLevel)));
            return;
        }

        final CharSequence offerPrefix;
        // With an offer, the amount goes on the title when there is one and the body is left
        // unchanged; otherwise the amount is put in front of the description in the body.
        if (!TextUtils.isEmpty(topicTitle)) {//有标题
            Spanned title = SNBHtmlUtil.toSpannedWithSize(topicTitle, context, true, FontHelper.getHeroSize(fontSizeLevel));
            statusTitle.setText(NumberFormatter.formatSpanned(offer.getAmount(), title, false));
        } else {//无标题
            offerPrefix = NumberFormatter.formatSpanned(offer.getAmount(), null, true);

            Spanned sp = SNBHtmlUtil.toSpannedWithSize(topicDesc, context, true, FontHelper.getHeroSize(fontSizeLevel));
            statusText.setText(TextUtils.concat(offerPrefix, sp));
        }
    }
}
