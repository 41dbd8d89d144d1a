/*
 * Fills the header row of a status card (avatar, name, remark, time, source, labels, view count
 * and follow buttons) from a Status, and turns taps into Messages posted to WeakMessageHandlers
 * passed in from outside. The constructor inflates the layout and binds the fields.
 * setMsgDispatcher must be called before any profile, more, close-ad or follow tap, and bindStatus
 * must run before bindTimeline because bindTimeline reads the stored status. The listeners read
 * the status and position fields when the tap happens, so each tap reports the most recently bound
 * item. Once bindTimeline supplies a second dispatcher, follow taps call the HTTP client directly
 * instead of posting a message, and a successful response flips the user's following flag, redraws
 * the buttons and notifies that dispatcher.
 */
package com.sollenex.android.status.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockIntents;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.UserActionUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.status.ui.adapter.StatusImageOptions;

import rx.Subscriber;

public class StatusCardHeader extends FrameLayout {

	/**
	 * Kept so followUser can cast it to HostLiveness and Activity, so the follow request path
	 * needs a context that is both.
	 */
	private Context context;
	/**
	 * Inflated once in the constructor and added as this frame's only child.
	 */
	private View headerView;

	/**
	 * These views are assigned when ButterKnife.bind runs in the constructor and are set to null
	 * again by the binding's unbind.
	 */
	@BindView(R.id.profileImage) ImageView profileImage;
	@BindView(R.id.user_name_container) LinearLayout nameContainer;
	@BindView(R.id.vImage) UserVerifiedIconsView vImage;
	@BindView(R.id.userName) TextView userName;
	@BindView(R.id.userRemark) TextView userRemark;
	@BindView(R.id.created_at) TextView createdAt;
	@BindView(R.id.source) TextView source;
	@BindView(R.id.more_action_button) ImageView moreActionButton;
	@BindView(R.id.ad_card_close) ImageView closeAd;
	@BindView(R.id.mark_hot) TextView headerMarkHot;
	@BindView(R.id.mark_ad) TextView headerMarkAD;
	@BindView(R.id.mark_user_promotion) TextView headerMarkPromotion;
	@BindView(R.id.status_view_count) LinearLayout viewCountLayout;
	@BindView(R.id.view_count) TextView viewCountText;
	@BindView(R.id.follow_container) FrameLayout followContainer;
	@BindView(R.id.follow_btn) TextView followBtn;
	@BindView(R.id.followed_btn) TextView followedBtn;
	@BindView(R.id.privacy_title) View privacyTitleView;
	@BindView(R.id.feedback) View feedback;
	@BindView(R.id.topic_layout) View topicLayout;
	@BindView(R.id.topic_tag) TextView topicTag;
	@BindView(R.id.tag_feedback) View tagFeedback;

	/**
	 * The last values given to bindStatus; the listeners read them at tap time, not at bind time.
	 */
	private Status status;
	private int position;
	/**
	 * msgDispatcher comes from setMsgDispatcher. timelineDispatcher stays null until bindTimeline
	 * runs, and while it is null followClickListener posts a message instead of following
	 * directly.
	 */
	private WeakMessageHandler msgDispatcher;
	private WeakMessageHandler timelineDispatcher;
	/**
	 * A buffer reused by the feedback listener for getLocationInWindow; index 1 holds the window y
	 * coordinate.
	 */
	private int[] location = new int[2];

	/**
	 * Shared by the avatar and the name container. Through ThrottledClickListener, taps arrive at
	 * onDebouncedClick rather than onClick.
	 */
	private View.OnClickListener profileClickListener = new ThrottledClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			Intent intent = new Intent();
			// User ids 0 and -1 skip the profile screen and open a stock screen built from the
			// parenthesized name. Any other id opens UserProfileActivity with request code 3.
			if (status.getUser().getUserId() != 0L && status.getUser().getUserId() != -1L) {
				intent.setClass(getContext(), UserProfileActivity.class);
				intent.putExtra("extra_user", status.getUser());
				((Activity) getContext()).startActivityForResult(intent, 3);
			} else if (status.getUser().getScreenName() == null){
				// Returning here, when there is no id and no screen name, means no navigation
				// happens and message 121 is not sent.
				return;
			} else {
				Intent i = StockIntents.createStockIntentBySymbol(getContext(), UserActionUtil.getParenthesizedName(status.getUser()));
				getContext().startActivity(i);
			}

