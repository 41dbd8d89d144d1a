/*
 * Binds Comment items to rows of one list layout, in one of two display modes fixed at
 * construction. Each row shows the author name, the formatted time, HTML-rendered text with an
 * optional reply-to prefix, and a like count. Only in the posted-by-me mode does it also show the
 * text of the commented status. Tapping the name first notifies the optional action listener and
 * then opens the author's profile.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.CommentActionListener;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

/**
 * Comments of one status, or (TYPE_POSTED_BY_ME) the comments a user wrote, each with the status
 * it belongs to.
 */
public class CommentAdapter extends BaseGroupAdapter<Comment> {

    /**
     * Default mode used by the one-argument constructor; in this mode the commented status line
     * stays hidden.
     */
    public static final int TYPE_STATUS = 0;
    /**
     * Mode that also shows the text of the status each comment belongs to, when the comment
     * carries one.
     */
    public static final int TYPE_POSTED_BY_ME = 1001;

    private int type;
    private Status status;
    private CommentActionListener listener;

    public CommentAdapter(Context context) {
        this(context, TYPE_STATUS);
    }

    public CommentAdapter(Context context, int type) {
        super(context, R.layout.cmy_list_item_comment);
        this.type = type;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setCommentActionListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public CommentActionListener getListener() {
        return listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter supplies an inflated or recycled row, so every view below must be set
        // on each call, including its visibility.
        convertView = super.getView(position, convertView, parent);
        convertView.setTag(Boolean.TRUE);
        final Comment comment = (Comment) getItem(position);
        TextView userName = (TextView) convertView.findViewById(R.id.comment_user_name);
        TextView createdAt = (TextView) convertView.findViewById(R.id.comment_created_at);
        TextView text = (TextView) convertView.findViewById(R.id.comment_text);
        TextView likeCount = (TextView) convertView.findViewById(R.id.comment_like_count);
        TextView statusText = (TextView) convertView.findViewById(R.id.comment_status_text);

        userName.setText(comment.getUser() != null ? comment.getUser().getScreenName() : "");
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment without a user shows an empty name, and tapping that name does
                // nothing.
                if (comment.getUser() == null) {
                    return;
                }
                // The listener is optional; the profile still opens when none is set.
                if (listener != null) {
                    listener.onUserClicked(comment.getUser().getUserId());
                }
                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra("extra_user", comment.getUser());
                getContext().startActivity(intent);
            }
        });
        createdAt.setText(comment.getCreatedAt() != null ? DateUtil.formatTime(comment.getCreatedAt()) : "");

        String html = comment.getText() == null ? "" : comment.getText();
        // The reply-to prefix is formatted from a string resource and joined to the text before
        // parsing, so the name is rendered as part of the same HTML.
        if (!TextUtils.isEmpty(comment.getReplyScreenName())) {
            html = getContext().getString(R.string.reply_to_html, comment.getReplyScreenName()) + html;
        }
        text.setText(SNBHtmlUtil.fromHtml(html, getContext(), true));

        // Hidden at zero; a count of 3 shows as "3".
        likeCount.setVisibility(comment.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
        likeCount.setText(String.valueOf(comment.getLikeCount()));

        Status commented = comment.getStatus();
        if (type == TYPE_POSTED_BY_ME && commented != null) {
            statusText.setVisibility(View.VISIBLE);
            String statusHtml = commented.getText() == null ? "" : commented.getText();
            statusText.setText(SNBHtmlUtil.fromHtml(statusHtml, getContext(), false));
        } else {
            // Hidden explicitly so that a recycled row, or a comment without a status, never shows
            // stale status text.
            statusText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
