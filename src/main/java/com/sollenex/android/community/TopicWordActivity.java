/*
 * Shows one topic, identified by the tag string in the launching intent, as a header followed by a
 * paged list of statuses. onCreate binds the views and starts two independent loads: loadTopic
 * feeds bindTopicInfo and updateTopicCounts, which fill the header and the follow buttons, and
 * loadStatuses feeds onStatusesLoaded, which replaces or appends adapter items. Scrolling drives
 * updateHeaderForPosition, which fades in the opaque action bar and pins a second tab row, and
 * logVisibleStatusTime, which times how long statuses stay on screen. The two tab rows share
 * orderType, so a tab change reloads page 1 in the chosen order and mirrors the selection in the
 * other row. Local broadcasts and activity results keep the loaded list in step with posts,
 * deletes and follow changes made elsewhere.
 */
package com.sollenex.android.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.RoundedAvatarDisplayer;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.android.content.ContentObservable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;

public class TopicWordActivity extends BaseActivity {

    /**
     * Holds the loaded statuses. onStatusesLoaded replaces its items for page 1 and appends them
     * for later pages, and the broadcast and result handlers edit its item list in place.
     */
    private StatusListAdapter statusAdapter;
    /**
     * Created and registered once in onCreate and unregistered in onDestroy; the null check there
     * prevents a second registration.
     */
    private StatusDeleteReceiver deleteReceiver = null;
    /**
     * Read from the extra_tag intent extra. Every request, the titles, the share text and the
     * tracking events use it, and the adapter filters with it.
     */
    private String topicTag;

    /**
     * Last page that loaded successfully. It only changes in onStatusesLoaded, so after a failed
     * load-more the next tap asks for the same page again.
     */
    private int page = 1;
    private long pageCursor = 0l;
    /**
     * Sort order sent with each page request and set from the tapped tab's tag. Only "time" adds
     * the pinned-status request on page 1 and the reload after a new post, and only "hot" hides
     * the recommend container up front.
     */
    private String orderType = "time";
    
    private ListView listView;
    private View headerView;

    private ImageView backgroundImage;
    private ImageView topicProfileImage;
    private LinearLayout tabIndicator;

    /**
     * Null until the first getTopic callback; if that request fails it becomes a placeholder
     * holding only the tag.
     */
    private Topic topic;//话题数据

    /**
     * Header text shown while page 1 loads, and hidden once the load succeeds or fails.
     */
    private TextView loadingView;
    /**
     * Header entry that opens the excellent-status screen. It is visible only when page 1 in time
     * order returned a pinned status.
     */
    private View recommendContainer;
    private RelativeLayout topicInfoContainer;
    private TextView followedButton;
    private TextView followButton;

    @BindView(R.id.custom_action_bar)
    RelativeLayout customActionBar;
    @BindView(R.id.transparent_action_bar)
    RelativeLayout transparentActionBar;
    @BindView(R.id.sticky_tab_indicator)
    LinearLayout stickyTabIndicator;
    @BindView(R.id.container)
    FrameLayout containerView;
    @BindView(R.id.pull_to_refresh_view)
    SNBPullToRefreshListView pullToRefreshListView;

    @BindView(R.id.post_topic_bg)
    LinearLayout postTopicBg;

    @BindView(R.id.action_title)
    TextView actionTitleView;

    @BindView(R.id.action_followed_btn)
    TextView actionFollowedView;
    @BindView(R.id.action_follow_btn)
    TextView actionFollowView;

    /**
     * Set once the list has scrolled past the header and the opaque status bar color has been
     * applied, so later scroll events skip reapplying it. It is cleared whenever the header is
     * back in view, and in onResume.
     */
    private boolean headerPinned = false;

    //key为statusId, value为开始查看状态的Unix时间戳,单位为毫秒
    private LongSparseArray<Long> statusViewTimes = new LongSparseArray<Long>();
    /**
     * Tracks the tap, then asks the server to follow the topic. Only a successful result flips the
     * local follow flag and adds one to the follower count before redrawing. After a follow, a
     * share dialog is offered unless the user has turned that off.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TrackEvent event = new TrackEvent(3400, 8);
            event.addProperty("topic_name", topicTag);
            EventTracker.track(event);

            ApiSession.getHttpClient().followTopic(topic.getId(), new HostBoundRequest<RequestResult>(TopicWordActivity.this) {
                @Override
                public void onSuccess(RequestResult object) {
                    if (object.isSuccess()) {
                        topic.setFollowing(true);
                        topic.setFollowerCount(topic.getFollowerCount() + 1);
                        updateTopicCounts();
                        if (!UserSession.getInstance().isShareAfterFollowDisabled()) {
                            showShareDialog();
                        }
                    } else {
                        ToastUtil.show(object.getMessage());
                    }
                }

                @Override
                public void onFailure(SNBFClientException exception) {
                    DialogUtils.showError(exception, TopicWordActivity.this);
                }
            });

        }
    };


    /**
     * Unfollowing needs confirmation: the tap is tracked at once, but unfollowTopic runs only from
     * the dialog's positive button.
     */
    private View.OnClickListener unfollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            TrackEvent event = new TrackEvent(3400, 9);
            event.addProperty("topic_name", topicTag);
            EventTracker.track(event);

