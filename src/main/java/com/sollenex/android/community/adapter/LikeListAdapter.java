/*
 * Renders received likes as rows with an avatar, a message, a snippet of the liked post and a
 * time. getItemViewType classifies each LikeReceive as a post like (type STATUS, 0) or as a
 * comment like (anything else, 1). getView inflates the same layout for both, keeps the child
 * views in a ViewHolder stored as the view tag, and fills in the message according to the type.
 * The avatar is loaded through ImageLoader with options built in the one-argument constructor, and
 * tapping it opens the liker's profile.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.LikeReceive;

public class LikeListAdapter extends BaseGroupAdapter<LikeReceive> {

    private static final String TAG = "LikeListAdapter";
    /**
     * Assigned only by the one-argument constructor; the two-argument constructor leaves it null.
     */
    private DisplayImageOptions imageOptions;

    public LikeListAdapter(Context context) {
        this(context, R.layout.list_item_appreciation);
        // Shows the blue profile placeholder while loading, on failure and for empty URLs, and
        // rounds the corners with a 48 dp radius.
        imageOptions = ImageCacheUtil.getDisplayOptionsBuilder()
                .showImageOnFail(R.drawable.profile_blue_48)
                .showImageForEmptyUri(R.drawable.profile_blue_48)
                .showImageOnLoading(R.drawable.profile_blue_48)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48.0F))).build();
    }

    public LikeListAdapter(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public int getItemViewType(int position) {

        // Only the exact string STATUS maps to type 0; null or any other value falls to 1.
        String type = getItems().get(position).getType();
        if ("STATUS".equals(type)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        int type = getItemViewType(position);
        ViewHolder viewHolder = null;

        // Both types inflate list_item_appreciation whatever layout was given to the constructor;
        // the holder is attached as the tag at the end of getView.
        if (view == null) {
            if (type == 1 || type == 0) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.list_item_appreciation, parent, false);
                viewHolder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolder.comment = view.findViewById(R.id.tv_comment);

                viewHolder.status = view.findViewById(R.id.tv_status);
                viewHolder.time = view.findViewById(R.id.tv_time);

            }
        } else {
            // ListView recycles views only within the same type, and because both types share one
            // layout, the tagged holder fits either.
            if (type == 1 || type == 0) {
                viewHolder = (ViewHolder) view.getTag();
            }
        }

        final LikeReceive appreciationPraise = (LikeReceive) getItem(position);
        if (type == 1) {
            viewHolder.status.setMaxLines(1);
            // When the comment is missing or truncated, its description is wrapped in gray font.
            // Names and text are parsed by Html.fromHtml, so any markup in them is rendered.
            if (appreciationPraise.getComment() == null || appreciationPraise.getComment().isTruncated()) {
                viewHolder.comment
                        .setText(Html.fromHtml("<strong>" + (appreciationPraise.getUser() != null ? appreciationPraise.getUser().getScreenName() : "") + "</strong> 赞了你的评论："
                                + "<font color='#AAAAAA'>" + (appreciationPraise.getComment() != null ? appreciationPraise.getComment().getDescription() : "") + "</font>"));
            } else {
                viewHolder.comment
                        .setText(Html.fromHtml("<strong>" + (appreciationPraise.getUser() != null ? appreciationPraise.getUser().getScreenName() : "") + "</strong> 赞了你的评论："
                                + (appreciationPraise.getComment().getDescription())));
            }
        } else if (type == 0) {
            viewHolder.comment
                    .setText(Html.fromHtml("<strong>" + (appreciationPraise.getUser() != null ? appreciationPraise.getUser().getScreenName() : "") + "</strong> 赞了你的帖子"));
        }

        // Status line: empty when there is no status; the title, or else the description, when the
        // status has no user; otherwise the same text prefixed with @screen name unless the status
        // is truncated.
        if (appreciationPraise.getStatus() == null) {
            viewHolder.status.setText("");
        } else if (appreciationPraise.getStatus().getUser() == null) {
            viewHolder.status.setText(Html.fromHtml(TextUtils.isEmpty(appreciationPraise.getStatus().getTitle()) ? appreciationPraise.getStatus().getDescription() : appreciationPraise
                    .getStatus().getTitle()));
        } else {
            viewHolder.status.setText(Html.fromHtml((appreciationPraise.getStatus().isTruncated() ? "" : "@" + appreciationPraise.getStatus().getUser().getScreenName() + "： ")
                    + (TextUtils.isEmpty(appreciationPraise.getStatus().getTitle()) ? appreciationPraise.getStatus().getDescription() : appreciationPraise
                    .getStatus().getTitle())));
        }

        ImageLoader.getInstance().displayImage(
                appreciationPraise.getUser() != null ? appreciationPraise.getUser().getProfileImageWidth_100() : null,
                viewHolder.avatar, imageOptions, new ImageCacheUtil.ImageLoadListener());
        // Clearing the listener when there is no user keeps a recycled row from reopening an
        // earlier user's profile.
        if (appreciationPraise.getUser() != null) {
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(),
                            UserProfileActivity.class);
                    intent.putExtra("extra_user", appreciationPraise.getUser());
                    getContext().startActivity(intent);
                }
            });
        } else {
            viewHolder.avatar.setOnClickListener(null);
        }
        // Missing or truncated status text is centered; otherwise it starts at the leading edge.
        if (appreciationPraise.getStatus() == null || appreciationPraise.getStatus().isTruncated()) {
            viewHolder.status.setGravity(Gravity.CENTER);
        } else {
            viewHolder.status.setGravity(Gravity.START);
        }
        viewHolder.time.setText(DateUtil.formatDate(appreciationPraise.getCreatedAt(),
                getContext()));
        // Setting the tag on every call attaches the holder on first inflation, when it was not
        // yet set.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values that getItemViewType returns, 0 and 1.
        return 2;
    }

    private static class ViewHolder {

        ImageView avatar;
        TextView comment;
        TextView status;
        TextView time;
    }
}
