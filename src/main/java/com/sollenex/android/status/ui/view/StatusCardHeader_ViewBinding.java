/*
 * Finds each view that StatusCardHeader declares with @BindView under a source view and assigns it
 * to the matching field, then clears all of them on unbind. The constructor does every lookup at
 * once, so a missing id or a wrong view type fails at bind time instead of at first use. The
 * target field doubles as the bound/unbound flag, which makes unbind valid only once.
 */
package com.sollenex.android.status.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

public class StatusCardHeader_ViewBinding implements Unbinder {
	/**
	 * Non-null from construction until unbind, and set to null first thing in unbind.
	 */
	private StatusCardHeader target;

	@UiThread
	public StatusCardHeader_ViewBinding(StatusCardHeader target, View source) {
		this.target = target;

		target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", ImageView.class);
		target.nameContainer = Utils.findRequiredViewAsType(source, R.id.user_name_container, "field 'nameContainer'", LinearLayout.class);
		target.vImage = Utils.findRequiredViewAsType(source, R.id.vImage, "field 'vImage'", UserVerifiedIconsView.class);
		target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
		target.userRemark = Utils.findRequiredViewAsType(source, R.id.userRemark, "field 'userRemark'", TextView.class);
		target.createdAt = Utils.findRequiredViewAsType(source, R.id.created_at, "field 'createdAt'", TextView.class);
		target.source = Utils.findRequiredViewAsType(source, R.id.source, "field 'source'", TextView.class);
		target.moreActionButton = Utils.findRequiredViewAsType(source, R.id.more_action_button, "field 'moreActionButton'", ImageView.class);
		target.closeAd = Utils.findRequiredViewAsType(source, R.id.ad_card_close, "field 'closeAd'", ImageView.class);
		target.headerMarkHot = Utils.findRequiredViewAsType(source, R.id.mark_hot, "field 'headerMarkHot'", TextView.class);
		target.headerMarkAD = Utils.findRequiredViewAsType(source, R.id.mark_ad, "field 'headerMarkAD'", TextView.class);
		target.headerMarkPromotion = Utils.findRequiredViewAsType(source, R.id.mark_user_promotion, "field 'headerMarkPromotion'", TextView.class);
		target.viewCountLayout = Utils.findRequiredViewAsType(source, R.id.status_view_count, "field 'viewCountLayout'", LinearLayout.class);
		target.viewCountText = Utils.findRequiredViewAsType(source, R.id.view_count, "field 'viewCountText'", TextView.class);
		target.followContainer = Utils.findRequiredViewAsType(source, R.id.follow_container, "field 'followContainer'", FrameLayout.class);
		target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
		target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
		// These fields are declared as plain View, so findRequiredView is used with no cast.
		target.privacyTitleView = Utils.findRequiredView(source, R.id.privacy_title, "field 'privacyTitleView'");
		target.feedback = Utils.findRequiredView(source, R.id.feedback, "field 'feedback'");
		target.topicLayout = Utils.findRequiredView(source, R.id.topic_layout, "field 'topicLayout'");
		target.topicTag = Utils.findRequiredViewAsType(source, R.id.topic_tag, "field 'topicTag'", TextView.class);
		target.tagFeedback = Utils.findRequiredView(source, R.id.tag_feedback, "field 'tagFeedback'");
	}

	@Override
	@CallSuper
	public void unbind() {
		StatusCardHeader target = this.target;
		// A second unbind finds target already null and throws instead of clearing anything twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.profileImage = null;
		target.nameContainer = null;
		target.vImage = null;
		target.userName = null;
		target.userRemark = null;
		target.createdAt = null;
		target.source = null;
		target.moreActionButton = null;
		target.closeAd = null;
		target.headerMarkHot = null;
		target.headerMarkAD = null;
		target.headerMarkPromotion = null;
		target.viewCountLayout = null;
		target.viewCountText = null;
		target.followContainer = null;
		target.followBtn = null;
		target.followedBtn = null;
		target.privacyTitleView = null;
		target.feedback = null;
		target.topicLayout = null;
		target.topicTag = null;
		target.tagFeedback = null;
	}
}
