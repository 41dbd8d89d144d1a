/*
 * Shows the first excellent comment of a status as one line of formatted text, and opens the
 * status detail screen when it is tapped. The constructor inflates the layout and binds
 * commentText. bindComment then builds the text through buildCommentText and attaches the click
 * listener. A WeakMessageHandler set with setMsgDispatcher is told about each tap before the
 * detail screen opens, and it may be left unset.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;

import java.util.List;

public class StatusCardExcellentComment extends FrameLayout {

    /**
     * Kept so the text can be built and the detail activity started from the click listener.
     */
    private Context context;

    /**
     * Root of the inflated layout; a tap anywhere on it opens the comment.
     */
    View itemView;

    @BindView(R.id.status_comment_text)
    TextView commentText;

    private WeakMessageHandler msgDispatcher;

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    public StatusCardExcellentComment(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardExcellentComment(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardExcellentComment(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflated with no parent, so the root's XML layout params are dropped and replaced by the
        // MATCH_PARENT params below. ButterKnife.bind must come after addView because it searches
        // this view's children.
        itemView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_excellent_comment, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(itemView, params);
        ButterKnife.bind(this);
    }

    public void bindComment(final Status status, int size){
        List<Comment> commentList = status.getExcellentComments();
        // Only the first comment is used. With an empty list nothing is changed, so the text and
        // listener from an earlier bind stay in place.
        if(commentList.size() > 0) {
            final Comment comment = commentList.get(0);
            commentText.setText(buildCommentText(comment, size));

            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Message code 122, with the status id in its data, is sent first; the detail
                    // activity then opens whether or not a dispatcher exists.
                    if (msgDispatcher != null) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("status_id", status.getStatusId());
                        Message message = new Message();
                        message.what = 122;
                        message.setData(bundle);
                        msgDispatcher.sendMessage(message);
                    }
                    Intent intent = new Intent(context, StatusDetailActivity.class);
                    intent.putExtra("status_id", status.getStatusId());
                    intent.putExtra("extra_comment_id",  comment.getId());
                    intent.putExtra("extra_source", "cmtl");
                    context.startActivity(intent);
                }
            });
        }
    }

    private Spanned buildCommentText(Comment comment, int size){
        // The name prefix and the image suffix default to empty, so a comment with no user and no
        // image gives just its description.
        String replyUserName = "";
        if (comment.getUser() != null) {
            replyUserName = String.format(getContext().getString(R.string.reply_user_name_receive), comment.getUser().getScreenName());
        }

        String imageUrl = ImageUrlUtil.getImageUrl(comment);
        String realImageUrl = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            realImageUrl = String.format(getContext().getString(R.string.view_image), ImageUrlUtil.getImageUrl(comment));
        }

        String commentDesc = replyUserName + comment.getDescription() + realImageUrl;
        // size is mapped to a font size by FontHelper.getNoteSize, and the HTML is parsed with
        // that font size.
        int fontSize = FontHelper.getNoteSize(size);
        return SNBHtmlUtil.fromHtml((CharSequence) commentDesc, context, true, fontSize);
    }

}
