/*
 * Looks up fourteen views of SettingsPushActivity in the source view and assigns them to its
 * fields, and wires the change_receive_period view's clicks to changeReceivePeriod. unbind nulls
 * each field, removes that click listener, and throws if called a second time.
 */
package com.sollenex.android.common.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SwitchButton;

public class SettingsPushActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private SettingsPushActivity target;

    /**
     * Kept only so that unbind can remove the click listener it set.
     */
    private View changeReceivePeriodView;

    @UiThread
    public SettingsPushActivity_ViewBinding(final SettingsPushActivity target, View source) {
        this.target = target;

        View view;
        // Fails if the id is missing from source or the view is not of the requested type.
        target.mPushChk = Utils.findRequiredViewAsType(source, R.id.chk_push_switch, "field 'mPushChk'", SwitchButton.class);
        target.mNotifySoundChk = Utils.findRequiredViewAsType(source, R.id.chk_notify_sound, "field 'mNotifySoundChk'", SwitchButton.class);
        target.mPaidMentionChk = Utils.findRequiredViewAsType(source, R.id.chk_paid_mention_me, "field 'mPaidMentionChk'", SwitchButton.class);
        target.mMentionChk = Utils.findRequiredViewAsType(source, R.id.chk_mention_me, "field 'mMentionChk'", SwitchButton.class);
        target.mCommentChk = Utils.findRequiredViewAsType(source, R.id.chk_comment, "field 'mCommentChk'", SwitchButton.class);
        target.mFansChk = Utils.findRequiredViewAsType(source, R.id.chk_fans, "field 'mFansChk'", SwitchButton.class);
        target.mNewsChk = Utils.findRequiredViewAsType(source, R.id.chk_news_message, "field 'mNewsChk'", SwitchButton.class);
        target.mTacticChk = Utils.findRequiredViewAsType(source, R.id.chk_mart_message, "field 'mTacticChk'", SwitchButton.class);
        target.mFollowChk = Utils.findRequiredViewAsType(source, R.id.chk_follow, "field 'mFollowChk'", SwitchButton.class);
        target.mReceivePeriodText = Utils.findRequiredViewAsType(source, R.id.text_receive_period, "field 'mReceivePeriodText'", TextView.class);
        // The container and the close tip are plain View fields, so no type check is needed.
        target.mPushContainer = Utils.findRequiredView(source, R.id.other_push_settings_container, "field 'mPushContainer'");
        target.closeTip =Utils.findRequiredView(source, R.id.close_tip, "field 'closeTip'");
        target.likeChk = Utils.findRequiredViewAsType(source, R.id.chk_like_me, "field 'likeChk'", SwitchButton.class);
        target.stockNoticeChk = Utils.findRequiredViewAsType(source, R.id.chk_stock_notice, "field 'stockNoticeChk'", SwitchButton.class);
        view = Utils.findRequiredView(source, R.id.change_receive_period, "method 'changeReceivePeriod'");
        changeReceivePeriodView = view;
        // ButterKnife's debouncing listener drops repeated clicks that come in quick succession,
        // so a double tap does not open two period dialogs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.changeReceivePeriod(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsPushActivity target = this.target;
        // Calling unbind twice is a state error.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPushChk = null;
        target.mNotifySoundChk = null;
        target.mPaidMentionChk = null;
        target.mMentionChk = null;
        target.mCommentChk = null;
        target.mFansChk = null;
        target.mNewsChk = null;
        target.mTacticChk = null;
        target.mFollowChk = null;
        target.mReceivePeriodText = null;
        target.mPushContainer = null;
        target.closeTip = null;
        target.likeChk = null;
        target.stockNoticeChk = null;

        // Removing the listener stops later clicks from reaching an activity whose bindings are
        // cleared.
        changeReceivePeriodView.setOnClickListener(null);
        changeReceivePeriodView = null;
    }
}
