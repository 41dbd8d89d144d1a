/*
 * Footer of a status card: it shows repost, comment and like counts, or a single pay-answer
 * button, and turns taps into messages for the owning screen. bindStatus stores the status that
 * every listener reads and chooses between the two layouts. The like listener changes that status
 * in place, sends a like or unlike request through toggleLike, redraws with updateLikeView and
 * posts messages. All four listeners send through the handler given to setMsgDispatcher.
 * setPublicTimeline adds a second handler for like taps and hides the bottom bar.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;

public class StatusCardFoot extends FrameLayout {

    /**
     * Receives codes 103, 104, 105 and 109, each with the current status as obj.
     */
    private WeakMessageHandler msgDispatcher;

    /**
     * Set only through setPublicTimeline; while it is null, like taps skip the extra code 106
     * message.
     */
    private WeakMessageHandler publicMsgDispatcher;

    @BindView(R.id.retweet_count_view)
    View retweetCountView;

    @BindView(R.id.comment_count_view)
    View commentCountView;

    @BindView(R.id.reward_count_view)
    View statusLikeView;

    @BindView(R.id.retweet_count)
    TextView retweetCountTv;

    @BindView(R.id.comment_count)
    TextView commentCountTv;

    @BindView(R.id.reward_snowcoin)
    TextView likeCountTv;

    @BindView(R.id.iv_like)
    ImageView likeStatus;

    @BindView(R.id.normal_answer_layout)
    LinearLayout normalAnswerLayout;

    @BindView(R.id.pay_answer_layout)
    LinearLayout payAnswerLayout;

    @BindView(R.id.status_bottom)
    RelativeLayout statusBottom;

    /**
     * The status last passed to bindStatus. The listeners read it at tap time, so a rebind changes
     * what later taps act on.
     */
    private Status status;

    public StatusCardFoot(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardFoot(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardFoot(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        // Inflated with no parent, so explicit MATCH_PARENT params are supplied. Binding follows
        // addView because ButterKnife searches this view's children.
        View itemView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_footer, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(itemView, params);
        ButterKnife.bind(this);
    }

    public void bindStatus(Status status){
        this.status = status;
        // The pay-answer button replaces the counters only when the answer state is "UNANSWERED"
        // and the answer user id equals the signed-in user's id. Every other case shows the normal
        // counters.
        if ("UNANSWERED".equals(ImageUrlUtil.getAnswerState(status)) && ImageUrlUtil.getAnswerUserId(status) == UserSession.getInstance().getUserId()) {
            normalAnswerLayout.setVisibility(GONE);
            payAnswerLayout.setVisibility(VISIBLE);
            payAnswerLayout.setOnClickListener(payAnswerClickListener);
        } else {
            normalAnswerLayout.setVisibility(VISIBLE);
            payAnswerLayout.setVisibility(GONE);
            int commentCount = status.getCommentsCount();
            int shareCount = status.getRetweetsCount();


            // If the status has an offer, the empty comment counter shows the answer label instead
            // of the comment label.
            CharSequence commentTvText = ResourceUtils.getText(R.string.comment);
            if (status.getOffer() != null) {
                commentTvText = ResourceUtils.getText(R.string.answer);
            }

            // A zero count shows label text instead of a number. For example, 0 comments shows the
            // comment or answer label, while 12 is passed to NumberFormatter.formatCompactRounded.
            commentCountTv.setText(commentCount == 0 ? commentTvText : NumberFormatter.formatCompactRounded(commentCount));
            retweetCountTv.setText(shareCount == 0 ? ResourceUtils.getText(R.string.repost) : NumberFormatter.formatCompactRounded(shareCount));

            retweetCountView.setOnClickListener(retweetClickListener);
            commentCountView.setOnClickListener(commentClickListener);
            updateLikeView();

            // Private statuses hide the repost entry. The else branch makes it visible again
            // because this view may have shown a private status before.
            if (status.isPrivate()) {
                retweetCountView.setVisibility(View.GONE);
            } else {
                retweetCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws the like count and icon from status and reattaches the like listener. It runs from
     * bindStatus and after every like tap.
     */
    private void updateLikeView() {
        likeCountTv.setText(status.getLikeCount() == 0 ? ResourceUtils.getText(R.string.status_like) : NumberFormatter.formatCompactRounded(status.getLikeCount()));
        // update like attr
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_timeline_icon_like,
        });
        // The liked icon is a fixed drawable. The unliked icon comes from the theme attribute, so
        // it follows the current theme, with 0 as the fallback resource id when the attribute is
        // unset.
        if (status.isLiked()) {
            likeStatus.setImageResource(R.drawable.timeline_icon_like_highlight);
        } else {
            likeStatus.setImageResource(a.getResourceId(0, 0));
        }
        // The TypedArray is recycled once it has been read, as the platform requires for obtained
        // attribute arrays.
        a.recycle();
        statusLikeView.setOnClickListener(likeClickListener);
    }

    private OnClickListener retweetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            msg.what = 103;
            msg.obj = status;
            msgDispatcher.sendMessage(msg);
        }
    };

    private OnClickListener commentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            msg.what = 104;
            msg.obj = status;
            msgDispatcher.sendMessage(msg);
        }
    };

    private OnClickListener likeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Truncated statuses cannot be liked. A toast explains why, and no state changes and
            // no messages are sent.
            if (status.isTruncated()) {
                Toast.makeText(getContext(), R.string.cant_like_deleted_article, Toast.LENGTH_SHORT).show();
                return;
            }

            // toggleLike runs before the flag flips, so it reads the old state: a liked status
            // sends an unlike request, and an unliked one sends a like request.
            toggleLike();
            status.setLiked(!status.isLiked());
            status.setShowLikeAnim(!status.isShowLikeAnim());
            int likeCount = status.getLikeCount();
            // The count follows the new state. For example, 5 on an unliked status becomes 6 once
            // liked, and unliking at 0 stays at 0.
            if (status.isLiked()) {
                likeCount++;
            } else if (likeCount > 0) {
                likeCount--;
            }
            status.setLikeCount(likeCount);
            updateLikeView();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.like_click_anim);
            likeStatus.startAnimation(animation);
            // The status is changed locally before the server answers. Code 105 goes to the main
            // handler and, on a public timeline, code 106 goes to the second handler, each with
            // the changed status.
            Message msg = new Message();
            msg.what = 105;
            msg.obj = status;
            msgDispatcher.sendMessage(msg);
            if (publicMsgDispatcher != null) {
                msg = new Message();
                msg.what = 106;
                msg.obj = status;
                publicMsgDispatcher.sendMessage(msg);
            }
        }
    };

    private OnClickListener payAnswerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            msg.what = 109;
            msg.obj = status;
            msgDispatcher.sendMessage(msg);
        }
    };

    /**
     * Picks the request from the current liked flag, so it must run before that flag is flipped.
     * Both callbacks ignore success and only show an error on failure, which leaves the local
     * change in place.
     */
    private void toggleLike() {
        if (status.isLiked()) {
            ApiSession.getHttpClient().unlikeStatus(
                    status.getStatusId(), new HttpCallback<JsonObject>() {
                        @Override
                        public void onFailure(SNBFClientException exception) {
                            ToastUtil.showError(exception,true);
                        }

                        @Override
                        public void onSuccess(JsonObject object) {

                        }
                    });
        } else {
            // 赞
            ImageUrlUtil.recordLike();
            ApiSession.getHttpClient().likeStatus(
                    status.getStatusId(), new HttpCallback<JsonObject>() {
                        @Override
                        public void onFailure(SNBFClientException exception) {
                            ToastUtil.showError(exception,true);
                        }

                        @Override
                        public void onSuccess(JsonObject object) {

                        }
                    });
        }
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Sets the extra handler for like messages and hides the bottom bar.
     */
    public void setPublicTimeline(WeakMessageHandler publicMsgDispatcher) {
        this.publicMsgDispatcher = publicMsgDispatcher;
        statusBottom.setVisibility(View.GONE);
    }
}