            new MaterialDialog.Builder(TopicWordActivity.this)
                    .content(getString(R.string.confirm_delete_attention, topicTag))
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                            unfollowTopic();
                        }
                    }).show();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmy_refresh_list_view);
        // Binding must come before any use of the annotated fields, including the sticky tab color
        // and the title bar set up next.
        ButterKnife.bind(this);
        // The layout supplies its own transparent and opaque action bars, so the framework bar is
        // hidden.
        getSupportActionBar().hide();
        topicTag = getIntent().getStringExtra("extra_tag");
        stickyTabIndicator.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_nav_color, this));
        setupTitleBar();
        // topic is still null here, so this call returns at once; the header is filled when
        // loadTopic's callback runs.
        bindTopicInfo();
        loadTopic();

        // Pull-to-refresh is off. The only extra paging is the load-more tap, which asks for the
        // page after the last one loaded.
        pullToRefreshListView.setPullToRefreshEnabled(false);
        pullToRefreshListView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatuses(page + 1);
            }
        });

        listView = (ListView) pullToRefreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        listView.setSelector(ResourceUtils.getDrawable(R.drawable.transparent_selector));
        statusAdapter = new StatusListAdapter(this);
        statusAdapter.setCompactHeader(true);
        statusAdapter.applyFilter(topicTag);
        statusAdapter.setChannel("httl");
        listView.setAdapter(statusAdapter);
        listView.setOnItemClickListener(itemClickListener);

        // The header holds the topic info, the loading text, the recommend container and the
        // in-list tab row. It is added as a list header so that it scrolls with the statuses.
        headerView = LayoutInflater.from(this).inflate(R.layout.cmy_topic_world_header, null, true);
        loadingView = (TextView) headerView.findViewById(R.id.loading_view);

        tabIndicator = (LinearLayout) headerView.findViewById(R.id.tab_indicator);
        backgroundImage = (ImageView) headerView.findViewById(R.id.background_image);
        topicProfileImage = (ImageView) headerView.findViewById(R.id.topic_profile_image);

        recommendContainer = headerView.findViewById(R.id.recommend_topic_container);
        followButton = (TextView) headerView.findViewById(R.id.follow_btn);
        followedButton = (TextView) headerView.findViewById(R.id.followed_btn);
        topicInfoContainer = (RelativeLayout) headerView.findViewById(R.id.topic_info_container);

        listView.addHeaderView(headerView);


        // Both tab rows get the same handlers and start with their first tab selected, so their
        // child order must match.
        setupTabs(tabIndicator);
        setupTabs(stickyTabIndicator);

        pullToRefreshListView.setOnScrollListener(scrollListener);

        if (deleteReceiver == null) {
            deleteReceiver = new StatusDeleteReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter(
                    "com.sollenex.android.action.statusDelete"));
        }

        // The first page is requested before the topic arrives; the two loads run independently.
        loadStatuses(1);
        //消息刷新
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.statusPosted"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // Only the time-ordered list is reloaded after a post, one second later on
                        // the main thread worker; the hot order is left as it is.
                        if (orderType.equals("time")) {
                            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                                @Override
                                public void call() {
                                    loadStatuses(1);
                                }
                            }, 1000, TimeUnit.MILLISECONDS);

                        }
                    }
                }));
        // After a login the topic is fetched again, so the follow state and counts match the new
        // user.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        loadTopic();
                    }
                }));

        // Follow changes for a user made on other screens are copied onto the matching status
        // authors here.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("intent_action_follow_status_update"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        User user = intent.getParcelableExtra("extra_user");
                        updateFollowState(user);
                    }
                }));

        TrackEvent event = new TrackEvent(3400, 5);
        event.addProperty("topic_name", topicTag);
        EventTracker.track(event);
    }

    /**
     * Walks every loaded status, compares each author id with the given user, and copies the
     * follow flag where it differs. The adapter is redrawn only if at least one author changed, so
     * a broadcast about a user with no statuses here causes no redraw.
     */
    private void updateFollowState(User user) {
        if (user == null || this.statusAdapter == null) {
            return;
        }

        boolean isDirty = false;
        for (Status status : this.statusAdapter.getItems()) {
            if (status.getUser() != null && status.getUser().getUserId() == user.getUserId()) {
                if (status.getUser().isFollowing() != user.isFollowing()) {
                    status.getUser().setFollowing(user.isFollowing());
                    isDirty = true;
                }
            }
        }
        if (isDirty) {
            this.statusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both action bars share one LayoutParams with the action bar height and a top margin equal to
     * the status bar height. The status bar is translucent, so the content starts underneath it.
     */
    private void setupTitleBar() {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.custom_action_bar_height));
        frameParams.setMargins(0, StatusBarUtil2.getStatusBarHeight(this), 0, 0);
        transparentActionBar.setLayoutParams(frameParams);
        transparentActionBar.requestLayout();
        customActionBar.setLayoutParams(frameParams);
        customActionBar.requestLayout();

        actionTitleView.setText(topicTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forces the next updateHeaderForPosition call to reapply the status bar color for the current
        // scroll position.
        headerPinned = false;
        updateHeaderForPosition(listView.getFirstVisiblePosition());
    }

    /**
     * Opens the post screen only for a logged-in user. The draft is prefilled with the tag wrapped
     * in an anchor element and followed by a space, and is flagged to report a successful post.
     */
    @OnClick({R.id.post_topic_container})
    public void onPostTopicStatusClick() {
        if (UserSession.needsLogin()) {
            UserSession.startLogin(this);
        } else {
            Intent intent = new Intent(this, PostStatusActivity.class);
            intent.putExtra("extra_write_type", 3);
            intent.putExtra("extra_auto_text", String.format(Locale.CHINA, "<a href=\\\"\\\">%s</a> ", topicTag));
            intent.putExtra("extra_notify_post_success", true);
            intent.putExtra("extra_from","httl");
            startActivity(intent);
            EventTracker.track(new TrackEvent(3400, 2));
        }
    }

    @OnClick({R.id.action_back, R.id.back_btn})
    public void onBackClick() {
        this.finish();
    }

    /**
     * Nothing is shared until the topic has loaded or failed, since the share URL comes from it.
     * The thumbnail is the topic image URL when present; otherwise it is a bundled default bitmap,
     * decoded on each tap.
     */
    @OnClick({R.id.action_more, R.id.more_btn})
    public void onMoreClick() {
        if (topic == null) {
            return;
        }
        ShareMessage message = new ShareMessage();
        message.setUrl(topic.getShareUrl());
        message.setText(String.format(Locale.CHINA, "我刚刚发现了霜峰话题 %s ，欢迎一起来讨论。 %s", topicTag,
                topic.getShareUrl()));
        if (!TextUtils.isEmpty(topic.getImageUrl())) {
            message.setThumbImageUrl(topic.getImageUrl());
        } else {
            message.setThumbImage(BitmapFactory.decodeResource(ResourceUtils.getResources(), R.drawable.defalut_topic_avatar));
        }
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setShareType(13);
        shareDialog.setShareMessage(message);
        shareDialog.show();
    }

    // Scroll offset of the list's first visible child
    public int getListScrollY() {
        View firstChild = listView.getChildAt(0);
        // With no children laid out, the offset is taken as 0.
        if (firstChild == null) {
            return 0;
        }
        return -firstChild.getTop();
    }

    /**
     * Positions come from the list's own adapter, which counts the header rows. Those rows carry
     * no data object, so getItem returns null and the tap is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Status status = (Status) listView.getAdapter().getItem(position);
            if (status == null) {
                return;
            }
            // A click that the image utility handles itself ends here, without opening the detail
            // screen.
            if (ImageUrlUtil.interceptStatusClick(status, TopicWordActivity.this, "httl")) {
                return;
            }
            Intent intent = new Intent(TopicWordActivity.this, StatusDetailActivity.class);
            intent.putExtra("status", status);
            intent.putExtra("extra_source", "httl");
            intent.putExtra("extra_be_from_topic", TopicWordActivity.this.topicTag);
            // Request code 1 is the code onActivityResult checks for deletions and count updates
            // from the detail screen.
            startActivityForResult(intent, 1);
            EventTracker.track(new TrackEvent(3400, 1));
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, int totalItemCount) {

            // Runs synchronously on every scroll callback so that the bars follow the finger.
            updateHeaderForPosition(firstVisibleItem);

            // Time logging is posted to the main thread, where the adapter's list is changed.
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    logVisibleStatusTime(firstVisibleItem, visibleItemCount);
                }
            });
        }
    };

    @Override
    protected void setStatusBarMode(boolean darkColor) {
        StatusBarUtil2.setTranslucentStatusBar(this, true);
        setCustomStatusBar(true);
    }

    /**
     * Needs both topic and headerView, but only a null topic is checked, which covers the early
     * call in onCreate. The description block is hidden when the topic has no content.
     */
    private void bindTopicInfo() {
        if (topic == null) {
            return;
        }

        updateTopicCounts();

        TextView contentView = (TextView) headerView.findViewById(R.id.hash_tag_content);
        if (!TextUtils.isEmpty(topic.getContent())) {
            headerView.findViewById(R.id.hash_tag_content_container).setVisibility(View.VISIBLE);
            contentView.setText(topic.getContent());
        } else {
            headerView.findViewById(R.id.hash_tag_content_container).setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        }


        // A topic image is shown cropped round at 80dp, with the round default avatar while
        // loading, on failure or for an empty URL. RGB_565 uses two bytes per pixel and drops
        // alpha.
        if (!TextUtils.isEmpty(topic.getImageUrl())) {
            DisplayImageOptions imgOptions = ImageCacheUtil.defaultOptionsBuilder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnFail(R.drawable.default_topic_avatar_round)
                    .showImageForEmptyUri(R.drawable.default_topic_avatar_round)
                    .showImageOnLoading(R.drawable.default_topic_avatar_round)
                    .displayer(new RoundedAvatarDisplayer((int) DensityUtil.dpToPx(80), 1f))
                    .build();
            ImageLoader.getInstance().displayImage(topic.getImageUrl(), topicProfileImage, imgOptions);


            // A background color is honored only when the topic also has an image. It hides the
            // background image, tints the mask, and gives the post button a gradient whose two
            // ends are that same color, so the button looks solid.
            if (!TextUtils.isEmpty(topic.getBackgroundColor())) {

                backgroundImage.setVisibility(View.GONE);

                ImageView backgroundMask = (ImageView) headerView.findViewById(R.id.background_mask);

                backgroundMask.setBackgroundColor(Color.parseColor(topic.getBackgroundColor()));
                backgroundMask.setVisibility(View.VISIBLE);

                applyGradientBackground(Color.parseColor(topic.getBackgroundColor()), Color.parseColor(topic.getBackgroundColor()));
            }
        } else {
            // Without an image, the post button gets the default two-color blue gradient and the
            // background image stays as laid out.
            applyGradientBackground(ResourceUtils.getColor(R.color.gradient_blu_level1_begin),
                    ResourceUtils.getColor(R.color.gradient_blu_level1_end));
        }
    }

    /**
     * Builds a left-to-right linear gradient with every corner rounded by 20dp and sets it as the
     * post button's background. The eight radii are the x and y radius for each of the four
     * corners.
     */
    private void applyGradientBackground(int startColor, int endColor) {

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        float v = DensityUtil.dpToPx(20);
        float[] floats = new float[]{v, v, v, v, v, v, v, v};
        gradientDrawable.setCornerRadii(floats);
        postTopicBg.setBackgroundDrawable(gradientDrawable);

    }

    /**
     * Margins change only when the view's layout parameters support them; otherwise the call does
     * nothing.
     */
    private void setViewMargins(View view, int l, int t, int r, int b) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(l, t, r, b);
            view.requestLayout();
        }

    }


    /**
     * The title and the action bar text are always set from the tag. Counts, the delayed layout
     * check and the follow buttons follow only for a topic with a nonzero id, so the failure
     * placeholder shows just the title.
     */
    private void updateTopicCounts() {

        TextView topicTitle = (TextView) headerView.findViewById(R.id.hash_tag_title);
        TextView topicStatusCount = (TextView) headerView.findViewById(R.id.hash_tag_status_count);

        topicTitle.setText(topicTag);
        actionTitleView.setText(topicTag);
        if (topic.getId() == 0) {
            return;
        }

        // The count line is hidden when both counts are zero or less. Otherwise only positive
        // counts appear: 1200 followers and 0 statuses give just the follower form, and two
        // positive counts give both forms joined by a bar.
        if (topic.getStatusCount() <= 0 && topic.getFollowerCount() <= 0) {
            topicStatusCount.setVisibility(View.GONE);

        } else {
            topicStatusCount.setVisibility(View.VISIBLE);
            String followers = NumberFormatter.formatCompactRounded(topic.getFollowerCount());
            String statuses = NumberFormatter.formatCompactRounded(topic.getStatusCount());
            if (topic.getFollowerCount() > 0 && topic.getStatusCount() > 0) {
                topicStatusCount.setText(String.format(Locale.CHINA, "%s 人关注  |  %s 条讨论", followers, statuses));
            } else if (topic.getFollowerCount() > 0) {
                topicStatusCount.setText(String.format(Locale.CHINA, "%s 人关注", followers));
            } else if (topic.getStatusCount() > 0) {
                topicStatusCount.setText(String.format(Locale.CHINA, "%s 条讨论", statuses));
            }
        }

        // Waits 10ms so the title has been laid out and its line count is known. A title that
        // wraps to more than one line clears the info container's margins before the container is
        // shown.
        topicTitle.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (topicTitle.getLineCount() > 1) {
                    setViewMargins(topicInfoContainer, 0, 0, 0, 0);
                }
                topicInfoContainer.setVisibility(View.VISIBLE);

            }
        }, 10);

        updateFollowButtons();
    }

    /**
     * Shows exactly one of followed and follow, in both the action bar and the header, according
     * to the topic's flag. The same two listener objects are assigned on every call.
     */
    private void updateFollowButtons() {
        if (topic.isFollowing()) {
            actionFollowedView.setVisibility(View.VISIBLE);
            actionFollowView.setVisibility(View.GONE);
            followedButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);
        } else {
            actionFollowView.setVisibility(View.VISIBLE);
            actionFollowedView.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
            followedButton.setVisibility(View.GONE);
        }

        actionFollowView.setOnClickListener(followClickListener);
        followButton.setOnClickListener(followClickListener);
        actionFollowedView.setOnClickListener(unfollowClickListener);
        followedButton.setOnClickListener(unfollowClickListener);
    }

    /**
     * Offers to post a share status about the topic. On confirm, the status is sent with the
     * hashtag type and the topic id, and a toast reports the success or the error.
     */
    private void showShareDialog() {
        final String shareText = String.format(Locale.CHINA, "我刚刚关注了霜峰话题 %s 欢迎一起来讨论", topicTag);
        new MaterialDialog.Builder(this)
                .title(R.string.share_to_friends)
                .content(shareText)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                            @NonNull DialogAction which) {
                        ImageUrlUtil.shareAsStatus(getBaseContext(), getHttpService(), null, shareText, "hashtag", String.valueOf(topic.getId())).subscribe(new Observer<Status>() {
                            @Override
                            public void onError(Throwable error) {
                                ToastUtil.showError(error);
                            }

                            @Override
                            public void onNext(Status status) {
                                ToastUtil.show(getString(R.string.share_success));
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });
                    }
                }).show();
    }

    /**
     * Mirrors the follow path: only a successful result clears the flag and subtracts one follower
     * before redrawing. A failed request shows a toast rather than an error dialog.
     */
    private void unfollowTopic() {
        ApiSession.getHttpClient().unfollowTopic(topic.getId(), new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onSuccess(RequestResult object) {
                if (object.isSuccess()) {
                    topic.setFollowing(false);
                    topic.setFollowerCount(topic.getFollowerCount() - 1);
                    updateTopicCounts();
                } else {
                    ToastUtil.show(object.getMessage());
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                ToastUtil.showError(exception);
            }
        });
    }

    /**
     * Each child of the row is a tab whose first child carries the order tag. Tapping the tab that
     * is already selected does nothing. Otherwise the row is reset, the tapped tab is selected,
     * the list reloads from page 1 in the new order, and the same index is selected in the other
     * row.
     */
    public void setupTabs(final ViewGroup tabs) {
        for (int i = 0; i < tabs.getChildCount(); ++i) {
            ((ViewGroup) tabs.getChildAt(i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        return;
                    }
                    for (int i = 0; i < tabs.getChildCount(); ++i) {
                        setTabSelected((ViewGroup) tabs.getChildAt(i), false);
                    }
                    ViewGroup tab = (ViewGroup) v;
                    setTabSelected(tab, true);

                    View tabView = tab.getChildAt(0);
                    orderType = tabView.getTag().toString();
                    loadStatuses(1);

                    TrackEvent event = new TrackEvent(3400, 3);
                    event.addProperty("tab_name", orderType);
                    event.addProperty("topic_name", topicTag);
                    EventTracker.track(event);

                    //同时更新另一个Table
                    ViewGroup tabIndicator;
                    // The other row is chosen by visibility, not by which row was passed in. While
                    // the sticky row shows, the tap is taken to come from it and the header row is
                    // updated; otherwise the sticky row is updated. Example: a tap on index 1 of
                    // the visible sticky row also selects index 1 in the header row.
                    boolean toggleStates = stickyTabIndicator.getVisibility() == View.VISIBLE;
                    if (toggleStates) {
                        tabIndicator = TopicWordActivity.this.tabIndicator;
                    } else {
                        tabIndicator = stickyTabIndicator;
                    }
                    for (int i = 0; i < tabIndicator.getChildCount(); ++i) {
                        setTabSelected((ViewGroup) tabIndicator.getChildAt(i), false);
                    }
                    int index = tabs.indexOfChild(v);
                    tab = (ViewGroup) tabIndicator.getChildAt(index);
                    setTabSelected(tab, true);

                }
            });
        }
        // Each row starts with its first tab selected without firing its click handler, so no load
        // happens here.
        setTabSelected((ViewGroup) tabs.getChildAt(0), true);
    }

    /**
     * Expects child 0 to be the label and child 1 the underline. A selected tab gets a bold accent
     * label and a visible underline; the others get the theme text color and no underline.
     */
    private void setTabSelected(ViewGroup tab, boolean selected) {
        tab.setSelected(selected);
        TextView textView = (TextView) tab.getChildAt(0);
        View lineIndicator = tab.getChildAt(1);
        if (selected) {
            textView.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            lineIndicator.setVisibility(View.VISIBLE);
        } else {
            textView.setTextColor(
                    ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, this));
            textView.setTypeface(Typeface.DEFAULT);
            lineIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * On success the server's topic replaces the field. On failure, a blank topic holding only the
     * tag is used, so the header still shows the title. Called from onCreate and again after a
     * login.
     */
    private void loadTopic() {

        ApiSession.getHttpClient().getTopic(topicTag, new HostBoundRequest<Topic>(this) {
            @Override
            public void onSuccess(Topic object) {
                topic = object;
                bindTopicInfo();
            }

            @Override
            public void onFailure(SNBFClientException e) {
                topic = new Topic();
                topic.setTag(topicTag);
                bindTopicInfo();
            }
        });
    }


    /**
     * Position 0 or 1 means the header is still on screen. Only then does getListScrollY
     * measure scroll distance into the header, so the fade and sticky-tab logic run only in that
     * case.
     */
    private void updateHeaderForPosition(int position) {

        if (position <= 1) {
            headerPinned = false;
            //当headerView显示在顶部时
            float startAlpha = DensityUtil.dpToPx(100);
            // The scroll distance at which the header's tab row would sit under the bars; beyond
            // it, the sticky tab row is shown in its place.
            float headerTop = tabIndicator.getTop() - (StatusBarUtil2.getStatusBarHeight(this) + ResourceUtils.getDimension(R.dimen.custom_action_bar_height));
            float endAlpha = DensityUtil.dpToPx(154);
            float scrolledY = getListScrollY() + StatusBarUtil2.getStatusBarHeight(this) + ResourceUtils.getDimension(R.dimen.custom_action_bar_height);
            if (scrolledY > startAlpha) {
                float newAlpha = (scrolledY - startAlpha) / (endAlpha - startAlpha);
                if (scrolledY > endAlpha) {
                    newAlpha = 1;
                    transparentActionBar.setVisibility(View.GONE);
                }
                customActionBar.setAlpha(newAlpha);
                StatusBarUtil2.setStatusBarColor(this, alphaToColor(newAlpha));
                StatusBarUtil2.setStatusBarLightMode(getWindow());
            } else {
                // Below the start point the opaque bar is fully transparent and the status bar
                // goes back to translucent.
                transparentActionBar.setVisibility(View.VISIBLE);
                customActionBar.setAlpha(0);
                StatusBarUtil2.setTranslucentStatusBar(this, true);

            }

            if (getListScrollY() > headerTop) {
                stickyTabIndicator.setVisibility(View.VISIBLE);
            } else {
                stickyTabIndicator.setVisibility(View.GONE);
            }
        } else {
            // Once the header is off screen the sticky row stays visible, and the status bar is
            // set to the full nav color only once per pin.
            stickyTabIndicator.setVisibility(View.VISIBLE);
            if (!headerPinned) {
                headerPinned = true;

                StatusBarUtil2.setStatusBarColor(this, alphaToColor(1));
                StatusBarUtil2.setStatusBarLightMode(getWindow());
            }
        }
    }

    /**
     * Runs on the main thread worker with the indices captured when the scroll happened. It records when
     * each visible status first appeared and reports statuses that have scrolled away.
     */
    private void logVisibleStatusTime(int firstVisibleItem, int visibleItemCount) {
        // There is nothing to time without a list and at least one loaded status.
        if (listView == null || statusAdapter == null || statusAdapter.getCount() == 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        int headerCount = listView.getHeaderViewsCount();

        //索引从0开始
        int startIndex = firstVisibleItem - headerCount;
        if (startIndex <= 0) {
            startIndex = 0;
        }
        int endIndex = visibleItemCount - headerCount + firstVisibleItem - 1;

        if (endIndex > statusAdapter.getCount() - 1) {
            endIndex = statusAdapter.getCount() - 1;
        }

        Map<Long, Long> visibleStatuses = new ArrayMap<Long, Long>(); //key statusId  value 时间戳

        if (statusAdapter.getCount() == 0 || endIndex >= statusAdapter.getCount()) {
            return;
        }

        //取出当前可见区域内的所有statusID
        for (int index = startIndex; index <= endIndex; ++index) {
            // Each visible status is marked as seen now. Its first-seen time is stored only if
            // none is recorded yet, so a status that stays on screen keeps its original start. An
            // index error stops the scan and is logged.
            try {
                Status status = statusAdapter.getItems().get(index);
                visibleStatuses.put(status.getStatusId(), currentTime);

                if (statusViewTimes.get(status.getStatusId()) == null) {
                    statusViewTimes.put(status.getStatusId(), currentTime);
                }
            } catch (Exception e) {
                Logger2.debug("logStatusTime", e.getMessage());
                break;
            }
        }

        //循环比较，滑出可视区域且停留时间大于2秒钟的状态进行事件跟踪
        for (int i = 0; i < statusViewTimes.size(); i++) {
            Long statusId = statusViewTimes.keyAt(i);
            Long spent; //开始查看的时间戳(毫秒)

            if (visibleStatuses.get(statusId) != null) {
                continue;
            }

            // Example: a status first seen at 10000 and gone at 12500 is reported with a duration
            // of 2500; one gone at 11500 is only dropped.
            spent = statusViewTimes.get(statusId);

            if ((currentTime - spent) > 2 * 1000) { //超过两秒钟则认为是有效曝光
                TrackEvent event = new TrackEvent(3400, 10);
                event.addProperty("status_id", String.valueOf(statusId));
                event.addProperty("duration", String.valueOf(currentTime - spent));
                EventTracker.track(event);
            }

            // Every status that left the view is dropped whether or not it was reported, so coming
            // back later starts a new timing. i is stepped back because the remaining entries move
            // down into the freed slot.
            statusViewTimes.remove(statusId);
            i--;
        }
    }

    /**
     * Resets the footer, shows the loading text for page 1, and picks a request. Page 1 in hot
     * order hides the recommend container and clears the hide-first-card flag up front.
     */
    private void loadStatuses(final int pageNo) {

        pullToRefreshListView.resetFooter();

        //第一页请求置顶和加精的微讨论
        if (pageNo == 1) {
            loadingView.setVisibility(View.VISIBLE);
            if ("hot".equals(orderType)) {
                recommendContainer.setVisibility(View.GONE);
                statusAdapter.setHideFirstCard(false);
            }
        }

        if (pageNo == 1 && "time".equals(orderType)) {

            // Page 1 in time order waits for both the single pinned status and the page. zip emits
            // once both have arrived and fails if either request fails.
            Observable.zip(requestTopStatuses(0), requestStatusPage(pageNo), new Func2<ArrayList<Status>, ArrayList<Status>, Object>() {
                @Override
                public Object call(ArrayList<Status> topStatuses, ArrayList<Status> pageStatuses) {

                    // When a pinned status exists, it is put at index 0 of the page list, the
                    // adapter's hide-first-card flag is set, and the recommend container is shown
                    // and wired to the excellent-status screen. When none exists, the container
                    // and the flag are both turned off.
                    if (topStatuses != null && topStatuses.size() > 0) {
                        recommendContainer.setVisibility(View.VISIBLE);

                        recommendContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(TopicWordActivity.this, TopicExcellentActivity.class);
                                intent.putExtra("extra_tag", TopicWordActivity.this.topicTag);
                                startActivity(intent);

                                TrackEvent event = new TrackEvent(3400, 4);
                                event.addProperty("topic_name", topicTag);
                                EventTracker.track(event);
                            }
                        });

                        statusAdapter.setHideFirstCard(true);
                        pageStatuses.add(0, topStatuses.get(0));
                    }  else {
                        recommendContainer.setVisibility(View.GONE);
                        statusAdapter.setHideFirstCard(false);
                    }

                    return pageStatuses;
                }
            }).subscribe(new Action1<Object>() {
                @Override
                public void call(Object object) {
                    // The zip result is typed Object, so it is cast back to the status list here.
                    onStatusesLoaded((ArrayList<Status>) object, pageNo);
                }
            }, new Action1() {
                @Override
                public void call(Object object) {
                    onLoadError((Throwable) object);
                }
            });
        } else {
            // Other pages and orders request only the page itself.
            requestStatusPage(pageNo).subscribe(new Action1() {
                @Override
                public void call(Object object) {
                    onStatusesLoaded((ArrayList<Status>) object, pageNo);
                }
            }, new Action1() {
                @Override
                public void call(Object object) {
                    onLoadError((Throwable) object);
                }
            });
        }

    }

    private void onStatusesLoaded(ArrayList<Status> statuses, int pageNo) {
        // The page is recorded only on success. Page 1 replaces the items and later pages append
        // to them.
        page = pageNo;
        //更新页码

        if (pageNo == 1) {
            statusAdapter.setItems(statuses);
        } else {
            statusAdapter.appendItems(statuses);
        }
        statusAdapter.notifyDataSetChanged();
        pullToRefreshListView.stopLoading();
        loadingView.setVisibility(View.GONE);
        pullToRefreshListView.resetFooter();
        pullToRefreshListView.showLoadMoreFooter();
        // After a page-1 reload while the sticky row is shown, the list jumps to position 2 and
        // scrolls back by the status bar, the action bar and 40dp, so the first statuses are not
        // hidden under the pinned bars.
        if (stickyTabIndicator.getVisibility() == View.VISIBLE && pageNo == 1) {
            listView.setSelection(2);
            float offsetY = StatusBarUtil2.getStatusBarHeight(this) + ResourceUtils.getDimension(R.dimen.custom_action_bar_height) + DensityUtil.dpToPx(40);
            listView.smoothScrollBy(-(int) offsetY, 100);
        }

        // Fewer than 5 results is taken as the last page; an empty first page also shows the empty
        // view.
        if (statuses.size() < 5) {
            pullToRefreshListView.showNoMoreFooter();
            if (pageNo == 1 && statuses.size() == 0) {
                pullToRefreshListView.showEmptyView();
            }
        }
    }

    /**
     * Leaves the adapter items as they were; only the loading indicators are cleared, and the
     * error is shown in the list.
     */
    private void onLoadError(Throwable error) {
        pullToRefreshListView.stopLoading();
        pullToRefreshListView.showError(error);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The listener is handed to the client and turned into an Observable by its bindToActivity.
     * orderType is read at call time, so a tab change must set it before calling.
     */
    private Observable<ArrayList<Status>> requestStatusPage(final int page) {
        RxRefHostRequestListener<ArrayList<Status>> listener = new RxRefHostRequestListener<ArrayList<Status>>(this);
        ApiSession.getHttpClient().getTopicStatuses(topicTag, page, orderType, listener);
        return listener.bindToActivity(this);
    }

    /**
     * Asks for one pinned status of the topic. max_id is passed through from the caller, which
     * uses 0.
     */
    private Observable<ArrayList<Status>> requestTopStatuses(long max_id) {
        RxRefHostRequestListener<ArrayList<Status>> listener = new RxRefHostRequestListener<ArrayList<Status>>(this);
        ApiSession.getHttpClient().getTopicTopStatuses(topicTag, 0, max_id, 1, listener);
        return listener.bindToActivity(this);
    }

    /**
     * Builds a color from the nav color's last six hex digits with a new alpha prefix. Alpha 0.5
     * rounds to 128, which is hex 80, so a nav color ending in ffffff gives #80ffffff. A one-digit
     * hex value, such as 5 for alpha 0.02, is padded to 05.
     */
    private int alphaToColor(float alpha) {
        String stringAlpha = Integer.toString(Math.round(alpha * 255), 16);
        if (stringAlpha.length() == 1) {
            stringAlpha = "0" + stringAlpha;
        }
        String color = Integer.toHexString(ResourceUtils.getColorFromTheme(R.attr.attr_nav_color, this));
        Logger2.info("frostpeak_log", String.format(Locale.CHINA, "#%s%s", stringAlpha, color.substring(2)));
        return Color.parseColor(String.format(Locale.CHINA, "#%s%s", stringAlpha, color.substring(2)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 carries a deleted status id. The first match is removed and the loop stops
        // at once, because changing the list during a for-each iteration and then continuing would
        // throw.
        if (requestCode == 1 && resultCode == 2) {
            long statusId = data.getLongExtra("delete_status_id", 0);
            ArrayList<Status> statuses = statusAdapter.getItems();
            for (Status status : statuses) {
                if (status.getStatusId() == statusId) {
                    statuses.remove(status);
                    break;
                }
            }
            statusAdapter.notifyDataSetChanged();
        } else if (requestCode == 1 && resultCode == 5) {
            Status backStatus = data.getParcelableExtra("back_status");
            ArrayList<Status> statuses = statusAdapter.getItems();
            for (Status status : statuses) {
                if (status.getStatusId() == backStatus.getStatusId()) {
                    status.setRetweetsCount(backStatus.getRetweetsCount());
                    status.setCommentsCount(backStatus.getCommentsCount());
                    statusAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if onCreate registered it.
        if (deleteReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        }
    }


    @Override
    protected void applyTheme() {
        // Night mode uses the night style; otherwise the base class theme applies.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }


    /**
     * Handles deletes broadcast from elsewhere in the app, removing the first status with the
     * given id just as the detail-screen result does. The work is skipped while the list view or
     * the adapter is not set.
     */
    private class StatusDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long statusId = intent.getLongExtra("delete_status_id", 0);
            if (pullToRefreshListView != null && statusAdapter != null) {
                ArrayList<Status> statuses = statusAdapter.getItems();
                for (Status status : statuses) {
                    if (status.getStatusId() == statusId) {
                        statuses.remove(status);
                        break;
                    }
                }
                statusAdapter.notifyDataSetChanged();
            }
        }
    }
}
