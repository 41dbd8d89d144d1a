/*
 * Shows a list of feedback actions for a timeline item in a transparent, theme-aware popup placed
 * near a clicked vertical position. onCreate reads the options, ids and that position from the
 * intent. initViews then places the container below or above the click, picks its background and
 * plays a scale-in. The adapter renders displayedFeedbacks, which starts as the intent's list,
 * switches to four fixed report reasons when a type 2 item is chosen, and is switched back by the
 * feedback icon. Other choices send a request, broadcast FEEDBACK_DELETE with the timeline id and
 * close with a scale-out that finishes the activity.
 */
package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ReportSpamUtils;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.model.TimelineFeedback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间线反馈浮层，使用透明背景的 Activity 展示。
 */
public class TimelineFeedbackActivity extends Activity implements HostLiveness {

    @BindView(R.id.feedback_container)
    RecyclerView mFeedbackRecycleView;

    @BindView(R.id.feed_title)
    RelativeLayout titleLayout;

    @BindView(R.id.feedback)
    ImageView feedback;

    @BindView(R.id.feedback_dialog)
    LinearLayout container;

    // 是否使用居中样式的弹窗背景
    private boolean isCenter = false;

    /**
     * Options passed in through extra_feedback, kept so clickBackView can restore them after the
     * report-reason list was shown.
     */
    private List<TimelineFeedback> originalFeedbacks;
    /**
     * The adapter reads this reference on every bind and count, so reassigning it and notifying
     * the adapter swaps the visible list; it aliases one of the other two lists rather than
     * copying it.
     */
    private List<TimelineFeedback> displayedFeedbacks;
    private List<TimelineFeedback> reportFeedbacks;

