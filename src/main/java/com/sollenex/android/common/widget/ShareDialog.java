/*
 * Builds a bottom sheet in code: a row of four channel buttons, a container for a caller-supplied
 * view, and a cancel button. Tapping a channel dismisses the sheet and sends the channel number to
 * the stored CommentActionRequest, if there is one. It then opens the system share chooser, with
 * the stored ShareMessage's title as subject and its text and url as body. The setters store the
 * message, request, type and extra view, and several are aliases of one another.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.community.CommentActionRequest;
import com.sollenex.android.community.model.ShareMessage;

import rx.Observable;
import rx.functions.Action1;

/**
 * The share sheet: a row of share channels, the screen's own action menu below it (optional)
 * and a cancel button. A channel sends the share message through the system's share chooser
 * and tells the server through the share request, with the channel as its type.
 */
public class ShareDialog extends BottomSheetDialog {
    /**
     * Channel types passed to the share request.
     */
    public static final int CHANNEL_WECHAT = 1;
    public static final int CHANNEL_MOMENTS = 2;
    public static final int CHANNEL_WEIBO = 3;
    public static final int CHANNEL_QQ = 4;

    /**
     * Names in channel order: index i is channel i + 1, matching the CHANNEL_ constants, e.g.
     * index 2 is CHANNEL_WEIBO.
     */
    private static final int[] CHANNEL_NAMES = {R.string.share_channel_wechat, R.string.share_channel_moments,
            R.string.share_channel_weibo, R.string.share_channel_qq};

    private final LinearLayout rootView;
    private final LinearLayout channelsView;
    private final LinearLayout actionContainer;
    private ShareMessage shareMessage;
    private CommentActionRequest request;
    private int type;

    public ShareDialog(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (14 * density);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);

        channelsView = new LinearLayout(context);
        channelsView.setPadding(0, padding, 0, padding);
        for (int i = 0; i < CHANNEL_NAMES.length; i++) {
            // A final copy of the channel number for the click listener; i + 1 turns the index
            // into the channel constant.
            final int channel = i + 1;
            TextView channelView = new TextView(context);
            channelView.setText(CHANNEL_NAMES[i]);
            channelView.setGravity(Gravity.CENTER);
            channelView.setPadding(0, padding, 0, padding);
            channelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(channel);
                }
            });
            // Zero width with weight 1 gives the channels equal widths.
            channelsView.addView(channelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        rootView.addView(channelsView);

        actionContainer = new LinearLayout(context);
        actionContainer.setOrientation(LinearLayout.VERTICAL);
        // Sits between the channels and cancel, so a caller's view appears in that order.
        rootView.addView(actionContainer);

        TextView cancelView = new TextView(context);
        cancelView.setText(android.R.string.cancel);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.addView(cancelView);
        setContentView(rootView);
    }

    /**
     * What is being shared: 0 comment, 1 status, 2 stock, 7 column, 13 topic, ...
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setShareType(int type) {
        setType(type);
    }

    public void setStyle(int type) {
        setType(type);
    }

    /**
     * Puts the screen's own action menu under the share channels.
     */
    public void setCustomView(View view) {
        // Replaces any earlier view; null only clears the container.
        actionContainer.removeAllViews();
        if (view != null) {
            actionContainer.addView(view);
        }
    }

    public void setActionView(View view) {
        setCustomView(view);
    }

    public void setContentLayout(View view) {
        setCustomView(view);
    }

    public void setShareMessage(ShareMessage message) {
        shareMessage = message;
    }

    public void setShareData(ShareMessage message) {
        setShareMessage(message);
    }

    public void setShareContent(ShareMessage message) {
        setShareMessage(message);
    }

    public void setDataSource(ShareMessage message) {
        setShareMessage(message);
    }

    public void setRequest(CommentActionRequest request) {
        this.request = request;
    }

    public void setShareRequest(CommentActionRequest request) {
        setRequest(request);
    }

    public void setActionRequest(CommentActionRequest request) {
        setRequest(request);
    }

    /**
     * Private content is not shared: only the action menu stays.
     */
    public void hideShareChannels() {
        // Hides the row but not the container or cancel; nothing in this class shows it again.
        channelsView.setVisibility(View.GONE);
    }

    public void hideSharePlatforms() {
        hideShareChannels();
    }

    public void setPrivateMode() {
        hideShareChannels();
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }

    private void share(int channel) {
        // Dismissed before anything else, so the sheet is gone whichever step follows.
        dismiss();
        if (request != null) {
            Observable<JsonObject> result = request.request(channel);
            if (result != null) {
                // The result is not used; the empty error action consumes any failure, because
                // RxJava 1 throws when a subscriber has no error handler.
                result.subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
            }
        }
        // Without a message the server request is still made, but no chooser opens.
        if (shareMessage == null) {
            return;
        }
        String text = shareMessage.getText();
        if (!TextUtils.isEmpty(shareMessage.getUrl())) {
            // The url is appended after a space, or stands alone when the text is empty, e.g. text
            // T and url U give "T U".
            text = (TextUtils.isEmpty(text) ? "" : text + " ") + shareMessage.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareMessage.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser's title is the tapped channel's name; the chooser lists the apps that accept
        // plain text.
        Intent chooser = Intent.createChooser(intent, getContext().getString(CHANNEL_NAMES[channel - 1]));
        // The new-task flag lets startActivity work when the dialog's context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);
    }
}
