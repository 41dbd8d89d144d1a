package com.sollenex.android.community;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NavigationBarUtil;
import com.sollenex.android.base.util.StatusBarUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen menu of posting options. Once every item has been laid out, the items slide and fade
 * in one after another. Closing slides them back out in the same order, and the screen finishes
 * when the last one ends.
 */
public class TimelineMenuActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TimelineMenuActivity";
    @BindView(R.id.rl_root)
    RelativeLayout rootView;
    @BindView(R.id.ib_close)
    ImageButton closeView;
    @BindView(R.id.tv_post)
    TextView postStatusView;
    @BindView(R.id.tv_image)
    TextView postImageView;
    @BindView(R.id.tv_ask)
    TextView askView;
    @BindView(R.id.tv_article)
    TextView postArticleView;
    @BindView(R.id.tv_offer_reward)
    TextView offerRewardView;
    @BindView(R.id.tv_bonus)
    TextView bonusView;
    @BindView(R.id.tv_topic)
    TextView topicView;

    private DecelerateInterpolator mInterpolator;

    private String source;
    private boolean isFromHtl;

    private List<ViewRectInfo> viewInfos = new ArrayList<>();
    private int moveY;

    // 100/101 chain the in/out animation to the next item, 102 fires once a view has been laid out
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 99:
                    startInAnimation();
                    break;
                case 100: {
                    // arg1 is the index of the item that just started, so each message starts the
                    // next one. An index past the last item ends the chain, so each item starts
                    // once per direction.
                    int index = msg.arg1 + 1;
                    if (index < viewInfos.size()) {
                        animateIn(viewInfos.get(index));
                    }
                    break;
                }
                case 101: {
                    int index = msg.arg1 + 1;
                    if (index < viewInfos.size()) {
                        animateOut(viewInfos.get(index));
                    }
                    break;
                }
                case 102:
                    onAllViewsLaidOut();
                    break;
            }
        }
    };
    /**
     * Attached only to the last item's out animation, so the screen finishes when that fade ends.
     * A cancelled animation does not finish the screen.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            exit();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    /**
     * Per-item state: the view, its global visible rect captured after layout, and whether that
     * capture has happened. rect.top is the start point for the in animation and the end point for
     * the out animation.
     */
    private class ViewRectInfo {
        View view;
        Rect rect;
        boolean laidOut;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and window background are set before the content view is inflated, so the
        // night style and the transparent window apply to it.
        applyTheme();
        NavigationBarUtil.applyNavigationBarColor(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_timeline_menu);

        StatusBarUtil2.setTranslucent(this);

        Intent intent = getIntent();
        source = intent.getStringExtra("extra_source");
        // A missing extra leaves source null; equals on the literal then gives false rather than
        // throwing.
        isFromHtl = "htl".equals(source);

        // Must run before initViews, which reads the bound fields; otherwise the item list would
        // hold null views.
        ButterKnife.bind(this);

        initViews();

        // Uses the same 1108 id as trackClick; the second argument is 0 for opening the menu and 1
        // for an item click.
        TrackEvent event = new TrackEvent(1108, 0);
        event.addProperty("source", source);
        EventTracker.track(event);
    }

    private void initViews() {
        createViewInfos();

        // The status bar is translucent, so the content is padded down by its height.
        rootView.setPadding(0, StatusBarUtil2.getStatusBarHeight(this), 0, 0);
        for (ViewRectInfo viewInfo : viewInfos) {
            viewInfo.view.setOnClickListener(this);
            // Items start fully transparent and become visible only through their in animation.
            viewInfo.view.setAlpha(0);
        }

        // INVISIBLE, not GONE, so the item keeps its space and the other items keep their
        // positions. Its animations still run, but it stays hidden.
        if (PrivilegePreferences.isBonusSwitchOn()) {
            bonusView.setVisibility(View.VISIBLE);
        } else {
            bonusView.setVisibility(View.INVISIBLE);
        }

        if (PrivilegePreferences.isPaidMentionAvailable()) {
            askView.setVisibility(View.VISIBLE);
        } else {
            askView.setVisibility(View.INVISIBLE);
        }

        mInterpolator = new DecelerateInterpolator();

        // Positions are known only after layout, so capturing the rects and starting the animation
        // wait for the layout callbacks.
        addLayoutListeners();
    }

    /**
     * List order is animation order. Index 0 also rotates the close button, and the last index
     * finishes the screen on the way out.
     */
    private void createViewInfos() {
        ViewRectInfo postStatusInfo = new ViewRectInfo();
        postStatusInfo.view = postStatusView;
        postStatusInfo.rect = new Rect();
        ViewRectInfo postImageInfo = new ViewRectInfo();
        postImageInfo.view = postImageView;
        postImageInfo.rect = new Rect();
        ViewRectInfo postArticleInfo = new ViewRectInfo();
        postArticleInfo.view = postArticleView;
        postArticleInfo.rect = new Rect();
        ViewRectInfo askQuestionInfo = new ViewRectInfo();
        askQuestionInfo.view = askView;
        askQuestionInfo.rect = new Rect();
        ViewRectInfo offerRewardInfo = new ViewRectInfo();
        offerRewardInfo.view = offerRewardView;
        offerRewardInfo.rect = new Rect();
        ViewRectInfo bonusInfo = new ViewRectInfo();
        bonusInfo.view = bonusView;
        bonusInfo.rect = new Rect();
        ViewRectInfo topicInfo = new ViewRectInfo();
        topicInfo.view = topicView;
        topicInfo.rect = new Rect();

        viewInfos.add(postStatusInfo);
        viewInfos.add(postImageInfo);
        viewInfos.add(postArticleInfo);
        viewInfos.add(askQuestionInfo);
        viewInfos.add(offerRewardInfo);
        viewInfos.add(bonusInfo);
        viewInfos.add(topicInfo);
    }

    private void addLayoutListeners() {
        for (final ViewRectInfo info : viewInfos) {
            // Each listener is one-shot: it captures its view's rect, removes itself and posts
            // 102. onAllViewsLaidOut waits until all seven flags are set.
            info.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    info.view.getGlobalVisibleRect(info.rect);
                    Logger2.debug(TAG, "getViewRectInfo animObject.mView = " + info.rect.toString());

                    info.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    info.laidOut = true;
                    Message message = handler.obtainMessage(102);
                    handler.sendMessage(message);
                }
            });
        }
    }

    // vertical distance the menu items travel when animating in
    private void computeMoveY() {
        // Two item rows (item 0's height twice) and a 34dp gap are centred in the space below the
        // status bar. Example: screen 1920, status bar 60, item height 200, 34dp = 102px gives
        // (1920 - 60 - 400 - 102) / 2 = 679.
        moveY = (DensityUtil.getScreenHeight(getApplicationContext())
                - DensityUtil.getStatusBarHeight(getApplicationContext())
                - viewInfos.get(0).rect.height() * 2
                - (int) DensityUtil.dp2px(34))
                / 2;
        Logger2.debug(TAG, "initViewRectInfo mMoveY = " + moveY);
    }

    /**
     * Runs for every 102 message and returns until every item has its rect, because computeMoveY
     * reads item 0's height.
     */
    private void onAllViewsLaidOut() {
        for (ViewRectInfo info : viewInfos) {
            if (!info.laidOut) {
                return;
            }
        }
        computeMoveY();
        startInAnimation();
    }

    private void startInAnimation() {
        animateIn(viewInfos.get(0));
    }

    /**
     * Rises 150ms from rect.top to 10px past the target while fading in, then settles over two
     * 50ms steps: 5px short, then onto rect.top + moveY. Item 0 also turns the close button from 0
     * to 90 degrees.
     */
    private void animateIn(final ViewRectInfo info) {
        int index = viewInfos.indexOf(info);

        AnimatorSet upAnimatorSet = new AnimatorSet();
        AnimatorSet.Builder builder = upAnimatorSet.play(ObjectAnimator.ofFloat(info.view, View.Y, info.rect.top, info.rect.top + moveY + 10))
                .with(ObjectAnimator.ofFloat(info.view, View.ALPHA, 0f, 1f));
        if (index == 0) {
            builder.with(ObjectAnimator.ofFloat(closeView, View.ROTATION, 0f, 90f));
        }
        upAnimatorSet.setInterpolator(mInterpolator);
        upAnimatorSet.setDuration(150);

        ObjectAnimator yt = ObjectAnimator.ofFloat(info.view, View.Y, info.rect.top + moveY + 10, info.rect.top + moveY - 5);
        yt.setDuration(50);
        yt.setInterpolator(mInterpolator);

        ObjectAnimator yn = ObjectAnimator.ofFloat(info.view, View.Y, info.rect.top + moveY - 5, info.rect.top + moveY);
        yn.setDuration(50);
        yn.setInterpolator(mInterpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(upAnimatorSet, yt, yn);
        animatorSet.start();

        Message message = handler.obtainMessage(100);
        message.arg1 = index;
        // Staggers the next item by 150 / 7 = 21ms (integer division), so all seven start within
        // about 126ms.
        handler.sendMessageDelayed(message, 150 / viewInfos.size());
    }

    /**
     * Bound to both the root and the close button; runs the in animation in reverse, starting with
     * item 0.
     */
    @OnClick({R.id.rl_root, R.id.ib_close})
    public void startOutAnimation() {
        animateOut(viewInfos.get(0));
    }

    private void animateOut(final ViewRectInfo info) {
        int index = viewInfos.indexOf(info);
        AnimatorSet upAnimatorSet = new AnimatorSet();
        // Goes straight from the settled position back to rect.top over 150ms while fading out.
        // The close button turns back from 90 to 0 on item 0.
        AnimatorSet.Builder builder = upAnimatorSet.play(ObjectAnimator.ofFloat(info.view, View.Y, info.rect.top + moveY, info.rect.top))
                .with(ObjectAnimator.ofFloat(info.view, View.ALPHA, 1f, 0f));
        if (index == 0) {
            builder.with(ObjectAnimator.ofFloat(closeView, View.ROTATION, 90f, 0f));
        }
        upAnimatorSet.setInterpolator(mInterpolator);
        upAnimatorSet.setDuration(150);
        // the last item closes the screen once it has faded out
        if (index + 1 == viewInfos.size()) {
            upAnimatorSet.addListener(animatorListener);
        }
        upAnimatorSet.start();

        Message message = handler.obtainMessage(101);
        message.arg1 = index;
        handler.sendMessageDelayed(message, 150 / viewInfos.size());
    }

    @Override
    public void onBackPressed() {
        // Back closes right away, without the out animation.
        exit();
        super.onBackPressed();
    }

    private void exit() {
        finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }

    @Override
    public void onClick(View v) {
        // Guests are asked to log in and the menu stays open; any other user opens the chosen
        // screen and the menu closes with a fade.
        if (UserSession.isGuest()) {
            UserSession.requestLogin(this);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_post:
                openPostStatus();
                exit();
                break;
            case R.id.tv_image:
                openPostImage();
                exit();
                break;
            case R.id.tv_ask:
                openAskQuestion();
                exit();
                break;
            case R.id.tv_article:
                openPostArticle();
                exit();
                break;
            case R.id.tv_bonus:
                openSendBonus();
                exit();
                break;
            case R.id.tv_offer_reward:
                openOfferReward();
                exit();
                break;
            case R.id.tv_topic:
                openPostTopic();
                exit();
                break;
        }
    }

    /**
     * Write type 3 is shared with the image and topic entries, which differ only by one extra
     * flag. Success notification is requested only when source is "htl".
     */
    private void openPostStatus() {
        trackClick("发帖");

        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_notify_post_success", isFromHtl);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    private void openPostImage() {
        trackClick("发图");

        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_notify_post_success", isFromHtl);
        intent.putExtra("extra_pick_image", true);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    private void openAskQuestion() {
        trackClick("提问");

        Intent intent = new Intent(this, UserSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", 1);
        bundle.putBoolean("extra_search_user_direct", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openPostArticle() {
        trackClick("长文");

        Intent intent = new Intent(this, RichTextActivity.class);
        startActivity(intent);
        PrivilegePreferences.putBoolean(ThemeManager.getInstance().getContext(), "post_long_status_tag", true);
    }

    private void openSendBonus() {
        trackClick("红包");

        Intent intent = new Intent(this, BonusSendActivity.class);
        startActivity(intent);
    }

    private void openOfferReward() {
        trackClick("悬赏");

        Intent intent = new Intent(this, ReplierProfileActivity.class);
        intent.putExtra("extra_ui_mode", 2);
        intent.putExtra("extra_direct", true);
        startActivity(intent);
    }

    private void openPostTopic() {
        trackClick("话题");

        Intent intent = new Intent(this, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 3);
        intent.putExtra("extra_notify_post_success", isFromHtl);
        intent.putExtra("extra_post_topic", true);
        intent.putExtra("extra_from", source);
        startActivity(intent);
    }

    /**
     * Click event carries both the opening source and the chosen item's name.
     */
    private void trackClick(String name) {
        TrackEvent event = new TrackEvent(1108, 1);
        event.addProperty("source", source);
        event.addProperty("name", name);
        EventTracker.track(event);
    }

    /**
     * Only night mode sets a theme; otherwise the activity keeps the theme it was declared with.
     */
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        }
    }
}