    /**
     * These ids are only forwarded to the dislike request, the report call, the broadcast and
     * event tracking.
     */
    private long timelineId;
    private long statusId;
    private String symbol;
    private int strategyId;
    /**
     * Vertical click position, compared against half the screen height in pixels to decide whether
     * the popup opens below or above it.
     */
    private float offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and content inflation so inflated views and theme
        // drawables use the day or night style; requestWindowFeature must also come before
        // setContentView.
        applyTheme();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background keeps the screen beneath visible around the popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cmy_feedback);
        ButterKnife.bind(this);
        initStatusBar();

        Bundle intentExtras = getIntent().getExtras();
        // Missing extras read as null, 0 or false; extra_feedback must be present because
        // showEnterAnimation calls size() on it.
        originalFeedbacks = intentExtras.getParcelableArrayList("extra_feedback");
        timelineId = intentExtras.getLong("extra_timeline_id");
        statusId = intentExtras.getLong("extra_status_id");
        symbol = intentExtras.getString("extra_symbol");
        strategyId = intentExtras.getInt("extra_strategy_id");
        offset = intentExtras.getFloat("extra_offset");
        isCenter = intentExtras.getBoolean("extra_is_center", false);

        // Same list object, not a copy; clickBackView reassigns this alias.
        displayedFeedbacks = originalFeedbacks;

        initViews();
    }

    private void initStatusBar() {
        StatusBarUtil2.setTranslucentStatusBar(this, true);
        StatusBarUtil2.setStatusBarLightMode(getWindow());
    }

    private void initViews() {
        mFeedbackRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mFeedbackRecycleView.setAdapter(new FeedbackAdapter(this));

        // Placement example, assuming 8dp is 24px: on a 1920px screen an offset of 1200 exceeds
        // 960, so the container is bottom-aligned with bottomMargin 1920 - 1200 - 24 = 696; an
        // offset of 400 instead gives topMargin 400 + 48 = 448.
        int screenHeight = DensityUtil.getScreenHeight(this);//屏幕的高
        int padding = (int) DensityUtil.dp2px(8.0f);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        //如果点击位置在中心线一下
        if (offset > screenHeight / 2) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = (int) (screenHeight - offset - padding);
        } else {
            lp.topMargin = (int) offset + padding * 2;
        }
        container.setBackgroundResource(getPopupBackground());
        container.setLayoutParams(lp);
        // A no-op listener makes the container clickable, so taps on its empty area are consumed
        // there instead of dismissing the popup.
        container.setOnClickListener(TimelineFeedbackActivity::onEmptyAreaClick);

        // Taps on feedback_view start the dismiss animation.
        findViewById(R.id.feedback_view).setOnClickListener(this::onDismissClick);

        showEnterAnimation();

        // Reasons shown after a type 2 item is chosen; their type 3 sends them through the default
        // branch of onItemClick, which submits the id as a report and closes the popup.
        reportFeedbacks = new ArrayList<>();
        // 举报原因列表
        reportFeedbacks.add(new TimelineFeedback(2L, getString(R.string.reportspam_sexy), 3));
        reportFeedbacks.add(new TimelineFeedback(3L, getString(R.string.reportspam_politics), 3));
        reportFeedbacks.add(new TimelineFeedback(1L, getString(R.string.reportspam_ad), 3));
        reportFeedbacks.add(new TimelineFeedback(7L, getString(R.string.reportspam_physical_abuse), 3));
    }

    private static void onEmptyAreaClick(View view) {
        // 点击弹窗时，不要关闭
    }

    private void onDismissClick(View view) {
        dismissWithAnimation();
    }

    private void showEnterAnimation() {
        // The vertical pivot grows with the item count (0 to 2 items 123dp, 3 or 4 items 166dp,
        // more 205dp). It is only applied when the popup sits above the click; otherwise the
        // existing vertical pivot is kept.
        float pivotY = DensityUtil.dp2px(123.0f);

        if (displayedFeedbacks.size() == 3 || displayedFeedbacks.size() == 4) {
            pivotY = DensityUtil.dp2px(166.0f);
        } else if (displayedFeedbacks.size() > 4) {
            pivotY = DensityUtil.dp2px(205.0f);
        }
        container.setVisibility(View.VISIBLE);
        int screenHeight = DensityUtil.getScreenHeight(this);//屏幕的高
        // Horizontal pivot is 24dp left of the screen's right edge, so the popup scales out from
        // near the right side.
        container.setPivotX(DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(24.0f));
        if (offset > screenHeight / 2) {
            container.setPivotY(pivotY);
        }

        // Grows from 0.1 to a 2% overshoot over 150 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(container, "scaleX", 0.1f, 1.02f).setDuration(150);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(container, "scaleY", 0.1f, 1.02f).setDuration(150);
        AnimatorSet enterSet = new AnimatorSet();
        enterSet.setInterpolator(new DecelerateInterpolator());
        enterSet.play(scaleX).with(scaleY);
        enterSet.start();

        // Starts 120 ms later and settles the overshoot back to 1.0 over 120 ms.
        scaleX = ObjectAnimator.ofFloat(container, "scaleX", 1.02f, 1.0f).setDuration(120);
        scaleY = ObjectAnimator.ofFloat(container, "scaleY", 1.02f, 1.0f).setDuration(120);
        AnimatorSet exitSet = new AnimatorSet();
        exitSet.setInterpolator(new DecelerateInterpolator());
        exitSet.play(scaleX).with(scaleY);
        exitSet.setStartDelay(120);
        exitSet.start();
    }

    private void dismissWithAnimation() {
        // Using the full height as pivot makes a bottom-aligned popup shrink toward its bottom
        // edge; a top-aligned popup keeps the pivot set on entry.
        float pivotY = container.getHeight();
        int screenHeight = DensityUtil.getScreenHeight(this);//屏幕的高
        if (offset > screenHeight / 2) {
            container.setPivotY(pivotY);
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(container, "scaleX", 1.0f, 0.0f).setDuration(150);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(container, "scaleY", 1.0f, 0.0f).setDuration(150);
        AnimatorSet exitSet = new AnimatorSet();
        exitSet.setInterpolator(new AccelerateInterpolator());
        exitSet.play(scaleX).with(scaleY);
        exitSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Finishing waits for the scale-out to end, so the popup stays visible while it
                // shrinks.
                onBackPressed();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        exitSet.start();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The window transition is disabled because the popup has already animated itself away.
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.feedback)
    void clickBackView(View view) {
        // Returns from the report-reason list to the original options; the title layout is only
        // shown while report reasons are listed.
        displayedFeedbacks = originalFeedbacks;
        mFeedbackRecycleView.getAdapter().notifyDataSetChanged();
        titleLayout.setVisibility(View.GONE);
    }

    private void handleOtherFeedback(TimelineFeedback feedback) {
        // The feedback id is narrowed to int for the report call.
        ReportSpamUtils.submitReportWithoutContent(this, statusId, (int) feedback.getId(), 0);
    }

    private void blacklistFeedback(TimelineFeedback feedback) {
        // The response and errors are ignored; the popup closes regardless through
        // reduceSimilarContent, called right after by onItemClick.
        ApiSession.getHttpClient().blacklist(feedback.getId(), new HttpCallback<RequestResult>() {
            @Override
            public void onResponse(RequestResult result) {

            }

            @Override
            public void onErrorResponse(SNBFClientException e) {

            }
        });
    }

    private void dislikeFeedback(TimelineFeedback feedback) {
        ApiSession.getOrCreateInstance();
        // The activity is passed as the HostLiveness host of the request, and both callback bodies
        // are empty.
        ApiSession.getHttpClient()
                .dislikeStatus(timelineId, strategyId, statusId, symbol, String.valueOf(feedback.getId()), new HostBoundRequest<Boolean>(this) {
            @Override
            public void onErrorResponse(SNBFClientException e) {

            }

            @Override
            public void onResponse(Boolean result) {

            }
        });

        // Records the status id and the chosen option's name as the dislike reason.
        TrackEvent event = new TrackEvent(1100, 48);
        event.addProperty("status_id", String.valueOf(statusId));
        event.addProperty("unlike_type", feedback.getName());
        EventTracker.track(event);
    }

    private void reduceSimilarContent() {
        ToastUtil.show("将减少推荐类似内容");
        //发送回馈删除的广播
        Intent resetIntent = new Intent("com.sollenex.android.user.FEEDBACK_DELETE");
        // The timeline id, not the feedback id, is sent under extra_feedback_id.
        resetIntent.putExtra("extra_feedback_id", timelineId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resetIntent);
        dismissWithAnimation();
    }

    /**
     * Picks one of eight drawables: the center or side variant by isCenter, the night variant by
     * theme, and the down variant when the popup is bottom-aligned, using the same half-screen
     * test as initViews.
     */
    private int getPopupBackground() {
        int screenHeight = DensityUtil.getScreenHeight(this);
        int screenPop = isCenter ? R.drawable.publictimeline_popup_center : R.drawable.publictimeline_popup;
        int offsetPop = isCenter ? R.drawable.publictimeline_popup_down_center : R.drawable.publictimeline_popup_down;
        //判断主题
        if (ThemeManager.getInstance().isNightMode()) {
            screenPop = isCenter ? R.drawable.publictimeline_popup_night_center : R.drawable.publictimeline_popup_night;
            offsetPop = isCenter ? R.drawable.publictimeline_popup_down_night_center : R.drawable.publictimeline_popup_down_night;
        }
        return offset > screenHeight / 2 ? offsetPop : screenPop;
    }

    @Override
    public boolean isAlive() {
        // Alive until destroyed, using the API-level-aware isDestroyed below.
        return !isDestroyed();
    }

    boolean destroyed = false;

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17, so older versions fall back to the flag
        // set in onDestroy.
        if (Build.VERSION.SDK_INT < 17) {
            return destroyed;
        } else {
            return super.isDestroyed();
        }
    }

    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so isAlive reports false from this point on.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * 反馈
     */
    private class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        public FeedbackAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.fragment_cmy_feedback_item, parent, false);
            return new FeedbackViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(displayedFeedbacks.get(position), (FeedbackViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return displayedFeedbacks == null ? 0 : displayedFeedbacks.size();
        }

        private class FeedbackViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            View divider;
            ImageView moreIcon;
            ImageView iconView;

            public FeedbackViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.filter_name);
                divider = itemView.findViewById(R.id.divider);
                moreIcon = (ImageView) itemView.findViewById(R.id.iv_more);
                iconView = (ImageView) itemView.findViewById(R.id.icon);
            }
        }

        private void bindItem(TimelineFeedback feedback, FeedbackViewHolder holder, int position) {
            holder.nameView.setText(feedback.getName());
            // The last row hides its divider.
            holder.divider.setVisibility(position == displayedFeedbacks.size() - 1 ?
                    View.GONE : View.VISIBLE);
            // Only type 2 items show the arrow, since choosing them opens the report-reason list.
            holder.moreIcon.setVisibility(feedback.getType() == 2 ? View.VISIBLE : View.GONE);

            // Visibility is reset because a recycled holder may have had its icon hidden by a row
            // of another type.
            holder.iconView.setVisibility(View.VISIBLE);
            switch (feedback.getType()) {
                case 0:
                    holder.iconView.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_feed_dislike, getTheme()));
                    break;
                case 1:
                    holder.iconView.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_feed_blacklist, getTheme()));
                    break;
                case 2:
                    holder.iconView.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_feed_report, getTheme()));
                    break;
                default:
                    holder.iconView.setVisibility(View.GONE);
                    break;
            }

            // Only the name view is clickable; the listener is replaced on each bind so a recycled
            // holder acts on its current item.
            holder.nameView.setOnClickListener(view -> onItemClick(feedback, view));
        }

        /**
         * Types 0 and 1 and the default branch send a request and close the popup; type 2 either
         * starts login or switches to the report reasons without closing.
         */
        private void onItemClick(TimelineFeedback feedback, View view) {
            switch (feedback.getType()) {
                case 0:
                    dislikeFeedback(feedback);
                    reduceSimilarContent();
                    break;
                case 1:
                    blacklistFeedback(feedback);
                    reduceSimilarContent();
                    break;
                case 2:
                    //如果是屏蔽垃圾，但是未登录，则调用登录方法
                    if (UserSession.getInstance().requiresLogin() && !UserSession.isLoggedIn() && !UserSession.isLoggingIn()) {
                        UserSession.startLogin(TimelineFeedbackActivity.this);
                        dismissWithAnimation();
                    } else {
                        // The title layout, which holds the back icon, appears together with the
                        // report reasons.
                        displayedFeedbacks = reportFeedbacks;
                        notifyDataSetChanged();
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    handleOtherFeedback(feedback);
                    reduceSimilarContent();
                    break;
            }
        }
    }

}
