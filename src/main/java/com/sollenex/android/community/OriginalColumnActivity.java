/*
 * Shows one author's column: a zooming header with the column's title, description and author, a
 * list of the author's posts, and a follow or write control that changes with who is viewing.
 * onCreate reads the author id, builds the bar and footers, and listens for a login broadcast. The
 * presenter then drives the screen by calling showHeader, setupList, setupShare, updateList and
 * the footer and click toggles. Follow and unfollow requests go through the API client, and each
 * success runs setFollowState. That method updates both follow controls, tells the presenter, and
 * broadcasts the new state to the rest of the app.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.GroupDialogHelper;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.community.adapter.OriginalArticleAdapter;
import com.sollenex.android.community.contract.StatusActionContract;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.OriginalColumnPresenter;
import com.sollenex.android.community.widget.PullToZoomListView;
import com.sollenex.android.community.widget.TransparentHeader;

import java.util.ArrayList;
import java.util.Locale;

import rx.android.content.ContentObservable;
import rx.Subscriber;

public class OriginalColumnActivity extends MVPBaseActivity {

    /**
     * Created in setupList, so updateList and item clicks need setupList to have run first.
     */
    private OriginalArticleAdapter adapter;

    private TransparentHeader header;
    private View emptyLayout;
    private PullToZoomListView listView;
    private View loadMoreFooter;
    private View emptyFooter;

    private ImageButton backButton;
    private ImageButton shareButton;
    /**
     * Assigned in showHeader. setFollowState writes to it, so it needs showHeader to have set it.
     */
    private TextView followButton;

    /**
     * Taken from the icon container built in showHeader. It is hidden while the list's first row
     * is showing and visible once that row scrolls past.
     */
    private ImageButton actionButton;

    /**
     * The id of the author whose column is shown, read from "extra_user_id". It is compared with
     * the session user id to tell the owner's own column apart.
     */
    private long authorId;

    /**
     * Item taps are ignored while this is false. Only setItemClickEnabled changes it.
     */
    private boolean clickEnabled = true;

    @Override
    public BasePresenter createPresenter() {
        // Delegates to buildPresenter, so the presenter is always an OriginalColumnPresenter bound
        // to authorId.
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1. Any negative id ends the activity before the layout is set, so
        // no view or subscription is created for it.
        authorId = getIntent().getLongExtra("extra_user_id", -1);
        if (authorId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.original_column_activity);

        getSupportActionBar().hide();

        listView = (PullToZoomListView) findViewById(R.id.original_list);
        header = (TransparentHeader) findViewById(R.id.transparentheader);
        // The bar covers both the status bar and the title bar. The top padding keeps its content
        // below the status bar, which setStatusBarMode makes translucent.
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // The bar height is the status bar height plus the title bar height. For example, 24 px
        // plus 48 px gives a 72 px bar.
        params.height = StatusBarUtil2.getStatusBarHeight(this) + DensityUtil.getTitleBarHeight(this);
        header.setLayoutParams(params);
        header.setPadding(0, StatusBarUtil2.getStatusBarHeight(this), 0, 0);
        emptyLayout = findViewById(R.id.empty_view);

        // Both helpers need the header and list looked up first. initBackButton reads the back
        // button from the header, and initFooters adds views to the list.
        initBackButton();
        // The footers are added here, before setupList gives the list its adapter. Older platform
        // versions accept footers only before an adapter is set.
        initFooters();

        //埋点
        TrackEvent event = new TrackEvent(2702, 0);
        event.addProperty("author_id", String.valueOf(authorId));
        EventTracker.track(event);

        //登陆事件
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN")).subscribe(new DefaultSubscriber<Intent>() {
            @Override
            public void onNext(Intent result) {
                ((StatusActionContract.Presenter) mPresenter).onLoggedIn();
            }
        }));
    }

    @Override
    protected void setStatusBarMode(boolean overlap) {
        // The overlap argument is ignored. The status bar is always made translucent and the super
        // call always gets true, because the header bar is drawn under it.
        StatusBarUtil2.setTranslucent(this);
        super.setStatusBarMode(true);
    }

    public StatusActionContract.Presenter buildPresenter() {
        return new OriginalColumnPresenter(this, authorId);
    }

    /**
     * Builds the list's content header and fills the bar's icon area from the column data. It
     * needs a non-null user on the Original. It assigns followButton, shareButton and
     * actionButton, which setFollowState and setupShare then rely on.
     */
    public void showHeader(final Original original) {
        View headerView = LayoutInflater.from(this).inflate(R.layout.original_column_header, null, false);
        // The bar lies over the list's top, so the header's words start below it.
        headerView.setPadding(0, header.getLayoutParams().height, 0, 0);
        AutoResizeTextView titleView = (AutoResizeTextView) headerView.findViewById(R.id.original_column_title);
        TextView description = (TextView) headerView.findViewById(R.id.original_column_description);
        TextView authorName = (TextView) headerView.findViewById(R.id.original_author_name);
        TextView followCount = (TextView) headerView.findViewById(R.id.original_author_follow_count);
        followButton = (TextView) headerView.findViewById(R.id.follow_action);
        final ImageView profile = (ImageView) headerView.findViewById(R.id.original_author_profile);

        titleView.setText(original.getTitle());
        description.setText(original.getDescription());
        authorName.setText(original.getUser().getScreenName());
        String countTemp = "%d 人关注";
        // Locale.CHINA fixes the number format, so a count of 1200 is written as "1200 人关注".
        followCount.setText(String.format(Locale.CHINA, countTemp, original.getUser().getFollowersCount()));

        View iconContainer = LayoutInflater.from(getBaseContext()).inflate(R.layout.original_page_icon_container, null, true);
        shareButton = (ImageButton) iconContainer.findViewById(R.id.original_share);
        this.actionButton = (ImageButton) iconContainer.findViewById(R.id.original_action);

        // When the viewer owns the column, both controls open the editor and the follow state is
        // never set. Otherwise setFollowState wires them from the user's isFollowing flag.
        if (original.getUser().getUserId() == UserSession.getInstance().getUserId()) {
            followButton.setText("写专栏");
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.track(2702, 1);
                    openRichTextEditor();
                }
            });

            this.actionButton.setImageResource(R.drawable.nav_icon_tweet);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.track(2702, 4);
                    openRichTextEditor();
                }
            });
        } else {
            // 已经关注了，显示关注状态
            if (original.getUser().isFollowing()) {
                // setFollowState runs here only after followButton and actionButton are assigned
                // above, because it writes to both.
                setFollowState(true);
            } else {
                setFollowState(false);
            }
        }

        // 头像按钮
        DisplayImageOptions options = ImageCacheUtil.newOptionsBuilder().showImageOnFail(R.drawable.profile_blue_30)
                .showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnLoading(R.drawable.profile_blue_30)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(32.0f)))
                .build();
        String profileUrl = original.getUser().getProfileDefaultImageUrl();
        // The same placeholder image is shown while loading, on failure and for an empty URL, and
        // is drawn with 32 dp rounded corners.
        ImageLoader.getInstance().displayImage(profileUrl, profile, options, new ImageCacheUtil.ImageLoadListener());
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OriginalColumnActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_user", original.getUser());
                // Request code 1000 is not handled in onActivityResult, so whatever the profile
                // screen returns is not acted on here.
                startActivityForResult(intent, 1000);
                TrackEvent event = new TrackEvent(2702, 7);
                event.addProperty("author_id", String.valueOf(authorId));
                EventTracker.track(event);
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL
        );
        iconContainer.setLayoutParams(params);
        // The share and action buttons sit at the right edge of the bar, centred vertically.
        header.addViewWithParams(iconContainer, params);
        header.setTitle(original.getTitle());

        listView.setContentHeader(headerView);


        // The single decoded bitmap serves as both the bar's background and the list's zoom image.
        final Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.original_column_bg);
        header.setHeaderBackground(background);
        listView.setZoomBitmap(background);
    }

    /**
     * Keeps the presenter, both follow controls and other screens in step with one follow state.
     * Each call replaces the click listeners on followButton and actionButton. When following,
     * they ask to confirm an unfollow; when not, they send a follow request. Both need showHeader
     * to have run.
     */
    public void setFollowState(boolean isFollowing) {
        if (isFollowing) {
            ((StatusActionContract.Presenter) mPresenter).setLiked(true);
            followButton.setText("已关注");
            this.actionButton.setImageResource(R.drawable.nav_icon_check_night);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmUnfollow();

                    TrackEvent event = new TrackEvent(2702, 8);
                    event.addProperty("author_id", String.valueOf(authorId));
                    EventTracker.track(event);
                }
            });
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmUnfollow();

                    TrackEvent event = new TrackEvent(2702, 9);
                    event.addProperty("author_id", String.valueOf(authorId));
                    EventTracker.track(event);
                }
            });
        } else {
            ((StatusActionContract.Presenter) mPresenter).setLiked(false);
            followButton.setText("关注作者");
            this.actionButton.setImageResource(R.drawable.nav_icon_add_night);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followAuthor();

                    TrackEvent event = new TrackEvent(2702, 2);
                    event.addProperty("author_id", String.valueOf(authorId));
                    EventTracker.track(event);
                }
            });
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followAuthor();

                    TrackEvent event = new TrackEvent(2702, 5);
                    event.addProperty("author_id", String.valueOf(authorId));
                    EventTracker.track(event);
                }
            });
        }

        // The broadcast User carries only the id and the follow flag. Receivers should read just
        // those two fields.
        User user = new User();
        user.setUserId(authorId);
        user.setFollowing(isFollowing);
        Intent intent = new Intent("intent_action_follow_status_update");
        intent.putExtra("extra_user", user);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void initBackButton() {
        backButton = header.getBackButton();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initFooters() {
        // The progress spinner is made visible from the start, so the footer shows loading until
        // updateList hides it.
        loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.widget_list_load_more, null, false);
        loadMoreFooter.findViewById(R.id.load_more_progress).setVisibility(View.VISIBLE);
        listView.addFooterView(loadMoreFooter);

        emptyFooter = LayoutInflater.from(this).inflate(R.layout.original_content_empty, null, false);
        String empty_self = getString(R.string.original_empty_self);
        String empty_others = getString(R.string.original_empty_others);
        // The owner sees one empty-column message and any other viewer sees another.
        String full_text = authorId == UserSession.getInstance().getUserId() ? empty_self : empty_others;
        ((TextView) emptyFooter.findViewById(R.id.empty_desc)).setText(full_text);
        // Match-parent size lets the empty message fill the list's space below the header. It
        // stays GONE until updateList finds no items.
        emptyFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        emptyFooter.setVisibility(View.GONE);
        listView.addFooterView(emptyFooter);
    }

    /**
     * Sets up the adapter for the given user and binds the item-tap and scroll listeners. It must
     * run before updateList, which writes into the adapter's items.
     */
    public void setupList(User user) {
        adapter = new OriginalArticleAdapter(this, user);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!clickEnabled) {
                    return;
                }
                // List positions count header views, so the header count is taken off. For
                // example, with 2 headers, position 5 maps to item 3. The footer check stops taps
                // on the load-more or empty footer from reaching getItems.
                int index = i - listView.getHeaderViewsCount();
                if (index >= 0 && i < listView.getCount() - listView.getFooterViewsCount()) {
                    if (!clickEnabled) {
                        return;
                    }
                    PublicTimelineStatus item = adapter.getItems().get(index);
                    Intent intent = new Intent(getBaseContext(), StatusDetailActivity.class);
                    intent.putExtra("status_id", item.getStatusId());
                    intent.putExtra("extra_source", "cltl");
                    startActivity(intent);
                    TrackEvent event = new TrackEvent(2702, 6);
                    event.addProperty("author_id", String.valueOf(authorId));
                    event.addProperty("status_id", String.valueOf(item.getStatusId()));
                    EventTracker.track(event);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // 上拉加载更多
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    // A stop at the last position (the final footer row) asks the presenter for
                    // more via setFavored(false).
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1){
                        ((StatusActionContract.Presenter) mPresenter).setFavored(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the first row is on screen, the bar is transparent only when that row's
                // top sits at 0. The title fades in as the row's bottom rises past the bar. For
                // example, a bar 120 px tall with the row bottom at 90 gives alpha (120-90)/120 =
                // 0.25.
                if (firstVisibleItem == 0) {
                    int y = 0, bottom = 0;
                    View view = listView.getChildAt(0);
                    // Before any child is laid out, y and bottom stay 0. The bar is then
                    // transparent and the title fully opaque.
                    if (view != null) {
                        y = view.getTop();
                        bottom = view.getBottom();
                    }
                    if (y == 0) {
                        header.makeTransparent();
                    } else {
                        header.makeOpaque();
                    }

                    if (bottom < header.getHeight()) {
                        float alpha = (float) (header.getHeight() - bottom) / (float) header.getHeight();
                        header.getHeaderTitle().setAlpha(alpha);
                    } else {
                        header.getHeaderTitle().setAlpha(0);
                    }

                    OriginalColumnActivity.this.actionButton.setVisibility(View.INVISIBLE);
                } else {
                    // Once the first row has scrolled away, the title is fully shown and the
                    // action button takes over the follow or write action in the bar.
                    header.getHeaderTitle().setAlpha(1);
                    OriginalColumnActivity.this.actionButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the share button and builds the share message on each tap. It needs showHeader to have
     * created shareButton.
     */
    public void setupShare(final String title) {
        this.shareButton.setVisibility(View.VISIBLE);
        this.shareButton.setTag(title);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackEvent event = new TrackEvent(2702, 3);
                event.addProperty("author_id", String.valueOf(authorId));
                EventTracker.track(event);

                ShareMessage message = new ShareMessage();

                // The title is split at its last "http". For example, in a 20-character title
                // whose last "http" starts at index 12, characters 0–11 become the title and 12–19
                // become both the text and the URL. The title needs at least one "http", or
                // substring is given -1. The full title is kept under "wx_title".
                int firstHttps = title.lastIndexOf("http");
                String firstPart = title.substring(0, firstHttps);
                String lastPart = title.substring(firstHttps);
                message.setTitle(firstPart);
                message.setText(lastPart);
                message.setUrl(lastPart);
                message.getTitleMap().put("wx_title", title);
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_rectangle);
                message.setThumbImage(thumb);

                ShareDialog dialog = new ShareDialog(OriginalColumnActivity.this);
                dialog.setShareType(7);
                dialog.setShareMessage(message);
                dialog.showDialog();
            }
        });
    }

    /**
     * fromStart replaces the items and otherwise appends them. An empty first page shows the empty
     * footer. The load-more footer is hidden after every update, so the presenter must call
     * setLoadMoreVisible to show it again.
     */
    public void updateList(ArrayList<PublicTimelineStatus> statuses, boolean fromStart) {
        if (fromStart) {
            adapter.getItems().clear();
        }
        adapter.getItems().addAll(statuses);
        // The empty footer is shown only when no items exist after merging. Any item hides it.
        if (adapter.getItems().size() == 0) {
            emptyFooter.setVisibility(View.VISIBLE);
        } else {
            emptyFooter.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();

        loadMoreFooter.setVisibility(View.GONE);
    }

    private void followAuthor() {
        // Progress is hidden both on completion and on error. Only a result in onNext switches the
        // state to following and opens the friendship group dialog.
        showProgress();

        RxRefHostRequestListener<RequestResult> requestListener = new RxRefHostRequestListener<>(this);
        getApiClient().followUser(authorId, requestListener);
        // bindToActivity ties the result stream to this activity before the subscriber is
        // attached.
        requestListener.bindToActivity(this).subscribe(new Subscriber<RequestResult>() {
            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
            }

            @Override
            public void onNext(RequestResult requestResult) {
                setFollowState(true);
                GroupDialogHelper.showFriendshipGroups(OriginalColumnActivity.this, authorId);
            }
        });
    }

    private void confirmUnfollow() {
        // Only the positive button sends the unfollow request. Cancel just closes the dialog and
        // leaves the state unchanged.
        new MaterialDialog.Builder(this).content(R.string.confirm_cancel_attention_people).positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        showProgress();
                        RxRefHostRequestListener<RequestResult> result = new RxRefHostRequestListener<>(OriginalColumnActivity.this);
                        getApiClient().unfollowUser(authorId, result);
                        result.bindToActivity(OriginalColumnActivity.this).subscribe(new Subscriber<RequestResult>() {
                            @Override
                            public void onCompleted() {
                                hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgress();
                            }

                            @Override
                            public void onNext(RequestResult result1) {
                                // The state switches to not following only on a successful result.
                                // After an error, the buttons stay as they were.
                                setFollowState(false);
                            }
                        });
                    }
                }).show();
    }

    private void openRichTextEditor() {
        Intent intent = new Intent(getBaseContext(), RichTextActivity.class);
        // Request code 1 is the one onActivityResult checks. An OK result from the editor makes
        // the presenter run onShare.
        intent.putExtra("extra_original_value", true);
        startActivityForResult(intent, 1);
    }

    public void setLoadMoreVisible(boolean status) {
        // This changes visibility only. After removeLoadMore, the footer is off the list and this
        // call has no visible effect.
        loadMoreFooter.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    public void removeLoadMore() {
        // Takes the load-more footer off the list for good. The scroll end check then reaches the
        // last remaining row instead.
        listView.removeFooterView(loadMoreFooter);
    }

    public void setItemClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    @Override
    protected void applyTheme() {
        // Night mode uses its own style. Otherwise the base activity picks the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1, the editor, is acted on. Profile results under
        // 1000 and cancelled results are dropped.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                ((StatusActionContract.Presenter) mPresenter).onShare();
            }
        }
    }
}
