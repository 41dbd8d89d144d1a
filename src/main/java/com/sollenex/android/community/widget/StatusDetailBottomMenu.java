/*
 * The bottom action bar of a status detail screen: a write-comment hint, plus comment, retweet and
 * like buttons with counts. The constructor inflates the layout and binds the annotated fields
 * through ButterKnife. bindStatus fills in hint, counts and like icon, and attaches the click
 * listener only if setOnBottomMenuClickEvent was called beforehand. refreshCommentHint and
 * bindStatus read the same theme attribute array by index. switchContentGroup swaps the comment
 * group and the content group with a slide animation.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class StatusDetailBottomMenu extends FrameLayout {

    private View.OnClickListener bottomMenuClickListener;

    private WeakMessageHandler msgDispatcher;

    @BindView(R.id.bottom_menu_write_comment)
    RelativeLayout writeCommentView;

    @BindView(R.id.bottom_menu_comment_hint)
    TextView commentHintView;

    @BindView(R.id.bottom_menu_comment_container)
    FrameLayout commentContainer;

    @BindView(R.id.bottom_menu_comment_group)
    FrameLayout commentGroup;

    @BindView(R.id.bottom_menu_comment_count)
    TextView commentCountView;

    @BindView(R.id.bottom_menu_content_group)
    FrameLayout contentGroup;

    @BindView(R.id.bottom_menu_retweet_status)
    FrameLayout reTweetView;

    @BindView(R.id.bottom_menu_retweet_count)
    TextView reTweetCountView;

    @BindView(R.id.bottom_menu_like_status)
    FrameLayout likeView;

    @BindView(R.id.bottom_menu_like_count)
    TextView likeCountView;

    @BindView(R.id.bottom_menu_like_icon)
    ImageView likeIcon;

    public StatusDetailBottomMenu(@NonNull Context context) {
        this(context, null, 0);
    }

    public StatusDetailBottomMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusDetailBottomMenu(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its layout params are given here to fill
        // this frame. ButterKnife.bind must run after addView, or the views cannot be found.
        addView(inflater.inflate(R.layout.status_detail_bottom_menu, null), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

	public void setHintText(String hint) {
		// Removes the icon that refreshCommentHint sets, and strips literal "<br />" markers from
		// the hint.
		commentHintView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		commentHintView.setText(hint.replaceAll("<br />", ""));
	}

    public void refreshCommentHint(Status status) {
        if (status == null) return;
        commentHintView.setCompoundDrawablePadding(5);
        commentHintView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtils.getThemeDrawable(R.attr.attr_icon_write_comment,
            getContext().getTheme()), null, null, null);
        // Index order matters: 0 is the secondary text color, 1 the liked icon and 2 the unliked
        // icon. bindStatus uses the same order.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[]{
            R.attr.attr_text_level2_color,
            R.attr.attr_icon_toolbar_liked,
            R.attr.attr_icon_toolbar_like});

        // If the status is an unanswered question and the current user is the one asked to answer,
        // the hint becomes a highlighted reply prompt and retweet is hidden. Otherwise the hint
        // asks for an answer when the status carries an offer, and for a comment when it does not.
        if ("UNANSWERED".equals(ImageUrlUtil.getAnswerState(status)) && ImageUrlUtil.getAnswerUserId(status) == UserSession.getInstance().getCurrentUserId()) {
            commentHintView.setTextColor(ResourceUtils.getColor(R.color.gld));
            commentHintView.setText(R.string.reply_answer);
            reTweetView.setVisibility(GONE);
        } else {
            // This branch makes retweet visible again, so a refresh can undo hideRetweet.
            commentHintView.setTextColor(ResourceUtils.getColor(ta.getResourceId(0, 0)));
            reTweetView.setVisibility(VISIBLE);
            commentHintView.setText(status.getOffer() == null ? R.string.write_comment : R.string.write_answer);
        }
        // The TypedArray must be recycled once read.
        ta.recycle();

    }

    public void bindStatus(Status status) {
        if (status == null) return;
        refreshCommentHint(status);

        setCountText(commentCountView, status.getCommentsCount());
        setCountText(reTweetCountView, status.getRetweetsCount());
        setCountText(likeCountView, status.getLikeCount());

        TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[]{
            R.attr.attr_text_level2_color,
            R.attr.attr_icon_toolbar_liked,
            R.attr.attr_icon_toolbar_like});

        if (status.isLiked()) {
            // The liked and unliked icons come from theme indices 1 and 2.
            likeIcon.setImageResource(ta.getResourceId(1, 2));
        } else {
            likeIcon.setImageResource(ta.getResourceId(2, 2));
        }
        ta.recycle();

        /**
         * bind click event
         */
        if (bottomMenuClickListener != null) {
            // One listener serves all four views, so it must tell them apart by the view it
            // receives. Setting the listener after bindStatus has no effect until bindStatus runs
            // again.
            writeCommentView.setOnClickListener(bottomMenuClickListener);
            likeView.setOnClickListener(bottomMenuClickListener);
            reTweetView.setOnClickListener(bottomMenuClickListener);
            commentContainer.setOnClickListener(bottomMenuClickListener);
        }
    }

    private void setCountText(TextView textView, int count) {
        // Zero or negative counts hide the view. Integer division truncates, so shown values round
        // down: 999 shows "999", 1234 shows "1.2k", 12345 shows "1.2w" and 123456 shows "12w" (w
        // meaning ten thousand). Locale.CHINA keeps '.' as the decimal point.
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            String text = String.valueOf(count);
            if (count >= 100000) { //10w or more
                text = String.format(Locale.CHINA, "%dw", (int) Math.floor(count / 10000));
            } else if (count >= 10000) { //1w or more
                text = String.format(Locale.CHINA, "%.1fw", Math.floor(count / 1000) / 10.0d);
            } else if (count >= 1000) { //one thousand or more
                text = String.format(Locale.CHINA, "%.1fk", Math.floor(count / 100) / 10.0d);
            }
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void switchContentGroup(boolean isShowContentGroup) {
        // Only one group is visible at a time. The group being shown slides in with its own
        // animation.
        if (isShowContentGroup) {
            commentGroup.setVisibility(GONE);
            contentGroup.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_menu_icon_push_bottom_in);
            contentGroup.startAnimation(animation);
        } else {
            commentGroup.setVisibility(VISIBLE);
            contentGroup.setVisibility(GONE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_menu_icon_push_top_in);
            commentGroup.startAnimation(animation);
        }
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    public void setOnBottomMenuClickEvent(View.OnClickListener clickListener) {
        bottomMenuClickListener = clickListener;
    }

    public void hideRetweet() {
        // A later refreshCommentHint or bindStatus can make retweet visible again.
        reTweetView.setVisibility(View.GONE);
    }

}
