/*
 * Fills each row of a comment list with an avatar, name, remark, verified icons, time, rich text,
 * an optional picture, a like toggle and a quoted block. The quoted block shows what the comment
 * replies to. getView reuses a ButterKnife-bound ViewHolder stored as the row tag. It then calls
 * prepareShowObj to build the display text cached on the Comment, and binds the replied-to comment
 * or the parent status through bindCommentReply or bindStatusReply. The like toggle changes the
 * Comment in place and sends a like or unlike request. Row clicks open the image viewer, the reply
 * editor, the user profile or the status detail screen.
 */
package com.sollenex.android.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ImageActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommentReplyListAdapter extends BaseGroupAdapter<Comment> {
    /**
     * The activity is kept separately from the base context because the reply helper and
     * status-detail launches need a BaseActivity.
     */
    private BaseActivity activity;
    private int fontSizeLevel;

    public CommentReplyListAdapter(BaseActivity context) {
        super(context, R.layout.cmy_list_item_comment_reply);
        this.activity = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // This reads the stored font size level from the default shared preferences, and it is 1
        // when no level has been saved.
        fontSizeLevel = preferences.getInt(ResourceUtils.getString(R.string.key_font_size_level), 1);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        contentView = super.getView(position, contentView, parent);
        final Comment comment = (Comment) getItem(position);
        final ViewHolder holder;
        // A freshly inflated row has no tag, so its holder is bound once and stored as the tag;
        // recycled rows reuse that stored holder.
        if (contentView.getTag() == null) {
            holder = new ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        if (comment.getUser() != null) {
            User user = comment.getUser();
            // The name is shortened to fit the row's current width together with the creation
            // time.
            holder.commentUserName.setText(
                    StringWidthUtils.truncateScreenName(user, comment.getCreatedAt(), contentView.getWidth())
            );

            if (!TextUtils.isEmpty(user.getRemark())) {
                // A non-empty remark is shown in parentheses, so the remark "Li" appears as
                // "(Li)".
                holder.commentUserRemark.setText(String.format(Locale.CHINA, "(%s)", user.getRemark()));
                holder.commentUserRemark.setVisibility(View.VISIBLE);
            } else {
                holder.commentUserRemark.setVisibility(View.GONE);
            }
        }

        // This must run before getPreparedShowObj, because it rebuilds the cached time and text on
        // every bind.
        prepareShowObj(comment);
        Comment.PreparedShowObj preparedShowObj = comment.getPreparedShowObj();

        holder.commentCreatedAt.setText(preparedShowObj.createdAtFormated);

        // Null text, which prepareShowObj leaves when the comment has no text, counts as empty
        // here, so the text view is hidden.
        if (TextUtils.isEmpty(preparedShowObj.textFromHtml)) {
            holder.commentText.setVisibility(View.GONE);
        } else {
            holder.commentText.setVisibility(View.VISIBLE);
            holder.commentText.setText(preparedShowObj.textFromHtml);
        }

        if (TextUtils.isEmpty(ImageUrlUtil.getImageUrl(comment))) {
            holder.commentImage.setVisibility(View.GONE);
            holder.commentImageGif.setVisibility(View.GONE);
        } else {
            holder.commentImage.setVisibility(View.VISIBLE);

            // The GIF marker is an overlay on the same image, shown only when the URL is
            // recognised as a GIF.
            if (ImageUrlUtil.isGif(ImageUrlUtil.getImageUrl(comment))) {
                holder.commentImageGif.setVisibility(View.VISIBLE);
            } else {
                holder.commentImageGif.setVisibility(View.GONE);
            }

            displayPictures(holder.commentImage, ImageUrlUtil.getImageUrl(comment), comment.getPicSizes());
        }

        // The listener is set even while the image is hidden.
        holder.commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String picUrl = ImageUrlUtil.getImageUrl(comment);
                // The viewer gets the picture URL and a one-item list holding the thumbnail's
                // screen rectangle, so it can open from the thumbnail. Casting getContext() to
                // Activity assumes the adapter was built with an activity.
                Intent intent = new Intent(getContext(), ImageActivity.class);
                intent.putExtra("extra_current_url", picUrl);
                intent.putExtra("extra_should_move_to_origin", true);
                ArrayList<ImageViewPosition> positions = new ArrayList<>();
                positions.add(getImagePosition(ImageUrlUtil.getImageUrl(comment), holder.commentImage));
                intent.putExtra("extra_image_position", positions);
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

                EventTracker.track(new TrackEvent(1000, 44));
            }
        });

        holder.replyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who must log in get the login screen instead of the reply editor. This
                // happens only when the context is an Activity; otherwise the reply editor opens
                // anyway.
                if (UserSession.needsLogin() && getContext() instanceof Activity) {
                    UserSession.showLogin((Activity) getContext());
                } else {
                    CommentHelper.openCommentReply(comment, comment.getStatus(), activity);
                    EventTracker.track(new TrackEvent(1700, 5));
                }
            }
        });

        // The like view is drawn from the model before its listener is set, so a recycled row
        // shows this comment's state.
        updateLikeView(holder.likeView, comment);
        setLikeClickListener(holder.likeView, comment);

        // An empty URL makes ImageLoader show the empty-URI placeholder. This happens when there
        // is no user or the user's default image URL is empty, even though the URL loaded
        // otherwise is the 100-width one.
        String profileUrl = "";
        if (comment.getUser() != null && !TextUtils.isEmpty(comment.getUser().getProfileDefaultImageUrl())) {
            profileUrl = comment.getUser().getProfileImageWidth_100();
        }
        DisplayImageOptions displayOptions = ImageCacheUtil.newOptionsBuilder()
                .showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnFail(R.drawable.profile_blue_30)
                .showImageOnLoading(R.drawable.profile_blue_30)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(36.0F)))
                .build();
        ImageLoader.getInstance().displayImage(profileUrl, holder.commentUserProfile, displayOptions);
        holder.commentUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), UserProfileActivity.class);
                // The user is passed as it is, so a comment without a user opens the profile with
                // a null extra.
                intent.putExtra("extra_user", comment.getUser());
                getContext().startActivity(intent);
            }
        });


        if (comment.getUser() != null) {
            holder.commentVerifiedIcons.setVerifiedTypes(comment.getUser().getVerifiedFlags());
        }

        // A replied-to comment takes priority over the parent status. With neither, the quote
        // block is hidden so a recycled row does not show stale content.
        if (comment.getReplyComment() != null) {
            bindCommentReply(comment, holder);
        } else if (comment.getStatus() != null) {
            bindStatusReply(comment, holder);
        } else {
            holder.replyContainer.setVisibility(View.GONE);
        }

        return contentView;
    }

    /**
     * The toggle is optimistic: the view's selected state is flipped first and the new state
     * decides the request. For example, with a count of 3 and not liked, a tap sends likeComment,
     * sets the count to 4 and liked to true, redraws, and plays the icon animation. The HTTP
     * callbacks only show a toast and do not change the comment again.
     */
    private void setLikeClickListener(final View likeView, final Comment comment) {
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                boolean isLiking = v.isSelected();

                HttpCallback<RequestResult> cb = new HttpCallback<RequestResult>() {
                    @Override
                    public void onFailure(SNBFClientException e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        if (result.isSuccess()) {
                            //show nothing
                        } else {
                            ToastUtil.show(R.string.operation_failed);
                        }
                    }
                };

                // The local count and flag are changed right after the request is started, without
                // waiting for its result, so the row updates at once.
                if (isLiking) {
                    ApiSession.getHttpClient().likeComment(comment.getId(), cb);
                    comment.setLikeCount(comment.getLikeCount() + 1);
                    comment.setLiked(true);
                    ImageUrlUtil.preloadImages();
                } else {
                    ApiSession.getHttpClient().unlikeComment(comment.getId(), cb);
                    comment.setLikeCount(comment.getLikeCount() - 1);
                    comment.setLiked(false);
                }

                updateLikeView(v, comment);
                // The animation plays only when liking, not when unliking.
                if (isLiking) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.like_click_anim);
                    v.findViewById(R.id.like_icon).startAnimation(animation);
                }
            }
        });
    }

    /**
     * This draws the like control from the Comment alone, so it works for both the first bind and
     * after a tap.
     */
    private void updateLikeView(View likeView, Comment comment) {
        likeView.setSelected(comment.isLiked());

        // The two theme attributes are read in this order, so index 0 is the normal icon and index
        // 1 is the highlighted one. A missing attribute gives resource id 0.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(
                new int[]{R.attr.attr_comment_icon_like, R.attr.attr_comment_icon_like_highlight}
        );

        ImageView likeIcon = (ImageView) likeView.findViewById(R.id.like_icon);
        if (comment.isLiked()) {
            likeIcon.setImageResource(attributes.getResourceId(1, 0));
        } else {
            likeIcon.setImageResource(attributes.getResourceId(0, 0));
        }

        // The TypedArray must be recycled once both ids have been read.
        attributes.recycle();

        TextView tvLikeCount = (TextView) likeView.findViewById(R.id.like_count);
        if (comment.getLikeCount() > 0) {
            tvLikeCount.setVisibility(View.VISIBLE);
            tvLikeCount.setText(String.valueOf(comment.getLikeCount()));
        } else {
            // INVISIBLE rather than GONE keeps the count's space, so the icon does not shift when
            // the count goes between 0 and 1.
            tvLikeCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This quotes the parent status: the author's name in the receive format followed by its
     * description, or a fixed label when the description is empty. The status user must not be
     * null. Tapping the block opens the status detail with the whole status and the source tag
     * "cmtl".
     */
    private void bindStatusReply(Comment comment, ViewHolder holder) {
        final Status status = comment.getStatus();
        holder.replyContainer.setVisibility(View.VISIBLE);
        holder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "cmtl");
                activity.startActivity(intent);
            }
        });

        String userName = String.format(getContext().getString(R.string.reply_user_name_receive), status.getUser().getScreenName());
        String content = status.getDescription();
        String replyContent = (TextUtils.isEmpty(status.getDescription())) ? "分享图片" : content;
        holder.replyContent.setText(SNBHtmlUtil.fromHtml(userName + replyContent, getContext(), true));

        // The thumbnail URL is picked from the status thumbnail and its picture sizes. When there
        // is no thumbnail, the image is hidden.
        String replyImageUrl = status.getThumbnailPic();
        if (TextUtils.isEmpty(replyImageUrl)) {
            holder.replyImage.setVisibility(View.GONE);
        } else {
            holder.replyImage.setVisibility(View.VISIBLE);
            String imageUrl = ImageUrlUtil.getThumbnailUrl(replyImageUrl, status.getPicSizes());
            holder.replyImage.setVisibility(View.VISIBLE);
            displayReplyImage(imageUrl, holder.replyImage);
        }
    }

    /**
     * This quotes the replied-to comment. Tapping it opens the status detail by status id with the
     * reply's id, so comment.getStatus() must be non-null when the block is clicked.
     */
    private void bindCommentReply(final Comment comment, ViewHolder holder) {
        holder.replyContainer.setVisibility(View.VISIBLE);
        final Comment reply = comment.getReplyComment();

        holder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, StatusDetailActivity.class);
                intent.putExtra("status_id", comment.getStatus().getStatusId());
                intent.putExtra("extra_comment_id", reply.getId());
                intent.putExtra("extra_source", "cmtl");
                activity.startActivity(intent);
            }
        });

        //bind view
        String userName = getContext().getString(R.string.reply_user_name_receive);
        // The name prefix is used only when a reply screen name exists; otherwise the quote shows
        // the reply text alone.
        if (!TextUtils.isEmpty(comment.getReplyScreenName())) {
            userName = String.format(userName, comment.getReplyScreenName());
        } else {
            userName = "";
        }
        holder.replyContent.setText(SNBHtmlUtil.fromHtml(userName + reply.getText(), getContext(), true));

        if (TextUtils.isEmpty(ImageUrlUtil.getImageUrl(reply))) {
            holder.replyImage.setVisibility(View.GONE);
        } else {
            holder.replyImage.setVisibility(View.VISIBLE);
            displayReplyImage(ImageUrlUtil.getImageUrl(reply), holder.replyImage);
        }
    }

    /**
     * The placeholder follows the night-mode setting and is used for loading, empty and failed
     * images alike.
     */
    private void displayReplyImage(String url, ImageView imageView) {
        int defResId = ThemeManager.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;
        DisplayImageOptions displayOptions = ImageCacheUtil.newOptionsBuilder()
                .showImageForEmptyUri(defResId)
                .showImageOnFail(defResId)
                .showImageOnLoading(defResId)
                .build();

        ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
    }

    /**
     * This returns the view's position on screen and its current size, for the viewer's transition
     * from the thumbnail.
     */
    private ImageViewPosition getImagePosition(String imageUrl, View imageView) {
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        return new ImageViewPosition(imageUrl, location[0], location[1], imageView.getWidth(), imageView.getHeight());
    }

    static class ViewHolder {
        @BindView(R.id.comment_user_profile) ImageView commentUserProfile;
        @BindView(R.id.comment_user_name) TextView commentUserName;
        @BindView(R.id.comment_user_remark) TextView commentUserRemark;
        @BindView(R.id.comment_verified_icons) UserVerifiedIconsView commentVerifiedIcons;
        @BindView(R.id.comment_created_at) TextView commentCreatedAt;
        @BindView(R.id.reply_comment) ImageView replyComment;
        @BindView(R.id.comment_text) SnowBallTextView commentText;
        @BindView(R.id.comment_image) ImageView commentImage;
        @BindView(R.id.comment_image_gif) ImageView commentImageGif;
        @BindView(R.id.reply_container) View replyContainer;
        @BindView(R.id.reply_content) SnowBallTextView replyContent;
        @BindView(R.id.reply_image) ImageView replyImage;
        @BindView(R.id.like_view) View likeView;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * This builds the per-comment display cache read by getView. If the comment text is null,
     * textFromHtml is left unset.
     */
    private void prepareShowObj(Comment comment) {
        Comment.PreparedShowObj showObj = new Comment.PreparedShowObj();

        showObj.createdAtFormated = DateUtil.formatDate(comment.getCreatedAt());

        if (comment.getText() != null) {
            String originCommentText = comment.getText();

            String replyToText = "";
            // The prefix is added only when there is a reply screen name. An answer that is not
            // refused uses the mention format instead of the plain reply format.
            if (!TextUtils.isEmpty(comment.getReplyScreenName())) {
                String replyToPrefixFormat = getContext().getString(R.string.reply_to_html);

                if (comment.isAnswer() && !comment.isRefused()) {
                    replyToPrefixFormat = getContext().getString(R.string.mention_reply_to_html);
                }

                replyToText = String.format(replyToPrefixFormat, comment.getReplyScreenName());
            }
            // For example, screen name "Ann", text "hi", an answer that is not refused, and a
            // stored answer postfix "paid" give the mention prefix for Ann, then "hi", then "<font
            // color="#aaaaaa">paid</font>".
            String finalCommentText = replyToText + originCommentText;

            if (comment.isRefused() || comment.isAnswer()) {
                String postfix = PreferenceHelper.getString("pay_mention_answer_postfix", "", getContext());
                // The refused postfix replaces the answer postfix, so a comment that is both
                // refused and an answer gets the refused one.
                if (comment.isRefused()) {
                    postfix = PreferenceHelper.getString("pay_mention_refuse_postfix", "", getContext());
                }
                // An empty postfix is appended as-is, adding nothing. Only a non-empty postfix is
                // wrapped in the grey font tag.
                if (!NumberFormatter.isNullOrEmpty(postfix)) {
                    postfix = String.format(Locale.CHINA, "<font color=\"#aaaaaa\">%s</font>", postfix);
                }
                finalCommentText += postfix;
            }
            showObj.textFromHtml = SNBHtmlUtil.fromHtml(finalCommentText, getContext(), true);
        }

        String replyText = null;
        // The quoted source text comes from the replied-to comment if there is one, otherwise from
        // the status description; with neither, null is passed to fromHtml.
        if (comment.getReplyComment() != null) {
            replyText = comment.getReplyComment().getText();
        } else if (comment.getStatus() != null) {
            replyText = comment.getStatus().getDescription();
        }
        showObj.replyCommentTextFromHtml = SNBHtmlUtil.fromHtml(replyText, getContext(), true);

        comment.setPreparedShowObj(showObj);
    }

    /**
     * Two fallbacks are passed on: the options always use the day placeholder, while dftResId
     * switches to the night placeholder in night mode. How loadPictures uses each depends on
     * ImageUrlUtil.
     */
    private void displayPictures(ImageView imageView, final String picUrl, List<PicSize> picSizes) {
        DisplayImageOptions options = ImageCacheUtil.newOptionsBuilder()
                .showImageForEmptyUri(R.drawable.default_logo)
                .showImageOnFail(R.drawable.default_logo)
                .showImageOnLoading(R.drawable.default_logo)
                .build();
        int dftResId = ThemeManager.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;

        ImageUrlUtil.loadPictures(imageView, picUrl, picSizes, dftResId, options);
    }
}