			// Reached after either kind of navigation, so the dispatcher sees every tap that
			// opened a screen.
			Message m = new Message();
			m.what = 121;
			m.obj = status;
			msgDispatcher.sendMessage(m);
		}
	};

	private View.OnClickListener followClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no timeline dispatcher, the follow action is handed to the msgDispatcher owner
			// as message 117 carrying the status.
			if (timelineDispatcher == null){
				Message m = new Message();
				m.what = 117;
				m.obj = status;
				msgDispatcher.sendMessage(m);
			} else {
				followUser(status.getUser());
			}
		}
	};

	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger2.debug("StatusCardHeader", "show more action status = " +
        String.valueOf(status));
			// Asks the owner to show the more-actions UI for the current status (message 101).
			Message m = new Message();
			m.what = 101;
			m.obj = status;
			msgDispatcher.sendMessage(m);
		}
	};

	private View.OnClickListener closeAdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger2.debug("StatusCardHeader", "renderView closeAd position = " +
        position + " status = " +
        String.valueOf(status));
			// Sends the bound position in arg1 along with the status, so the receiver can find
			// which list item to remove.
			Message m = new Message();
			m.what = 100;
			m.obj = status;
			m.arg1 = position;
			msgDispatcher.sendMessage(m);
		}
	};

	public StatusCardHeader(@NonNull Context context) {
		this(context, null);
	}

	public StatusCardHeader(@NonNull Context context, @Nullable
      AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatusCardHeader(@NonNull Context context, @Nullable
      AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;

		// Inflated with a null root, so the MATCH_PARENT params below decide how the header fills
		// this frame.
		headerView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_satus_header, null);
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(headerView, params);

		// Runs after addView, so the lookups find the ids inside the inflated header.
		ButterKnife.bind(this);
	}

	/**
	 * Called for every bind, including reuse of this view for another status, so each branch below
	 * sets visibility both ways instead of relying on what was shown before.
	 */
	public void bindStatus(Activity hostActivity, Status status, boolean highlightKeyword, String keyword, int position, boolean showFollow) {
		this.status = status;
		this.position = position;
		if (status.isPrivate()) {
			privacyTitleView.setVisibility(View.VISIBLE);
		} else {
			privacyTitleView.setVisibility(View.GONE);
		}

		// 头像
		String imageUri = status.getUser().getProfileImageWidth_100();
		// The image tag holds the URI that was last loaded, so rebinding with the same URI skips
		// reloading. A null URI clears the tag, so the next non-null URI always loads.
		if (imageUri == null) {
			ImageLoader.getInstance().displayImage(imageUri, profileImage, StatusImageOptions.avatarLargeOptions);
			profileImage.setTag(null);
		} else if (!imageUri.equals(profileImage.getTag())) {
			ImageLoader.getInstance().displayImage(imageUri, profileImage, StatusImageOptions.avatarLargeOptions);
			profileImage.setTag(imageUri);
		}

		// VIcon
		vImage.setVerifiedTypes(status.getUser().getVerifiedFlags());

		// 广告
		String adText = hostActivity.getString(R.string.advertisement);
		// 广告用户名特殊处理
		if ( status.getMark() == 2) {
		    // For mark 2 (the ad case) the name shows as-is, or the advertisement string when
		    // there is no user or screen name, with no truncation or highlight.
		    if (status.getUser() == null || status.getUser().getScreenName() == null) {
		        userName.setText(adText);
		    } else {
		        userName.setText(status.getUser().getScreenName());
		    }
		} else {
		    // Other marks get the screen name truncated against the view's current width, and it
		    // is highlighted only when highlighting is on and the keyword is non-empty.
		    if (highlightKeyword && !TextUtils.isEmpty(keyword)) {
		        SpannableString spannableString = new SpannableString(
		            StringWidthUtils.truncateScreenName(status.getUser(), status.getCreatedAt(), getWidth()));
		        SpannableString fullText = DensityUtil.highlight(spannableString, keyword);
		        userName.setText(fullText);
		    } else {
		        userName.setText(StringWidthUtils.truncateScreenName(status.getUser(), status.getCreatedAt(), getWidth()));
		    }
		}

		// userRemark
		if (!TextUtils.isEmpty(status.getUser().getRemark())) {
			// A remark of "Bob" displays as "(Bob)"; an empty remark hides the view.
			userRemark.setText("(" + status.getUser().getRemark() + ")");
			userRemark.setVisibility(VISIBLE);
		} else {
			userRemark.setVisibility(GONE);
		}

		// created time
		createdAt.setText(formatCreatedAt(status));

		// source
		this.source.setText(status.getPreparedShowObj() == null ? "" : status.getPreparedShowObj().sourceLabel);
		// Always made visible here; bindTimeline hides it again.
		this.source.setVisibility(View.VISIBLE);

		profileImage.setOnClickListener(profileClickListener);
		nameContainer.setOnClickListener(profileClickListener);

		// more or close
		if (status.getMark() == 2) {
		    // Mark 2 swaps the more button for a close button, so exactly one of the two is
		    // visible.
		    moreActionButton.setVisibility(View.GONE);
		    closeAd.setVisibility(View.VISIBLE);
		    closeAd.setOnClickListener(closeAdClickListener);
		} else {
		    closeAd.setVisibility(View.GONE);
		    moreActionButton.setVisibility(View.VISIBLE);
		    moreActionButton.setOnClickListener(moreClickListener);
		}

		// view count
		if (status.getUser().getUserId() == UserSession.getInstance().getUserId() && !status.isPrivate()) {
		    // The view count shows only for the signed-in user's own non-private statuses.
		    viewCountLayout.setVisibility(View.VISIBLE);
		    viewCountText.setText(NumberFormatter.formatCompactRounded(status.getViewCount()));
		} else {
		    viewCountLayout.setVisibility(View.GONE);
		}

		// 标签处理
		headerMarkAD.setVisibility(View.GONE);
		// All three labels are reset before at most one is shown. Mark 3 shows hot, 1 shows
		// promotion, 2 shows the ad label, and any other value shows none.
		headerMarkHot.setVisibility(View.GONE);
		headerMarkPromotion.setVisibility(View.GONE);
		if (status.getMark() == 3) {
			headerMarkHot.setVisibility(View.VISIBLE);
		} else if (status.getMark() == 1) {
			headerMarkPromotion.setVisibility(View.VISIBLE);
		} else if (status.getMark() == 2) {
			headerMarkAD.setVisibility(View.VISIBLE);
			// 广告标示处理
			if (status.getMarkDesc() != null && !"".equals(status.getMarkDesc())) {
				// A non-empty markDesc replaces the default advertisement text on the ad label.
				headerMarkAD.setText(status.getMarkDesc());
			} else {
				headerMarkAD.setText(adText);
			}
		}

		// The follow area is hidden when the caller disables it, when there is no user, or when
		// the author is the signed-in user.
		if (!showFollow || status.getUser() == null || status.getUser().getUserId() == UserSession.getInstance().getUserId()) {
			followContainer.setVisibility(View.GONE);
		} else {
			followContainer.setVisibility(VISIBLE);
			// There are three cases. Following with showFollowedButton shows the followed button,
			// not following shows the follow button, and following without showFollowedButton
			// hides the whole area.
			if (status.getUser().isFollowing() && status.getUser().getShowFollowedButton()) {
				followedBtn.setVisibility(VISIBLE);
				followBtn.setVisibility(GONE);
				followedBtn.setOnClickListener(followClickListener);
			} else if (!status.getUser().isFollowing()) {
				followBtn.setVisibility(VISIBLE);
				followedBtn.setVisibility(GONE);
				followBtn.setOnClickListener(followClickListener);
			} else {
				followContainer.setVisibility(GONE);
			}
		}
	}

	/**
	 * Returns "" when there is no creation time, so the text view is cleared rather than left with
	 * old text.
	 */
	private String formatCreatedAt(Status status) {
		if (status.getCreatedAt() == null) {
			return "";
		}

		return DateUtil.formatTime(status.getCreatedAt(), getContext());
	}

	public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
		this.msgDispatcher = msgDispatcher;
	}

	/**
	 * Chooses one of four requests from the current following flag and the id. A positive id
	 * targets a user; any other id targets a stock whose symbol is cut from the screen name.
	 */
	private void followUser(final User targetUser) {
		RxRefHostRequestListener<RequestResult> requestListener = new RxRefHostRequestListener<RequestResult>((HostLiveness) context);
		if (targetUser.isFollowing()) {
			if (targetUser.getUserId() > 0) {
				ApiSession.getHttpClient().unfollowUser(targetUser.getUserId(), requestListener);
			} else {
				// 股票的代码在名称的括号中
				String symString = targetUser.getScreenName();
				// The symbol is the text between the last "(" and the last ")", so a screen name
				// "Foo(XYZ)" gives "XYZ".
				String symbol = symString.substring(symString.lastIndexOf("(") + 1, symString.lastIndexOf(")"));
				ApiSession.getHttpClient().unfollowStock(symbol, requestListener);
			}
		} else {
			if (targetUser.getUserId() > 0) {
				ApiSession.getHttpClient().followUser(targetUser.getUserId(), requestListener);
			} else {
				String symString = targetUser.getScreenName();
				String symbol = symString.substring(symString.lastIndexOf("(") + 1, symString.lastIndexOf(")"));
				ApiSession.getHttpClient().followStock(symbol, 1, requestListener);
			}
		}

		// The response is delivered through the listener tied to the activity. Success flips the
		// flag before updateFollowState so the buttons reflect the new state, a failed result
		// shows its message, and an error shows an error dialog.
		requestListener.bindToActivity((Activity) context)
				.subscribe(new Subscriber<RequestResult>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable throwable) {
						DialogUtils.showError(throwable, (Activity) context);
					}

					@Override
					public void onNext(RequestResult result) {
						if (result.isSuccess()) {
							targetUser.setFollowing(!targetUser.isFollowing());
							updateFollowState(targetUser);
						} else {
							DialogUtils.showMessage(result.getMessage(), (Activity) context);
						}
					}
				});

		// Built right after subscribing, from isFollowing as it is at that moment: second argument
		// 2 when following, 1 otherwise. An id of exactly 0 logs the parenthesized name as symbol;
		// any other id logs user_id.
		TrackEvent event = new TrackEvent(1002, 1);
		if (targetUser.isFollowing()) {
			event = new TrackEvent(1002, 2);
		}
		event.addProperty("status_id", String.valueOf(status.getStatusId()));
		if(targetUser.getUserId() == 0){
			event.addProperty("symbol", UserActionUtil.getParenthesizedName(targetUser));
		} else {
			event.addProperty("user_id", String.valueOf(targetUser.getUserId()));
		}
		event.addProperty("source", "ptl");
		EventTracker.track(event);
	}

	/**
	 * Sets showFollowedButton to true, so after an unfollow a later bindStatus shows the follow
	 * button, and after a follow it shows the followed button. Message 105 goes on
	 * timelineDispatcher, which is set whenever followUser runs, because followClickListener only
	 * calls followUser when that dispatcher is non-null.
	 */
	private void updateFollowState(User targetUser) {
		if (targetUser.isFollowing()) {
			followedBtn.setVisibility(VISIBLE);
			followBtn.setVisibility(GONE);
		} else {
			followedBtn.setVisibility(GONE);
			followBtn.setVisibility(VISIBLE);
		}
		// In timeline mode the created-at line holds the description text, so it is rebuilt for
		// the new follow state.
		createdAt.setText(getDescriptionText(targetUser.isFollowing()));
		targetUser.setShowFollowedButton(true);
		Message message = new Message();
		message.what = 105;
		message.obj = status;
		timelineDispatcher.sendMessage(message);

	}

	/**
	 * Turns the header into its timeline form: hides more and source, and uses the created-at line
	 * for a one-line, end-ellipsized description. It must follow bindStatus because it reads
	 * status.
	 */
	public void bindTimeline(final PublicTimeline timeline, final WeakMessageHandler timelineDispatcher, String topicName) {
		this.timelineDispatcher = timelineDispatcher;
		moreActionButton.setVisibility(View.GONE);
		source.setVisibility(View.GONE);
		createdAt.setText(getDescriptionText(status.getUser().getFollowing()));
		createdAt.setLines(1);
		createdAt.setEllipsize(TextUtils.TruncateAt.END);

		//初始化纠错按钮，有话题信息则显示话题，否则显示普通纠错按钮
		if (!TextUtils.isEmpty(topicName)) {
			// A non-empty topic name shows the topic tag and hides the plain feedback button;
			// otherwise the reverse.
			feedback.setVisibility(View.GONE);
			topicLayout.setVisibility(VISIBLE);
			topicTag.setText(topicName);
		} else {
			feedback.setVisibility(View.VISIBLE);
			topicLayout.setVisibility(View.GONE);
		}

		// Shared by the topic tag and the plain feedback button. Message 102 carries the timeline,
		// the tapped view's y in the window as arg1, and 0 as arg2.
		View.OnClickListener feedbackClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.getLocationInWindow(location);
				Message m = new Message();
				m.what = 102;
				m.obj = timeline;
				m.arg1 = location[1];
				m.arg2 = 0;
				timelineDispatcher.sendMessage(m);
			}
		};

		tagFeedback.setOnClickListener(feedbackClickListener);
		feedback.setOnClickListener(feedbackClickListener);
	}

	/**
	 * Ids other than 0 and -1 use the verified description, or the plain description when that is
	 * empty. Following prefixes a fixed label, joined with " · " when there is text. Not following
	 * shows the description, or the creation time when the description is empty.
	 */
	private String getDescriptionText(boolean isFollowing) {
		if (status.getUser().getUserId() != 0L && status.getUser().getUserId() != -1L) {
			String verifiedDescription;
			if (TextUtils.isEmpty(status.getUser().getVerifiedDescription())) {
				verifiedDescription = status.getUser().getDescription();
			} else {
				verifiedDescription = status.getUser().getVerifiedDescription();
			}
			//去掉换行
			if (!TextUtils.isEmpty(verifiedDescription)) {
				// Only carriage returns are removed; "\n" stays in the text.
				verifiedDescription = verifiedDescription.replaceAll("\r", "");
			}
			if (isFollowing) {
			    if (TextUtils.isEmpty(verifiedDescription)) {
			        return "\u5df2\u5173\u6ce8";
			    } else {
                    return "\u5df2\u5173\u6ce8 \u00b7 " + verifiedDescription;
                }
			} else {
			    if (TextUtils.isEmpty(verifiedDescription)) {
			        return formatCreatedAt(status);
			    } else {
			        return verifiedDescription;
                }
			}
		} else {
			// For ids 0 and -1, following shows a fixed label and not following shows the follower
			// count.
			if (isFollowing) {
				return "\u5df2\u5173\u6ce8\u80a1\u7968";
			} else {
				return getFollowCount();
			}
		}
	}

	private String getFollowCount() {
		String format;
		// 12000 followers picks the first pattern and 800 picks the second; in both cases the
		// count is formatted by NumberFormatter.formatWanYi before being inserted at %s.
		if (status.getUser().getFollowersCount() >= 10000) {
			format = "%s\u661f\u6cb3\u7528\u6237\u5173\u6ce8";
		} else {
			format = "%s\u4f4d\u661f\u6cb3\u7528\u6237\u5173\u6ce8";
		}
		return String.format(format, NumberFormatter.formatWanYi((double) status.getUser().getFollowersCount()));
	}
}
