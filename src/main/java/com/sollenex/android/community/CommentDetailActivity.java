/*
 * Shows one comment with its replies. onCreate reads the status, comment and comment id from the
 * intent. loadComment fetches the comment and, when asked to refresh, calls loadReplies, which
 * fetches a page that appendComments either replaces or extends. The shared fields page and
 * sortType drive every replies request, and the pull-to-refresh listener, the load-more footer and
 * the sort menu each set them before loading. Local broadcasts for new replies, deletions,
 * paid-mention answers and likes keep the header comment and the list in step, and pressing back
 * hands the current comment back as the activity result.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ImageActivity;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SNBTextViewWithExpand;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.community.adapter.CommentAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stockchart.view.PopupWindowWithMask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class CommentDetailActivity extends BaseActivity {

    /**
     * Holds the reply rows; the broadcast handlers and appendComments change its item list
     * directly and then call notifyDataSetChanged.
     */
    private CommentAdapter adapter;
    /**
     * One-based page of replies to request next. Page 1 makes the next successful load replace the
     * list; higher pages append after filtering duplicates.
     */
    private int page = 1;
    /**
     * Reply order sent to the server and shown in both sticky headers. 0 selects the first label,
     * and any other value selects the second. Sort menu options carry their type as a view tag.
     */
    private int sortType = 0;
    private SNBPullToRefreshListView pullToRefreshList;
    private ListView listView;
    private CommentActionController detailHelper;
    /**
     * Built on the first showSortMenu call and reused afterwards, so its selected colour persists
     * between openings.
     */
    private PopupWindowWithMask sortMenu;
    /**
     * Set in onResume so that onPause can report how long the page was visible.
     */
    private long resumeTime;
    /**
     * Copied from the status in onCreate; stays null when no status was passed, and is sent as-is
     * with the pause event.
     */
    private String source;

    @BindView(R.id.bottom_menu_write_comment) RelativeLayout writeCommentView;
    @BindView(R.id.bottom_menu_comment_hint) TextView commentHintView;
    @BindView(R.id.bottom_menu_like_status) FrameLayout likeView;
    @BindView(R.id.bottom_menu_like_icon) ImageView likeIcon;
    @BindView(R.id.bottom_menu_like_count) TextView likeCountView;
    @BindView(R.id.bottom_menu_share_comment) View shareComment;
    /**
     * toolBar is made visible once in initViews, while stickyHeader's visibility follows the
     * scroll position in onListScrolled; bindStickyHeader fills both the same way.
     */
    @BindView(R.id.middle_tool_bar) View toolBar;
    @BindView(R.id.sticky_header) View stickyHeader;

    /**
     * Views of the detail header; ButterKnife can bind them only after initViews has added the
     * inflated header to the list.
     */
    @BindView(R.id.user_profile) ImageView userProfile;
    @BindView(R.id.user_name) TextView userName;
    @BindView(R.id.user_verify) UserVerifiedIconsView userVerify;
    @BindView(R.id.create_at) TextView createAt;
    @BindView(R.id.user_remark) TextView userRemark;
    @BindView(R.id.comment_text) SnowBallTextView commentTextView;
    @BindView(R.id.comment_image) ImageView commentImage;
    @BindView(R.id.comment_image_gif) ImageView commentImageGif;
    @BindView(R.id.comment_reply_text) SNBTextViewWithExpand replyTextView;

    /**
     * May be null when the caller passed no status; every use checks for that.
     */
    private Status status;
    /**
     * Null until the intent supplies it or loadComment succeeds, and replaced wholesale on each
     * successful fetch.
     */
    private Comment comment;
    private long commentId;

    /**
     * The id extra takes precedence over the comment extra. When neither is present, a toast is
     * shown and setup stops before any view, request or subscription is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        setTitle("评论详情");
        status = getIntent().getParcelableExtra("extra_status");
        if (status != null) {
            source = status.getFrom();
        }

        comment = getIntent().getParcelableExtra("extra_comment");

        // A missing extra reads as 0, which is treated as no id.
        commentId = getIntent().getLongExtra("extra_comment_id", 0);
        if (commentId == 0) {
            if (comment == null) {
                ToastUtil.show(getString(R.string.comment_not_exist));
                return;
            }

            commentId = comment.getId();
        }
        setPageInfo(1703, String.valueOf(commentId), "评论详情");
        initViews();

        // Runs after initViews because every handler uses adapter, which initViews creates.
        bindSubscriptions();
    }

    /**
     * Subscribes to four local broadcasts: new comment, deleted comment, paid-mention answer and
     * like change. Each handler only touches this screen's comment, adapter and counts.
     */
    private void bindSubscriptions() {
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.commentSuccess"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        Comment newComment = intent.getParcelableExtra("extra_comment");
                        if (newComment.getReplyComment() == null) {
                            return;
                        }

                        // A reply to the header comment itself is always inserted, with its reply
                        // target cleared. A reply to another reply is inserted only when that
                        // reply is already loaded; for example, answering a row on an unloaded
                        // page adds nothing here.
                        long replyId = newComment.getReplyComment().getId();
                        boolean isReplyComment = true;
                        if (replyId != commentId) {
                            // 被回复的评论在当前列表里才插入
                            isReplyComment = false;
                            for (Comment comment : adapter.getItems()) {
                                if (comment.getId() == replyId) {
                                    isReplyComment = true;
                                    break;
                                }
                            }
                        } else {
                            newComment.setReplyComment(null);
                        }

                        if (isReplyComment) {
                            // New replies go to the top whatever sortType is. loadComment(false)
                            // then refetches the header comment, so the reply count in the sticky
                            // headers updates without reloading the list.
                            adapter.getItems().add(0, newComment);
                            adapter.notifyDataSetChanged();
                            ToastUtil.show(getString(R.string.comment_success));

                            loadComment(false);
                        }
                    }
                }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.deleteComment"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // Only the header comment is refetched, so the counts update while the
                        // list keeps its current rows until the next refresh.
                        loadComment(false);
                    }
                }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.statusDetailPaidMentionCommentSuccess"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        // Reloads the replies with the current page value. page is not reset here,
                        // so after a load-more this requests that later page and appends its rows
                        // after duplicate filtering.
                        loadComment(true);
                    }
                }));

        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.likeComment"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        Comment likedComment = intent.getParcelableExtra("extra_comment");
                        if (likedComment == null) {
                            return;
                        }

                        // The header comment is updated only when the ids match, and its bottom
                        // bar is then redrawn.
                        if (comment != null && comment.getId() == likedComment.getId()) {
                            comment.setLiked(likedComment.isLiked());
                            comment.setLikeCount(likedComment.getLikeCount());

                            refreshCommentViews();
                        }

                        // The loop variable shadows the comment field, so inside the loop comment
                        // is the list row. Only the first row whose liked state differs is
                        // changed; a row already in the broadcast state triggers no redraw.
                        for (Comment comment : adapter.getItems()) {
                            if (comment.getId() == likedComment.getId() && comment.isLiked() != likedComment.isLiked()) {
                                comment.setLiked(likedComment.isLiked());
                                comment.setLikeCount(likedComment.getLikeCount());
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }));
    }

    /**
     * Order matters here: the header is inflated and added before ButterKnife.bind so its views
     * exist, and before setAdapter as ListView expects header views to be added first.
     */
    private void initViews() {
        pullToRefreshList = findViewById(R.id.comment_list);
        pullToRefreshList.setIgnoreWindowFocusChangedEvent(true);
        pullToRefreshList.setOnRefreshListener(refreshListener);
        pullToRefreshList.setOnMoreClickListener(moreListener);
        pullToRefreshList.setOnScrollListener(scrollListener);
        // The pull-to-refresh widget wraps the real ListView, which takes the header and the
        // adapter.
        listView = (ListView) pullToRefreshList.getRefreshableView();

        ViewGroup detailView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.comment_detail_header, listView, false);
        listView.addHeaderView(detailView);
        ButterKnife.bind(this);

        adapter = new CommentAdapter(this);
        adapter.setStatus(status);
        listView.setAdapter(adapter);
        adapter.setCommentActionListener(commentActionListener);
        adapter.notifyDataSetChanged();

        detailHelper = new CommentActionController(this, status, adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        toolBar.setVisibility(View.VISIBLE);

        // Both branches fetch from the server and load replies. When the intent carried a comment
        // it is bound first, so the header shows content before the request returns.
        if (comment == null) {
            loadComment(true);
        } else {
            bindCommentData();
            loadComment(true);
        }
    }

    /**
     * Rebinds the bottom bar from the comment field: the reply hint, the write button, the like
     * icon and count, and the share button. It runs after every change to comment, and each
     * setOnClickListener call replaces the previous listener rather than adding another. comment
     * must not be null.
     */
    private void refreshCommentViews() {
        if (comment.getUser() != null) {
            String defaultHint = String.format(Locale.CHINA, "回复@%s", comment.getUser().getScreenName());
            commentHintView.setText(defaultHint);
        }

        writeCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(createPageEvent(1703, 0));

                // Logged-out users get the login prompt instead of the reply screen.
                if (UserSession.needsLogin()) {
                    UserSession.promptLogin(CommentDetailActivity.this);
                } else {
                    if (status != null) {
                        CommentHelper.openCommentReply(comment, status, CommentDetailActivity.this);
                    } else {
                        CommentHelper.openCommentReply(comment, status, CommentDetailActivity.this);
                    }
                }
            }
        });

        // The order of this attribute array fixes the indices below: 1 is the liked icon and 2 the
        // unliked one. The TypedArray must be recycled once read.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_text_level2_color, R.attr.attr_icon_toolbar_liked, R.attr.attr_icon_toolbar_like});
        if (comment.isLiked()) {
            likeIcon.setImageResource(a.getResourceId(1, 2));
        } else {
            likeIcon.setImageResource(a.getResourceId(2, 2));
        }
        a.recycle();


        setCountText(likeCountView, comment.getLikeCount());
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(createPageEvent(1703, 1));

                Animation anim = AnimationUtils.loadAnimation(CommentDetailActivity.this, R.anim.like_click_anim);
                likeIcon.startAnimation(anim);
                toggleLike();
            }
        });


        // Sharing is hidden only for a private status; with no status the share button is shown.
        if (status != null && status.isPrivate()) {
            shareComment.setVisibility(View.GONE);
        } else {
            shareComment.setVisibility(View.VISIBLE);
            shareComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track(createPageEvent(1703, 2));
                    showShareDialog();
                }
            });
        }
    }

    /**
     * The dialog receives the comment to share plus a request callback. When the dialog calls
     * request with a share type, the callback posts the share for commentId and returns an
     * observable bound to this activity.
     */
    private void showShareDialog() {
        ShareDialog dialog = new ShareDialog(this);
        ShareMessage shareMessage = new ShareMessage();
        shareMessage.setComment(comment);
        dialog.setShareMessage(shareMessage);
        dialog.setShareType(0);
        dialog.setShareRequest(new CommentActionRequest() {
            @Override
            public rx.Observable<JsonObject> request(int type) {
                RxRefHostRequestListener<JsonObject> listener = new RxRefHostRequestListener<>(CommentDetailActivity.this);
                ApiSession.getHttpClient().shareComment(commentId, type, listener);
                return listener.bindToActivity(CommentDetailActivity.this);
            }
        });

        dialog.showDialog();
    }

    /**
     * Sends like or unlike according to the current flag, then changes the local count and flag at
     * once without waiting for the answer, and redraws the bar. The callbacks only show toasts, so
     * the local values stay until a later loadComment replaces comment.
     */
    private void toggleLike() {
        HttpCallback mHttpCallback = new HttpCallback<RequestResult>() {
            @Override
            public void onFailure(SNBFClientException cause) {
                ToastUtil.showError(cause);
            }

            @Override
            public void onSuccess(RequestResult result) {
                if (!result.isSuccess()) {
                    ToastUtil.showRes(R.string.operation_failed);
                }
            }
        };
        if (!comment.isLiked()) {
            ApiSession.getHttpClient().likeComment(commentId, mHttpCallback);
            comment.setLikeCount(comment.getLikeCount() + 1);
            comment.setLiked(true);

            ImageUrlUtil.notifyLiked();
        } else {
            ApiSession.getHttpClient().unlikeComment(commentId, mHttpCallback);
            comment.setLikeCount(comment.getLikeCount() - 1);
            comment.setLiked(false);
        }

        refreshCommentViews();
    }

    /**
     * Hides the view for zero or negative counts. Otherwise it shortens large counts. Division is
     * on ints, so values are truncated, not rounded: 999 gives "999", 1999 gives 1999/100=19 and
     * 19/10.0=1.9, so "1.9k". 56789 gives 56789/1000=56, so "5.6w". 123456 gives 123456/10000=12,
     * so "12w".
     */
    private void setCountText(TextView countView, int count) {
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            String countText = String.valueOf(count);
            if (count >= 100000) {
                countText = String.format(Locale.CHINA, "%dw", (int) Math.floor(count / 10000));
            } else if (count >= 10000) {
                countText = String.format(Locale.CHINA, "%.1fw", Math.floor(count / 1000) / 10d);
            } else if (count >= 1000) {
                countText = String.format(Locale.CHINA, "%.1fk", Math.floor(count / 100) / 10d);
            }

            countView.setText(countText);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    // 全部回复和排序
    private void refreshStickyHeaders() {
        bindStickyHeader(toolBar);
        bindStickyHeader(stickyHeader);
    }

    /**
     * Both header copies contain views with the same ids, so lookups are scoped to the passed
     * header. It reads the reply count from comment, which must be non-null.
     */
    private void bindStickyHeader(View header) {
        TextView countView = header.findViewById(R.id.retweet_comment_count_view);
        final TextView sortView = header.findViewById(R.id.sort_comment);

        countView.setText(String.format(Locale.CHINA, "全部回复 %d", comment.getReplyCount()));
        sortView.setText(sortType == 0 ? "按赞" : "按最新");
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu(sortView);
            }
        });
    }

    /**
     * Places the popup below the sort label, or above it when it would run past the screen bottom.
     * menuHeight is a fixed 140dp estimate, not a measured size. For example, at density 3 it is
     * 420px: with the label at y=1700, 60px tall, on a 1920px screen, 1700+60+420=2180 exceeds
     * 1920. yoffset becomes -480 and the bottom arrow is shown.
     */
    private void showSortMenu(TextView sortView) {
        if (sortMenu == null) {
            createSortMenu();
        }

        int[] loc = new int[2];
        sortView.getLocationInWindow(loc);

        View contentView = sortMenu.getContentView();
        int menuHeight = (int) DensityUtil.dp2px(140.0F);
        int yoffset = 0;
        View topArrow = contentView.findViewById(R.id.iv_up);
        View bottomArrow = contentView.findViewById(R.id.iv_down);
        int viewHeight = sortView.getMeasuredHeight();
        // 下方放不下时菜单显示在上方
        if (loc[1] + viewHeight + menuHeight > DensityUtil.getScreenHeight(this)) {
            yoffset = -menuHeight - viewHeight;
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.VISIBLE);
        } else {
            topArrow.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.GONE);
        }

        // On API 23 and lower, neither arrow is shown, whichever side was chosen above.
        if (Build.VERSION.SDK_INT <= 23) {
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.GONE);
        }

        int popupWidth = sortMenu.getWidth();
        int viewWidth = sortView.getWidth();
        // Centres the popup horizontally on the label. For example, a 255px popup over a 150px
        // label gives -(105)/2 = -52, since int division truncates toward zero.
        int xoffset = -(popupWidth - viewWidth) / 2;
        sortMenu.showAsDropDown(sortView, xoffset, yoffset);
    }

    /**
     * Builds the popup from the sort menu layout. Every TextView child of type_list must carry an
     * integer tag, because Integer.valueOf throws NumberFormatException otherwise.
     */
    private void createSortMenu() {
        ViewGroup sortMenuView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.comment_detail_comment_sort_menu, null);
        sortMenu = new PopupWindowWithMask(sortMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        sortMenu.setContentView(sortMenuView);
        sortMenu.setWidth((int) DensityUtil.dp2px(85));
        // A background drawable, even a transparent one, is what lets outside touches dismiss a
        // PopupWindow on older platforms.
        sortMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
        sortMenu.setFocusable(true);
        sortMenu.setOutsideTouchable(true);

        final ViewGroup typeList = (ViewGroup) sortMenuView.findViewById(R.id.type_list);
        updateSortMenuColors(typeList, sortType);

        for (int i = 0; i < typeList.getChildCount(); i++) {
            View child = typeList.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tag = Integer.valueOf(v.getTag().toString());
                        // Picking the sort already in use does nothing and leaves the menu open.
                        boolean isSelfClicked = tag == sortType;
                        if (!isSelfClicked) {
                            updateSortMenuColors(typeList, tag);

                            // sortType and page must be set before loadReplies, which reads
                            // both, and page 1 makes appendComments replace the list instead of
                            // appending.
                            sortType = tag;
                            page = 1;
                            loadReplies();
                            refreshStickyHeaders();
                            sortMenu.dismiss();

                            // Tracked after sortType is updated, so the event carries the newly
                            // chosen option.
                            TrackEvent event = createPageEvent(1703, 3);
                            event.addProperty("option_name", sortType == 0 ? "按赞" : "按最新");
                            EventTracker.track(event);
                        }
                    }
                });
            }
        }
    }

    /**
     * Colours the option whose tag equals targetType with the highlight colour and every other
     * option with the theme's primary text colour.
     */
    private void updateSortMenuColors(ViewGroup typeList, int targetType) {
        for (int i = 0; i < typeList.getChildCount(); i++) {
            if (typeList.getChildAt(i) instanceof TextView) {
                TextView option = (TextView) typeList.getChildAt(i);
                int type = Integer.valueOf(option.getTag().toString());
                if (type == targetType) {
                    option.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
                } else {
                    option.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, CommentDetailActivity.this));
                }
            }
        }
    }

    /**
     * Positions come from the list's onScroll and count header views. At position 1, the sticky
     * header appears once the first visible child's bottom edge is within 50dp of the top. At
     * density 3 that is 150px, so a child ending at 120px shows it. Positions above 1 always show
     * it; position 0 hides it.
     */
    private void onListScrolled(int firstVisibleItem) {
        if (firstVisibleItem == 1) {
            View header = listView.getChildAt(0);
            int top = header.getTop();
            int bottom = header.getMeasuredHeight() + top;

            if (bottom < DensityUtil.dp2px(50)) {
                stickyHeader.setVisibility(View.VISIBLE);
            } else {
                stickyHeader.setVisibility(View.GONE);
            }

        } else if (firstVisibleItem > 1) {
            stickyHeader.setVisibility(View.VISIBLE);
        } else {
            stickyHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the header comment and rebinds it. With refresh set, it also reloads the replies,
     * and only loadReplies' callbacks then end the pull-to-refresh spinner. On failure, the
     * spinner stops and a not-found toast is shown, while the previously bound comment stays on
     * screen.
     */
    private void loadComment(final boolean refresh) {
        ApiSession.getHttpClient().getComment(commentId, new HostBoundRequest<Comment>(this) {
            @Override
            public void onSuccess(Comment result) {
                comment = result;
                bindCommentData();

                if (refresh) {
                    loadReplies();
                }
            }

            @Override
            public void onFailure(SNBFClientException exception) {
                pullToRefreshList.onRefreshComplete();
                ToastUtil.show(getString(R.string.comment_not_exist));
            }
        });
    }

    /**
     * Advances page before loading. The failure path in loadReplies steps it back, so a retry
     * requests the same page again.
     */
    private View.OnClickListener moreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            page += 1;
            loadReplies();
        }
    };

    /**
     * Resetting page to 1 makes the reloaded replies replace the list instead of appending to it.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page = 1;
            loadComment(true);
        }
    };

    /**
     * Only mention and content clicks are reported, as analytics events; user clicks and other
     * actions are ignored here.
     */
    private CommentActionListener commentActionListener = new CommentActionListener() {
        @Override
        public void onUserClicked(long userId) {
        }

        @Override
        public void onMentionClicked(long userId, String screenName) {
            TrackEvent event = createPageEvent(1703, 7);
            event.addProperty("name", screenName);
            event.addProperty("id", String.valueOf(userId));
            EventTracker.track(event);
        }

        @Override
        public void onContentClicked() {
            EventTracker.track(createPageEvent(1703, 4));
        }

        @Override
        public void onOtherAction() {
        }
    };

    /**
     * Logs each scroll callback, then lets onListScrolled decide whether the sticky header shows.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Logger2.info("CommentDetailActivity", String.format(Locale.CHINA,
                    "firstVisibleItem: %d, visibleItemCount: %d, totalItemCount: %d",
                    firstVisibleItem, visibleItemCount, totalItemCount));

            onListScrolled(firstVisibleItem);
        }
    };


    /**
     * Returns at once while comment is null, so it can be called before the first fetch. Otherwise
     * it fills every header view from comment and ends with refreshCommentViews, so the bottom bar
     * always matches the bound comment.
     */
    private void bindCommentData() {
        if (comment == null) {
            return;
        }


        User user = comment.getUser();

        // Refreshed first so that both headers show the fetched reply count.
        refreshStickyHeaders();
        if (user != null) {
            DisplayImageOptions options = ImageCacheUtil.defaultOptionsBuilder().showImageForEmptyUri(R.drawable.profile_blue_30)
                    .showImageOnFail(R.drawable.profile_blue_30)
                    .showImageOnLoading(R.drawable.profile_blue_30)
                    .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dp2px(36))).build();
            ImageLoader.getInstance().displayImage(user.getProfileOriginImageUrl(),
                    userProfile,
                    options);

            userProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(CommentDetailActivity.this, UserProfileActivity.class);
                    intent.putExtra("extra_user", user);
                    startActivity(intent);

                    TrackEvent event = createPageEvent(1703, 5);
                    event.addProperty("author_id", String.valueOf(user.getUserId()));
                    EventTracker.track(event);
                }
            });

            // The author postfix is added only when a status is known and its author wrote this
            // comment.
            if (status != null && status.getUserId() == user.getUserId()) {
                userName.setText(SNBHtmlUtil.fromHtml(user.getScreenName() + CommentHelper.getAuthorPostfix(), this));
            } else {
                userName.setText(user.getScreenName());
            }

            if (!TextUtils.isEmpty(user.getRemark())) {
                userRemark.setText(String.format(Locale.CHINA, "(%s)", user.getRemark()));
            } else {
                userRemark.setVisibility(View.GONE);
            }
            userVerify.setVerifiedTypes(user.getVerifiedFlags());
        }

        createAt.setText(DateUtil.formatTime(comment.getCreatedAt()));
        Spanned commentText = buildCommentText();
        commentTextView.setText(commentText);

        if (comment.getReplyComment() != null) {
            replyTextView.setVisibility(View.VISIBLE);
            replyTextView.setText(buildReplyText(comment.getReplyComment()));
        } else {
            replyTextView.setVisibility(View.GONE);
        }

        // 配图
        if (TextUtils.isEmpty(ImageUrlUtil.getImageUrl(comment))) {
            commentImage.setVisibility(View.GONE);
            commentImageGif.setVisibility(View.GONE);
        } else {
            commentImage.setVisibility(View.VISIBLE);
            commentImage.setOnClickListener(imageClickListener);

            if (ImageUrlUtil.isGif(ImageUrlUtil.getImageUrl(comment))) {
                commentImageGif.setVisibility(View.VISIBLE);
            } else {
                commentImageGif.setVisibility(View.GONE);
            }

            // The night-aware logo goes to ImageUrlUtil.displayImage as its own argument, while
            // the loader options below always use the day logo.
            int defaultLogo = ThemeManager.getInstance().isNightMode() ?
                    R.drawable.default_logo_night : R.drawable.default_logo;
            DisplayImageOptions imgOptions = ImageCacheUtil.defaultOptionsBuilder().showImageForEmptyUri(R.drawable.default_logo)
                    .showImageOnFail(R.drawable.default_logo)
                    .showImageOnLoading(R.drawable.default_logo).build();
            ImageUrlUtil.displayImage(commentImage, ImageUrlUtil.getImageUrl(comment),
                    comment.getPicSizes(), defaultLogo, imgOptions);
        }
        refreshCommentViews();
    }

    /**
     * Returns null when the comment has no text. For answered or refused paid mentions, a postfix
     * from preferences is appended, wrapped in a grey font tag when non-empty. refused wins when
     * both flags are set, and an empty stored postfix adds nothing.
     */
    private Spanned buildCommentText() {
        Spanned commentText = null;
        if (comment.getText() != null) {
            String commentContent = comment.getText();
            if (comment.isRefused() || comment.isAnswer()) {
                String mentionAnswerPostfix =
                        PreferenceHelper.getString("pay_mention_answer_postfix", "", this);

                if (comment.isRefused()) {
                    mentionAnswerPostfix =
                            PreferenceHelper.getString("pay_mention_refuse_postfix", "", this);
                }

                if (!NumberFormatter.isNullOrEmpty(mentionAnswerPostfix)) {
                    mentionAnswerPostfix = String.format(Locale.CHINA,
                            "<font color=\"#aaaaaa\">%s</font>", mentionAnswerPostfix);
                }
                commentContent += mentionAnswerPostfix;
            }
            commentText = SNBHtmlUtil.fromHtmlWithFlag(commentContent, this, true);
        }
        return commentText;
    }

    /**
     * Joins the reply author's name label, the reply text and a view-image link, each formatted
     * from string resources, and parses the result as HTML. A missing user or image just
     * contributes an empty string.
     */
    private Spanned buildReplyText(Comment reply) {
        String replyNameContent = "";
        if (reply.getUser() != null) {
            replyNameContent = String.format(getString(R.string.reply_user_name),
                    reply.getUser().getScreenName());
        }
        String replyImageContent = "";

        if (!TextUtils.isEmpty(ImageUrlUtil.getImageUrl(reply))) {
            replyImageContent = String.format(getString(R.string.view_image),
                    ImageUrlUtil.getImageUrl(reply));
        }

        String replyContent = replyNameContent
                + reply.getText() + replyImageContent;
        return SNBHtmlUtil.fromHtmlWithFlag(replyContent, this, true);
    }

    /**
     * Opens the image viewer for the comment's picture. It passes the picture's on-screen bounds
     * as a one-element list beside the URL and swaps the window transition for a fade.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String imgUrl = ImageUrlUtil.getImageUrl(comment);
            Intent intent = new Intent(CommentDetailActivity.this, ImageActivity.class);
            intent.putExtra("extra_current_url", imgUrl);
            intent.putExtra("extra_should_move_to_origin", true);

            ArrayList<ImageViewPosition> positions = new ArrayList<>();
            positions.add(buildImagePosition(ImageUrlUtil.getImageUrl(comment), commentImage));
            intent.putExtra("extra_image_position", positions);
            startActivity(intent);
            overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

            EventTracker.track(createPageEvent(1000, 44));
        }
    };

    /**
     * Records the view's top-left screen coordinates and current size together with the URL.
     */
    private ImageViewPosition buildImagePosition(String url, View imageView) {
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        ImageViewPosition imgPos = new ImageViewPosition(url,
                location[0], location[1], imageView.getWidth(), imageView.getHeight());
        return imgPos;
    }

    /**
     * Requests 20 replies for the current page in the current sort. Failures and successes both
     * end the pull-to-refresh spinner.
     */
    public void loadReplies() {
        com.sollenex.android.client.HostBoundRequest listener =
                new HostBoundRequest<PagedList<Comment>>(this) {
                    @Override
                    public void onFailure(SNBFClientException exception) {
                        pullToRefreshList.onRefreshComplete();
                        // A failed load-more takes its page back and lets the footer retry it.
                        if (page > 1) {
                            page -= 1;
                            pullToRefreshList.showLoadMoreError(exception);
                        }
                        ToastUtil.showError(exception);
                    }

                    @Override
                    public void onSuccess(PagedList<Comment> result) {
                        pullToRefreshList.onRefreshComplete();
                        // An empty or null answer leaves the list and the load-more state as they
                        // were.
                        if (result == null || result.getList() == null) {
                            return;
                        }
                        ArrayList<Comment> commentList = result.getList();
                        // For example, page 2 of a maximum of 3 keeps load-more on, while page 3
                        // of 3 turns it off.
                        boolean hasMore = result.getPage() < result.getMaxPage();

                        // Only later pages are filtered. Blocked replies and replies the adapter
                        // already contains, judged by Comment.equals, are dropped; this covers
                        // rows the new-comment broadcast inserted at the top. The first page is
                        // shown as returned.
                        if (page > 1) {
                            ArrayList<Comment> oldList = adapter.getItems();
                            Iterator<Comment> iterator = commentList.iterator();
                            while (iterator.hasNext()) {
                                Comment comment = iterator.next();
                                if (comment.isBlocked() || oldList.contains(comment)) {
                                    iterator.remove();
                                }
                            }
                        }

                        appendComments(commentList, hasMore);
                    }
                };
        ApiSession.getHttpClient().getCommentReplies(commentId, 20, page, sortType, listener);
    }

    /**
     * Page 1 replaces all rows, and any other page appends. Even when filtering left nothing to
     * add, the load-more footer is still switched according to hasMore.
     */
    private void appendComments(final ArrayList<Comment> commentList, boolean hasMore) {
        if (page == 1) {
            adapter.getItems().clear();
        }

        adapter.getItems().addAll(commentList);
        adapter.notifyDataSetChanged();
        if (hasMore) {
            pullToRefreshList.enableLoadMore();
        } else {
            pullToRefreshList.disableLoadMore();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The duration is measured from the last onResume. The event is built and tracked on the
        // io scheduler rather than on the main thread.
        ThreadUtils.ioWorker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                TrackEvent event = createPageEvent(1703, 6);
                event.addProperty("comment_id", String.valueOf(commentId));
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - resumeTime));
                event.addProperty("source", source);
                EventTracker.track(event);
            }
        });
    }

    /**
     * Returns the currently bound comment to the caller; it is null when none was passed in and no
     * fetch has succeeded.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("back_comment", comment);
        setResult(Activity.RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void applyTheme() {
        // Night mode uses the night style directly; otherwise the base class chooses the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
