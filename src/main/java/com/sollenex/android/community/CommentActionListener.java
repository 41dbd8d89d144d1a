package com.sollenex.android.community;

/**
 * Told what happens on a comment row and its action sheet. The first four come from the row, the
 * last two from CommentActionController; those two do nothing unless overridden.
 */
public abstract class CommentActionListener {

    public abstract void onUserClicked(long userId);

    public abstract void onMentionClicked(long userId, String screenName);

    public abstract void onContentClicked();

    public abstract void onOtherAction();

    public void onActionSelected(long commentId, String actionIdentifier) {
    }

    public void onRequestStart(long commentId) {
    }
}
