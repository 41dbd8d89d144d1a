/*
 * Runs the comment and reply editor, which opens as a compact sheet and can expand to a
 * full-screen editor. While miniMode is true, the overrides resize rootView by hand as lines,
 * images and the emotion panel change; onEmotionHidden clears the flag and animates into the full
 * layout. Unsent text, the paid-answer flag, paid-ask data and one picture form a Comment draft
 * keyed by the reply target. onBackPressed hands that draft to CommentHelper, onStart restores a
 * match from the COMMENT_CACHE preference once, and submit deletes the match before
 * PostCommentPresenter sends.
 */
package com.sollenex.android.community;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.presenter.PostCommentPresenter;
import com.sollenex.android.community.presenter.PostStatusPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PostCommentActivity extends PostStatusActivity {

    /**
     * True while the compact editor is shown; this class only clears it, in onEmotionHidden, and
     * the resize and tip overrides check it.
     */
    private boolean miniMode = true;

    @BindView(R.id.editor_shadow)
    View editorShadowView;

    @BindView(R.id.root_container)
    View rootContainer;

    @BindView(R.id.enter_fullscreen)
    ImageView enterFullscreen;

    @BindView(R.id.send_comment)
    TextView sendComment;

    @BindView(R.id.mini_editor_bg)
    View miniEditorBackground;

    @BindView(R.id.mini_actions)
    View miniActions;

    @BindView(R.id.editor_wrapper)
    View editorWrapper;

    /**
     * Line count that the current rootView height was last sized for; onEditorLineCountChanged
     * compares new counts with it and onEditorImageCountChanged uses it to pick the image offset.
     */
    private int lastLineCount = 1;

    /**
     * Set after the first onStart so a cached draft is restored only once per screen instance.
     */
    private boolean draftRestored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background becomes fully transparent and the status bar translucent;
        // hidePrivacyOption later pads rootContainer by the status-bar height.
        getWindow().getDecorView().setBackgroundColor(0x00000000);
        StatusBarUtil2.setTranslucentStatusBar(this, true);
    }

    @Override
    public PostStatusPresenter newPresenter() {
        return new PostCommentPresenter(this);
    }

    @Override
    public void reportPageView() {
        TrackEvent trackEvent = new TrackEvent(3100, 0);
        trackEvent.putParam("type", "comment");
        trackEvent.putParam("from", source);
        EventTracker.track(trackEvent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Edit mode skips both the hint and draft restore; otherwise the hint names the replied-to
        // comment's user, or falls back to a generic prompt for a status reply.
        if (!isEditMode()) {
            if (((PostCommentPresenter) mPresenter).getComment() != null && ((PostCommentPresenter) mPresenter).getComment().getUser() != null) {
                editor.setHint(String.format(Locale.CHINA, "回复@%s", ((PostCommentPresenter) mPresenter).getComment().getUser().getScreenName()));
            } else {
                editor.setHint("说说你的看法...");
            }
            // onStart runs each time the screen returns to the foreground, so only the first call
            // reads the cache and later calls keep what the user has typed.
            final Comment draft = draftRestored ? null : handleShareIntent();
            draftRestored = true;
            if (draft != null) {
                payAnswer = draft.isRefused();
                ((PostCommentPresenter) mPresenter).setRefusePaidAnswer(payAnswer);
                if (!TextUtils.isEmpty(draft.getDescription())) {
                    // description holds PaidAskData written as JSON by broadcastAnswerComplete; an
                    // empty description leaves the paid-ask data untouched.
                    PaidAskData askData = com.sollenex.android.base.util.GsonUtil.getGson().fromJson(draft.getDescription(), PaidAskData.class);
                    ((PostCommentPresenter) mPresenter).updatePaidAskData(askData, false);
                }
                editor.insertText(draft.getText(), true);
                // Line count and picture are applied on the UI thread 100 ms after insertText
                // instead of straight after it.
                editor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = editor.getEditTextLineCount();
                        // Starting from 3 lets onEditorLineCountChanged grow a long draft from the
                        // three-line height. For example, a 5-line draft grows by 2 lines.
                        if (lineCount > 3) {
                            lastLineCount = 3;
                        }
                        onEditorLineCountChanged(lineCount);
                        if (!TextUtils.isEmpty(draft.getCommentPicture())) {
                            editor.setImages(Arrays.asList(new String[]{draft.getCommentPicture()}));
                        }
                    }
                }, 100);
            }
        }
    }

    @Override
    protected void applyPayColor() {
        // In mini mode the pay colouring is dropped.
        if (!miniMode) {
            super.applyPayColor();
        }
    }

    @Override
    protected void setStatusBarMode(boolean isDark) {
        // isDark is ignored; the status bar always stays translucent in light mode.
        StatusBarUtil2.setTranslucentStatusBar(this, true);
        StatusBarUtil2.setStatusBarLightMode(getWindow());
    }

    @Override
    protected void initViews() {
        super.initViews();
        hidePrivacyOption();
    }

    public void hidePrivacyOption() {
        // Sets up the compact layout: status-bar top padding, no char count or action bar, a 134
        // dp rootView, and the mini shadow, background and actions in place of the full status
        // actions.
        DensityUtil.setViewPadding(rootContainer, 0, StatusBarUtil2.getStatusBarHeight(this), 0, 0);
        setCharCountHidden(true);
        actionBarLayout.setVisibility(View.GONE);
        finishIfEmpty((int) DensityUtil.dpToPx(134));
        DensityUtil.setViewMargin(rootView, 0, 0, 0, 0);
        DensityUtil.setViewMargin(payToAnswerHint, 10, 0, 10, 0);
        editorShadowView.setVisibility(View.VISIBLE);
        miniEditorBackground.setVisibility(View.VISIBLE);
        miniActions.setVisibility(View.VISIBLE);
        statusActions.setVisibility(View.GONE);
        editor.setCompactLayout();
        editorMenu.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_bg_color, this));
        // The expand icon is the way into full mode, through onEmotionHidden.
        enterFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmotionHidden();
                EventTracker.track(new TrackEvent(3100, 6));
            }
        });
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onEditorSelect keeps the enabled state, so a tap submits only when there is text
                // or an image.
                if (sendComment.isEnabled()) {
                    TrackEvent trackEvent = new TrackEvent(3100, 12);
                    trackEvent.putParam("form", "mini");
                    trackEvent.putParam("type", getPostType());
                    EventTracker.track(trackEvent);
                    submit();
                }
            }
        });
        rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on rootContainer dismisses the compact sheet as Back does, saving a draft;
                // in full mode it does nothing.
                if (miniMode) {
                    onBackPressed();
                }
            }
        });
        DensityUtil.setViewMargin(editorWrapper, 12, 10, 0, 0);
    }

    @Override
    public void submit() {
        // Deleting this target's cached draft first means a later visit to the same target starts
        // empty.
        updateCharCount();
        setResult(RESULT_OK);
        ((PostCommentPresenter) mPresenter).sendStatus();
    }

    @Override
    public void onBackPressed() {
        // Back always hands the current content to the draft store through hidePayAtTip before
        // finishing.
        hidePayAtTip();
        setResult(RESULT_OK);
        finish();
        // Called right after finish so these two animations replace the default exit transition.
        overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
    }

    private void broadcastAnswerComplete(Comment answerComment) {
        // The draft's key is the reply comment id when replying to a comment, otherwise the status
        // id, which is what findCachedComment and updateCharCount match on.
        Comment dest = ((PostCommentPresenter) mPresenter).getComment();
        if (dest != null) {
            answerComment.setReplyCommentId(dest.getId());
        } else {
            answerComment.setStatusId(((PostCommentPresenter) mPresenter).getStatusId());
        }
        answerComment.setTimestamp(System.currentTimeMillis());
        answerComment.setText(getHtmlContent(false));
        answerComment.setRefused(payAnswer);
        // The JSON written here is what onStart parses back as PaidAskData.
        if (((PostCommentPresenter) mPresenter).getPaidAskData() != null) {
            answerComment.setDescription(GsonUtil.getGson().toJson(((PostCommentPresenter) mPresenter).getPaidAskData()));
        }

        // Only the first image is kept; with none the field is null, which onStart treats as no
        // picture.
        if (this.getImageFilePaths().size() > 0) {
            answerComment.setCommentPicture(this.getImageFilePaths().get(0));
        } else {
            answerComment.setCommentPicture(null);
        }
    }

    // Removes the cached draft that belongs to the current reply target
    private void updateCharCount() {
        // Deletes only the first matching entry, and rewrites the preference only when a match was
        // found.
        String cache = PrivilegePreferences.getString(this, "COMMENT_CACHE", "[]");
        Gson gson = GsonUtil.getGson();
        java.lang.reflect.Type listType = new TypeToken<ArrayList<Comment>>() {
        }.getType();

        final ArrayList<Comment> comments = gson.fromJson(cache, listType);
        int index = -1;
        for (int i = 0; i < comments.size(); i++) {
            Comment uncompleteComment = comments.get(i);
            // Entries match on a positive reply comment id equal to the target comment's id, or
            // without a target comment on a positive status id equal to the presenter's; id 0
            // never matches.
            if (((PostCommentPresenter) mPresenter).getComment() != null) {
                if (uncompleteComment.getReplyCommentId() > 0 &&
                        ((PostCommentPresenter) mPresenter).getComment() != null &&
                        uncompleteComment.getReplyCommentId() == ((PostCommentPresenter) mPresenter).getComment().getId()) {
                    index = i;
                    break;
                }
            } else {
                if (uncompleteComment.getStatusId() > 0
                        && uncompleteComment.getStatusId() == ((PostCommentPresenter) mPresenter).getStatusId()) {
                    index = i;
                    break;
                }
            }
        }

        if (index > -1) {
            comments.remove(index);
            PrivilegePreferences.putString(this, "COMMENT_CACHE",
                    com.sollenex.android.base.util.GsonUtil.getGson().toJson(comments));
        }
    }

    private Comment handleShareIntent() {
        // The preference defaults to an empty JSON array, which yields an empty list and a null
        // result.
        String cache = PrivilegePreferences.getString(this, "COMMENT_CACHE", "[]");
        Gson gson = GsonUtil.getGson();
        java.lang.reflect.Type listType = new TypeToken<ArrayList<Comment>>() {
        }.getType();

        ArrayList<Comment> comments = gson.fromJson(cache, listType);
        return findCachedComment(comments);
    }

    private Comment findCachedComment(ArrayList<Comment> comments) {
        Comment draft = null;
        int length = comments.size();
        if (length > 0) {
            // Same key rules as updateCharCount, but without stopping at the first hit, so of
            // several matches the last in the list is returned.
            for (Comment uncompleteComment : comments) {
                if (((PostCommentPresenter) mPresenter).getComment() != null) {
                    if (uncompleteComment.getReplyCommentId() > 0 &&
                            ((PostCommentPresenter) mPresenter).getComment() != null &&
                            uncompleteComment.getReplyCommentId() == ((PostCommentPresenter) mPresenter).getComment().getId()) {
                        draft = uncompleteComment;
                    }
                } else {
                    if (uncompleteComment.getStatusId() > 0 &&
                            uncompleteComment.getStatusId() == ((PostCommentPresenter) mPresenter).getStatusId()) {
                        draft = uncompleteComment;
                    }
                }
            }
        }
        return draft;
    }

    private void hidePayAtTip() {
        // Builds a fresh Comment from the editor state and passes it to
        // CommentHelper.saveCommentDraft.
        Comment answerComment = new Comment();
        broadcastAnswerComplete(answerComment);
        CommentHelper.saveCommentDraft(answerComment, this);
    }

    @Override
    public void applyPostMode(String userType, String hint, PaidAskData askData, PaidMention mention, boolean hideMessage) {
        super.applyPostMode(userType, hint, askData, mention, hideMessage);
        // When the mention is still UNANSWERED and the session user is the one mentioned, the
        // sheet is 170 dp tall instead of 134 dp.
        if (mention != null && "UNANSWERED".equals(mention.getState()) && UserSession.getInstance().getUserId() == mention.getUserId()) {
            finishIfEmpty((int) DensityUtil.dpToPx(170));
        }
    }

    private void finishIfEmpty(int contentHeight) {
        // Sets rootView to a fixed pixel height, the base that the line, image and emotion
        // handlers add to and subtract from.
        rootView.getLayoutParams().height = contentHeight;
        rootView.requestLayout();
    }

    /**
     * Extra height added by onEditorImageCountChanged. While it is above zero,
     * onEditorLineCountChanged treats 1 line instead of 3 as the resize threshold.
     */
    int heightOffset = 0;

    @Override
    protected void onEditorLineCountChanged(int lineCount) {
        if (!miniMode) {
            return;
        }
        int lineHeight = editor.getEditTextLineHeight();
        int lineMax = heightOffset > 0 ? 1 : 3;
        // Traced without an image: 1 to 3 lines keep the base height, 3 to 4 adds one line height,
        // 5 to 6 only records 6, 6 to 5 keeps the height, and 5 to 4 removes one line.
        if (lineCount <= lineMax || lastLineCount >= lineCount || lastLineCount >= 5) {
            if (lineCount > 4 || lastLineCount <= lineCount || lastLineCount <= lineMax) {
                lastLineCount = lineCount;
                rootView.requestLayout();
                return;
            }
        }
        // Grow or shrink the mini editor by at most two lines at a time
        int offset = lineCount - lastLineCount;
        offset = offset > 2 ? 2 : offset;
        offset = offset < -2 ? -2 : offset;
        // Example: a jump from 3 to 7 lines gives offset 4, clamped to 2, so growth stops at the
        // 5-line height; 7 back to 3 removes 2 line heights.
        rootView.getLayoutParams().height = rootView.getLayoutParams().height + offset * lineHeight;
        lastLineCount = lineCount;
        rootView.requestLayout();
    }

    @Override
    protected void onEditorImageCountChanged(int lineCount) {
        if (!miniMode) {
            return;
        }
        // The argument is the image count; refreshing onEditorSelect first updates the send button
        // for image-only comments.
        onEditorSelect(editor.getContentLength());
        int defaultOffset = (int) DensityUtil.dpToPx(80);
        // Under 3 lines the offset also covers the edit text: with a 40 px edit text at density 1,
        // it is 40 + 80 - 66 = 54 px; from 3 lines up it is 80 dp.
        int offset = lastLineCount < 3 ? (int) (editor.getEditTextHeight() + defaultOffset - DensityUtil.dpToPx(66)) : defaultOffset;
        if (lineCount > 0) {
            rootView.getLayoutParams().height += offset;
            heightOffset = offset;
        } else {
            // Removal takes back heightOffset, or the fixed 80 dp when lastLineCount is below 1 or
            // at least 4; heightOffset then returns to 0, restoring the 3-line threshold.
            if (lastLineCount < 1 || lastLineCount >= 4) {
                rootView.getLayoutParams().height -= defaultOffset;
            } else {
                rootView.getLayoutParams().height -= heightOffset;
            }
            heightOffset = 0;
            editor.hideImageGrid();
        }
        rootView.requestLayout();
    }

    @Override
    protected void showEmotion() {
        super.showEmotion();
        if (!miniMode) {
            return;
        }
        // In mini mode the emotion panel's height is added to or, on hiding, taken from the
        // measured rootView height after the parent's call.
        rootView.getLayoutParams().height = rootView.getMeasuredHeight() + emotionWidget.getLayoutParams().height;
        rootView.requestLayout();
    }

    @Override
    protected void hideEmotion() {
        super.hideEmotion();
        if (!miniMode) {
            return;
        }
        rootView.getLayoutParams().height = rootView.getMeasuredHeight() - emotionWidget.getMeasuredHeight();
        rootView.requestLayout();
    }

    @Override
    protected void onEmotionHidden() {
        // The switch to full-screen mode. miniMode is cleared before the parent call, so this
        // class's mini-mode checks see full mode if that call reaches them.
        miniMode = false;
        super.onEmotionHidden();
        DensityUtil.setViewMargin(payToAnswerHint, 16, 0, 16, 0);
        actionBarLayout.setVisibility(View.VISIBLE);
        editorShadowView.setVisibility(View.GONE);
        DensityUtil.setViewPadding(rootView, 0, (int) ResourceUtils.getDimension(R.dimen.custom_action_bar_height), 0, 0);
        setNormalMode(!((PostCommentPresenter) mPresenter).isPaidAnswerable());
        DensityUtil.setViewMargin(editorWrapper, 0, 0, 0, 0);
        editorMenu.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_tool_bar_bg, this));
        // root_container's current height is the target of the rootView animation; all three
        // animators run together over 500 ms.
        int finalHeight = findViewById(R.id.root_container).getHeight();
        miniActions.setVisibility(View.INVISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(createEditorHeightAnimator(finalHeight), createActionsWidthAnimator(500), createBackgroundFadeAnimator(500));
        set.start();

        editor.setFullLayout();
    }

    @Override
    protected void onEditorSelect(int selected) {
        super.onEditorSelect(selected);
        // The send button is enabled, bold, and gold for a paid answer or blu_level2 otherwise
        // when there is text or an image; with neither it is greyed and disabled.
        if (selected > 0 || getImageFilePaths().size() > 0) {
            if (((PostCommentPresenter) mPresenter).isPaidAnswerable()) {
                sendComment.setTextColor(getResources().getColor(R.color.gold_color));
            } else {
                sendComment.setTextColor(getResources().getColor(R.color.blu_level2));
            }
            sendComment.setTypeface(null, Typeface.BOLD);
            sendComment.setEnabled(true);
        } else {
            sendComment.setTypeface(null, Typeface.NORMAL);
            sendComment.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_disabled_text_color, this));
            sendComment.setEnabled(false);
        }
    }

    @Override
    public void showServiceTip(String code) {
        if (!miniMode) {
            super.showServiceTip(code);
        }
    }

    private ValueAnimator createEditorHeightAnimator(final int finalHeight) {
        // The final update delivers exactly finalHeight; the height then becomes MATCH_PARENT so
        // the full editor follows later size changes.
        ValueAnimator editorHeightAnimator = ValueAnimator.ofInt(rootView.getHeight(), finalHeight);
        editorHeightAnimator.setDuration(500);
        editorHeightAnimator.setInterpolator(new DecelerateInterpolator());
        editorHeightAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int value = (Integer) animator.getAnimatedValue();
                        rootView.getLayoutParams().height = value;
                        if (value == finalHeight) {
                            rootView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        rootView.requestLayout();
                    }
                }
        );
        return editorHeightAnimator;
    }

    private ValueAnimator createActionsWidthAnimator(int durationMillis) {
        // miniActions was made invisible but keeps its width; this shrinks it to zero and then
        // sets it GONE.
        ValueAnimator actionAnim = ValueAnimator.ofInt(miniActions.getWidth(), 0);
        actionAnim.setDuration(durationMillis);
        actionAnim.setInterpolator(new DecelerateInterpolator());
        actionAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                miniActions.getLayoutParams().width = value;
                miniActions.requestLayout();
                if (value == 0) {
                    miniActions.setVisibility(View.GONE);
                }
            }
        });
        return actionAnim;
    }

    private ValueAnimator createBackgroundFadeAnimator(int durationMillis) {
        // Fades the mini background from opaque to transparent, then sets it GONE.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
        alphaAnim.setDuration(durationMillis);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                miniEditorBackground.setAlpha(value);
                if (value == 0) {
                    miniEditorBackground.setVisibility(View.GONE);
                }
            }
        });
        return alphaAnim;
    }
}
