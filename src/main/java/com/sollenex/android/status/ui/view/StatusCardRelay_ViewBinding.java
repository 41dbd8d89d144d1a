/*
 * Wires the twelve bound views of a StatusCardRelay from its inflated layout into the card's
 * fields, and clears them on unbind. The constructor assigns each field by id. Unbind can succeed
 * only once, after which the target is gone.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class StatusCardRelay_ViewBinding implements Unbinder {
    private StatusCardRelay target;

    @UiThread
    public StatusCardRelay_ViewBinding(StatusCardRelay target, View source) {
        this.target = target;

        // Every typed lookup checks both that the id exists and that the view has the named class,
        // and throws with the field name in its message if either check fails.
        target.reUserProfileImage = Utils.findRequiredViewAsType(source, R.id.reUserProfileImage, "field 'reUserProfileImage'", ImageView.class);
        target.reUserName = Utils.findRequiredViewAsType(source, R.id.reUserName, "field 'reUserName'", TextView.class);
        target.reUserRemark = Utils.findRequiredViewAsType(source, R.id.reUserRemark, "field 'reUserRemark'", TextView.class);
        target.reVImage = Utils.findRequiredViewAsType(source, R.id.reVImage, "field 'reVImage'", UserVerifiedIconsView.class);
        target.reNews = Utils.findRequiredViewAsType(source, R.id.re_news_container, "field 'reNews'", StatusCardNews.class);
        // This field stays a plain View, so only its presence is checked.
        target.reStatusContainer = Utils.findRequiredView(source, R.id.re_status_container, "field 'reStatusContainer'");
        target.reStatusTitle = Utils.findRequiredViewAsType(source, R.id.reStatusTitle, "field 'reStatusTitle'", TextView.class);
        target.reStatusText = Utils.findRequiredViewAsType(source, R.id.reStatusText, "field 'reStatusText'", SnowBallTextView.class);
        target.reAdCardContainer = Utils.findRequiredViewAsType(source, R.id.re_ad_card_container, "field 'reAdCardContainer'", StatusCardAd.class);
        target.reStatusCardImages = Utils.findRequiredViewAsType(source, R.id.reStatus_image_layout, "field 'reStatusCardImages'", StatusCardImages.class);
        target.reStatusBonus = Utils.findRequiredViewAsType(source, R.id.re_status_bonus, "field 'reStatusBonus'", StatusCardBonus.class);
        target.reStatusCommentsCounts = Utils.findRequiredViewAsType(source, R.id.reStatus_comment_count, "field 'reStatusCommentsCounts'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and then cleared, so a repeated unbind hits the null
        // check and throws instead of nulling the fields twice.
        StatusCardRelay target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the card's references to the bound views.
        target.reUserProfileImage = null;
        target.reUserName = null;
        target.reUserRemark = null;
        target.reVImage = null;
        target.reNews = null;
        target.reStatusContainer = null;
        target.reStatusTitle = null;
        target.reStatusText = null;
        target.reAdCardContainer = null;
        target.reStatusCardImages = null;
        target.reStatusBonus = null;
        target.reStatusCommentsCounts = null;
    }
}
