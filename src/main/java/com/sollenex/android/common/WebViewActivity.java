/*
 * Shows a URL in either a PDF viewer or a web view fragment, with a bottom menu for commenting on,
 * liking and retweeting the status tied to that URL. onCreate reads the URL and the status from
 * the intent. The status comes as a parcel, from an id extra, or from an id parsed out of the
 * URL's query and then fetched. onCreate then adds the right fragment on a fresh start, or takes
 * back the restored one, and calls refreshContent to wire the title-bar buttons and bind the
 * bottom menu. The status field is shared state: like, favorite, comment broadcasts and
 * child-activity results all change it in place and then rebind the bottom menu.
 */
package com.sollenex.android.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.ClipboardUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ReportSpamUtils;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.pdf.PDFViewerFragment;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.community.CommentActionRequest;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.ids.TimelineId;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.android.content.ContentObservable;
import rx.functions.Action0;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";

    @BindView(R.id.action_back)
    View backView;
    @BindView(R.id.action_title)
    TextView titleTextView;
    @BindView(R.id.action_mode)
    ImageView modeImageView;
    @BindView(R.id.action_more)
    ImageView moreImageView;
    @BindView(R.id.tips_wrapper)
    View tipView;
    @BindView(R.id.bottom_menu)
    StatusDetailBottomMenu bottomMenu;

    /**
     * URL from the intent. For PDFs the UrlOpener prefix is stripped before the viewer gets it,
     * and initActions falls back to its last path segment as the title.
     */
    private String urlPath = null;
    /**
     * onCreate sets at most one of these two, chosen by whether the URL ends in .pdf. Many click
     * handlers branch on which one is non-null.
     */
    private WebViewFragment webViewFragment;
    private PDFViewerFragment pdfViewerFragment;

    /**
     * Zero means no id is known: loadStatusById skips the fetch, and refreshContent binds the
     * bottom menu only if status itself is set.
     */
    private long statusId = 0;
    private Status status;

    /**
     * State of the mode button. True means the next tap expands the second layout and false means
     * it collapses it. The web view can also change it through onExpandedChanged.
     */
    private boolean expanded = true;

    /**
     * Taken from the boolean extra keyed "extra_title". When it is true, onCreate schedules
     * message 1 on handler.
     */
    private boolean needsDelayedEvent = false;
    /**
     * On a message with what == 1, posts a TimelineId built from the Long carried in msg.obj.
     * onDestroy clears pending messages, so it never fires after the activity is gone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                EventBus.getDefault().post(new TimelineId((Long) msg.obj));
            }
        }
    };

    // Click handling for the status bottom menu (comment, like, retweet, write comment)
    private View.OnClickListener bottomMenuClickListener = new View.OnClickListener() {
        // Each branch sets a tracking event, and the status id is added to it after the action.
        // The guest retweet path returns early, so nothing is tracked for it.
        @Override
        public void onClick(View view) {
            int id = view.getId();
            TrackEvent event;
            if (id == R.id.bottom_menu_comment_container) {
                Intent intent = new Intent(WebViewActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "rptl");
                // With zero comments the detail screen opens straight into the composer; otherwise
                // it scrolls to the comments. Request code 1 is matched in onActivityResult.
                if (status.getCommentsCount() == 0) {
                    intent.putExtra("extra_write_comment", true);
                } else {
                    intent.putExtra("extra_position_to_comment", true);
                }
                startActivityForResult(intent, 1);
                event = new TrackEvent(1701, 6);
            } else if (id == R.id.bottom_menu_like_status) {
                // The like request is asynchronous, so the isLiked() check below still sees the
                // value from before the tap.
                toggleLike(status.isLiked());
                if (!status.isLiked()) {
                    StatusUtil.resetLikeAnimation();
                }
                Animation animation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.like_click_anim);
                ImageView likeIcon = (ImageView) findViewById(R.id.bottom_menu_like_icon);
                if (likeIcon != null) {
                    likeIcon.startAnimation(animation);
                }
                event = new TrackEvent(1701, 2);
            } else if (id == R.id.bottom_menu_retweet_status) {
                // Guests get the login dialog; no retweet and no tracking event.
                if (UserSession.getInstance().isGuest()) {
                    UserSession.showLoginDialog(WebViewActivity.this);
                    return;
                }
                StatusUtil.retweetStatus(status, WebViewActivity.this);
                event = new TrackEvent(1701, 0);
            } else if (id == R.id.bottom_menu_write_comment) {
                Intent intent = new Intent(WebViewActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_write_comment", true);
                intent.putExtra("extra_source", "rptl");
                startActivityForResult(intent, 1);
                event = new TrackEvent(1701, 1);
            } else {
                event = null;
            }
            if (event != null) {
                event.put("status_id", String.valueOf(status.getStatusId()));
                EventTracker.track(event);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);

        Bundle args = getIntent().getExtras();
        // Without extras, no URL or status is read and no fragment is added. refreshContent below
        // still wires the title-bar buttons.
        if (args != null) {
            urlPath = args.getString("extra_url_path");
            status = args.getParcelable("extra_status_parcel");
            needsDelayedEvent = getIntent().getBooleanExtra("extra_title", false);
            // A parcelled status is used directly. Otherwise the id comes from the id extra or, if
            // that is 0, from the URL query, and the status is fetched asynchronously.
            if (status != null) {
                statusId = status.getStatusId();
                reportQuoteCardView(status);
            } else {
                statusId = getIntent().getLongExtra("extra_status_id", 0);
                if (statusId == 0) {
                    parseStatusIdFromUrl(urlPath);
                }
                loadStatusById();
            }

            if (needsDelayedEvent) {
                Message message = new Message();
                message.obj = statusId;
                message.what = 1;
                // Fires after 3 * 1000 ms and carries statusId as resolved above, which is still 0
                // if no id was found.
                handler.sendMessageDelayed(message, 3 * 1000);
            }
            if (args.getString("extra_title") != null) {
                setTitle(args.getString("extra_title"));
            }
            // Only a fresh start adds a fragment. After recreation the fragment manager restores
            // it, and the branches below store it in the field again and, for a web view,
            // re-attach the event listener.
            if (savedInstanceState == null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                String source = getIntent().getStringExtra("extra_source");

                // Matches only URLs whose last characters are .pdf or .PDF. For example,
                // ".../a.pdf" goes to the PDF viewer, while ".../a.pdf?x=1" or ".../a.Pdf" goes to
                // the web view.
                if (urlPath.matches("^.*?\\.(pdf|PDF)$")) {
                    disableSwipeBack();
                    urlPath = urlPath.replace(UrlOpener.PREFIX, "");
                    this.pdfViewerFragment = PDFViewerFragment.newInstance(urlPath, statusId, source);
                    fragmentTransaction.add(R.id.fragment_container, pdfViewerFragment);
                } else {
                    this.webViewFragment = WebViewFragment.newInstance(urlPath,
                            args.getBoolean("extra_from_ad", false), statusId, source);
                    this.webViewFragment.setWebViewEventListener(webViewEventListener);
                    fragmentTransaction.add(R.id.fragment_container, this.webViewFragment);
                }
                fragmentTransaction.commit();
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WebViewFragment) {
                this.webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                this.webViewFragment.setWebViewEventListener(webViewEventListener);
            } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PDFViewerFragment) {
                this.pdfViewerFragment = (PDFViewerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            }
        }
        // Runs even without extras. The bottom menu is bound only when a status or a positive id
        // is known.
        refreshContent();

        // Listens for the local broadcast sent after a comment or retweet succeeds and bumps the
        // counts on the held status. Broadcasts that arrive before the status has loaded are
        // dropped.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.action.commentSuccess")).subscribe(
                new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        boolean isRetweet = intent.getBooleanExtra("extra_is_retweet", false);
                        int commentRetweet = intent.getIntExtra("extra_retweet_comment", 0);
                        if (status == null) {
                            return;
                        }
                        if (isRetweet) { // 转发
                            // A retweet sent together with a comment (extra value 1) adds one to
                            // both counts, e.g. 3 comments and 2 retweets become 4 and 3.
                            if (commentRetweet == 1) {
                                status.setCommentsCount(status.getCommentsCount() + 1);
                            }
                            status.setRetweetsCount(status.getRetweetsCount() + 1);
                        } else {// 评论
                            status.setCommentsCount(status.getCommentsCount() + 1);
                        }
                        refreshBottomMenu();
                    }
                }));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleTextView.setText(title);
    }

    /**
     * Tracks an event only when both a symbol and a quote-card host are found. The symbol is the
     * text between the last '(' and the last ')' of the author's screen name, e.g. "Name(ABC)"
     * gives "ABC". Only the first quote card's host is used.
     */
    private void reportQuoteCardView(Status status) {
        String url = "";
        String code = "";

        if (status.getUser() != null) {
            String screenName = status.getUser().getScreenName();
            if (screenName.contains("(") && screenName.contains(")")) {
                code = screenName.substring(screenName.lastIndexOf("(") + 1, screenName.lastIndexOf(")"));
            }
        }

        if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
            url = status.getQuoteCards().get(0).getHost();
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(code)) {
            TrackEvent event = new TrackEvent(1701, 3);
            event.put("url", url);
            event.put("symbol", code);
            EventTracker.track(event);
        }
    }

    /**
     * Reads the id from a query parameter. A missing value leaves statusId as it was. A
     * non-numeric one such as "12x" throws, the exception is printed, and statusId is likewise
     * unchanged.
     */
    private void parseStatusIdFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String statusIdString = uri.getQueryParameter("xueqiu_status_id");
        if (!TextUtils.isEmpty(statusIdString)) {
            try {
                this.statusId = Long.valueOf(statusIdString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success, stores the fetched status, rebinds the title bar and menu through
     * refreshContent, and reports the quote card. Errors are ignored, so status stays null.
     */
    private void loadStatusById() {
        if (statusId == 0) {
            return;
        }
        getHttpService().getStatus(statusId, true, null, null, new HostBoundRequest<Status>(this) {
            @Override
            public void onSuccess(Status result) {
                status = result;
                refreshContent();
                reportQuoteCardView(status);
            }

            @Override
            public void onError(SNBFClientException error) {

            }
        });
    }

    public void onRefreshRequested() {

    }

    /**
     * Called from onCreate and again after a fetch. Each call re-registers the click listeners,
     * replacing the earlier ones.
     */
    private void refreshContent() {
        initActions();
        if (status != null || statusId > 0) {
            refreshBottomMenu();
        }
    }

    /**
     * For PDFs the title is built from the author's screen name, cut before its last '('. If there
     * is no status or user, the URL's last path segment is used. A screen name without '(' leaves
     * the title unchanged.
     */
    private void initActions() {
        if (pdfViewerFragment != null) {
            if (status != null && status.getUser() != null) {
                String screenName = status.getUser().getScreenName();
                if (screenName.contains("(")) {
                    setTitle(String.format(Locale.CHINA, "示例—%s—公告",
                            screenName.substring(0, screenName.lastIndexOf("("))));
                }
            } else {
                setTitle(Uri.parse(urlPath).getLastPathSegment());
            }
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a status, the fragment's own menu opens. With one, the activity's status
                // action sheet opens.
                if (status == null) {
                    if (webViewFragment != null) {
                        webViewFragment.showMoreMenu();
                    }
                    if (pdfViewerFragment != null) {
                        pdfViewerFragment.showMoreMenu();
                    }
                } else {
                    showMoreMenu();
                }
            }
        });
        modeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webViewFragment == null) {
                    return;
                }
                TrackEvent event = null;

                // Trace from the start: expanded is true, so the first tap expands and flips it to
                // false, which selects index 0, the reading icon. The next tap collapses, flips it
                // back to true and selects index 1.
                if (expanded) {
                    webViewFragment.expandSecondLayout();
                    event = new TrackEvent(1701, 4);
                } else {
                    webViewFragment.collapseSecondLayout();
                    event = new TrackEvent(1701, 5);
                }
                EventTracker.track(event);

                TypedArray typedArray = getTheme().obtainStyledAttributes(
                        new int[]{R.attr.attr_nav_icon_reading, R.attr.attr_nav_icon_h5});
                expanded = !expanded;
                modeImageView.setImageResource(typedArray.getResourceId(expanded ? 1 : 0, 1));
                typedArray.recycle();
            }
        });
    }

    /**
     * Shows the mode hint for three seconds, once ever. The preference flag is written at once, so
     * later pages skip it.
     */
    private void showModeTipOnce() {
        if (PrivilegePreferences.getBoolean(this, "webview_change_mode_tip", false)) {
            return;
        }
        this.tipView.setVisibility(View.VISIBLE);
        this.tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(View.GONE);
            }
        }, 3 * 1000);
        PrivilegePreferences.putBoolean(this, "webview_change_mode_tip", true);
    }

    /**
     * Callbacks from WebViewFragment, attached in onCreate to both new and restored fragments.
     */
    private WebViewEventListener webViewEventListener = new WebViewEventListener() {

        @Override
        public void onExpandedChanged(boolean isExpanded) {
            // Syncs the toggle state with changes made inside the web view and sets the reading
            // icon.
            expanded = isExpanded;
            TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.attr_nav_icon_reading});
            modeImageView.setImageResource(typedArray.getResourceId(0, 0));
            typedArray.recycle();
        }

        @Override
        public void onUrlOpened(String url) {
            // A link opened from the page starts a new instance of this activity carrying the same
            // status and id. This instance then finishes after a 100 ms delay on the main thread
            // worker.
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            intent.putExtra("extra_url_path", url);
            intent.putExtra("extra_status_parcel", status);
            intent.putExtra("extra_status_id", statusId);
            startActivity(intent);
            ThreadUtils.mainThreadWorker.schedule(new Action0() {
                @Override
                public void call() {
                    finish();
                }
            }, 100, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onPageReady() {
            modeImageView.setVisibility(View.VISIBLE);
            showModeTipOnce();
        }

        @Override
        public void onPageLoading() {
            moreImageView.setVisibility(View.GONE);
        }
    };

    /**
     * liked is the state before the tap: true unlikes and false likes. On success the liked and
     * like-animation flags are inverted and the count moves by one, e.g. liked with 5 becomes
     * unliked with 4. On failure an error toast is shown and status is left untouched.
     */
    private void toggleLike(final boolean liked) {
        HostBoundRequest<JsonObject> httpCallback = new HostBoundRequest<JsonObject>(this) {

            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(JsonObject result) {
                status.setLiked(!liked);
                status.setShowLikeAnim(!liked);
                int likeCount = status.getLikeCount();
                if (liked) {
                    status.setLikeCount(--likeCount);
                } else {
                    status.setLikeCount(++likeCount);
                }
                refreshBottomMenu();
            }
        };

        if (liked) {
            getHttpService().unlikeStatus(status.getStatusId(), httpCallback);
        } else {
            getHttpService().likeStatus(status.getStatusId(), httpCallback);
            StatusUtil.resetLikeAnimation();
        }
    }

    /**
     * Builds the status action sheet. It shows either favorite or cancel-favorite to match the
     * current state, the browser option for web pages, and the other-app and save options for
     * PDFs. Every child of the inflated layout gets the same listener, which dispatches on the
     * view id and always dismisses the dialog afterwards.
     */
    private void showMoreMenu() {
        if (status == null)
            return;

        final ShareDialog shareDialog = new ShareDialog(this);

        LayoutInflater mInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams")
        ViewGroup shareView = (ViewGroup) mInflater.inflate(R.layout.web_view_status_more_action, null, false);

        if (status.isFavorited()) {
            shareView.findViewById(R.id.favorite).setVisibility(View.GONE);
        } else {
            shareView.findViewById(R.id.cancel_favorite).setVisibility(View.GONE);
        }
        if (webViewFragment == null) {
            shareView.findViewById(R.id.open_by_browser).setVisibility(View.GONE);
        } else {
            shareView.findViewById(R.id.open_by_others).setVisibility(View.GONE);
            shareView.findViewById(R.id.save_file).setVisibility(View.GONE);
        }

        for (int i = 0; i < shareView.getChildCount(); i++) {
            shareView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.favorite:
                            toggleFavorite();
                            break;
                        case R.id.cancel_favorite:
                            toggleFavorite();
                            break;
                        case R.id.save_file:
                            pdfViewerFragment.savePdfFile();
                            break;
                        case R.id.copy_link:
                            String url = UrlBuilder.buildUrl(status.getTarget());
                            ClipboardUtil.copyToClipboard(WebViewActivity.this, url);
                            ToastUtil.show(getString(R.string.copy_successful));
                            break;
                        case R.id.report_spam:
                            reportSpam();
                            break;
                        case R.id.open_by_browser:
                            webViewFragment.openByBrowser();
                            break;
                        case R.id.open_by_others:
                            pdfViewerFragment.openPdfByOtherApp();
                            break;
                    }
                    shareDialog.dismiss();
                }
            });
        }
        shareDialog.setType(1);

        shareDialog.setCustomView(shareView);
        shareDialog.setDataSource(StatusUtil.buildShareContent(status));
        // Share targets picked in the dialog are handed to StatusUtil.requestShare along with the
        // held status.
        shareDialog.setRequest(new CommentActionRequest() {
            @Override
            public rx.Observable<JsonObject> request(int what) {
                return StatusUtil.requestShare(status, what, WebViewActivity.this);
            }
        });
        shareDialog.show();
    }

    /**
     * The target state is fixed before the request, so the success callback knows which toast to
     * show. The held status changes only after the server replies.
     */
    private void toggleFavorite() {
        final boolean favorite = !status.isFavorited();
        HttpCallback<Status> httpCallback = new HttpCallback<Status>() {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
            }

            @Override
            public void onSuccess(Status result) {
                if (favorite) {
                    ToastUtil.show(R.string.aleady_favorited);
                } else {
                    ToastUtil.show(R.string.aleady_canceled);
                }
                result.setFavorited(favorite);
                WebViewActivity.this.status.setFavorited(favorite);
            }
        };

        if (favorite) {
            ApiSession.getHttpClient().favoriteStatus(status.getStatusId(), httpCallback);
        } else {
            ApiSession.getHttpClient().unfavoriteStatus(status.getStatusId(), httpCallback);
        }
    }

    /**
     * An author with user id 0 and a non-null screen name is treated as anonymous. For such an
     * author, the text between the last parentheses of the name goes with the report, e.g.
     * "Name(ABC)" sends "ABC".
     */
    private void reportSpam() {
        if (status.getUser() == null) return;
        User user = status.getUser();

        boolean anonymous = user.getUserId() == 0 && user.getScreenName() != null;
        if (anonymous) {
            String screenName = user.getScreenName();
            String code = screenName.substring(screenName.lastIndexOf("(") + 1, screenName.lastIndexOf(")"));
            ReportSpamUtils.showReportDialogWithContent(this, status.getStatusId(), 0, code);
        } else {
            ReportSpamUtils.showReportDialog(this, status.getStatusId(), 0);
        }
    }

    /**
     * While the web view has history, the first back-key press goes back inside it. Repeated
     * presses and other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webViewFragment != null && webViewFragment.canGoBack()) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                webViewFragment.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Swipe-back is off when the intent asks for that, or when the web view is scrolled
     * horizontally.
     */
    @Override
    protected Boolean isSwipeBackAllowed() {
        if (getIntent().getBooleanExtra("un_support_back", false)) {
            return false;
        }
        if (webViewFragment != null) {
            return webViewFragment.getScrollX() > 0 ? false : true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Calls the refresh hook before the default back handling.
        onRefreshRequested();
        super.onBackPressed();
    }

    @Override
    protected void applyTheme() {
        // Night mode forces the night theme; otherwise the base class picks the theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Sets the click listener and binds the current status on every refresh, then rebuilds the
     * hint from any cached draft.
     */
    private void refreshBottomMenu() {
        bottomMenu.setOnBottomMenuClickEvent(bottomMenuClickListener);
        bottomMenu.bindStatus(status);
        updateCommentHint();
    }

    /**
     * A draft with text or a picture replaces the default hint. If it has a picture, a fixed
     * marker is appended to its text.
     */
    private void updateCommentHint() {
        Comment cachedComment = loadCachedComment();
        if (cachedComment == null ||
                (TextUtils.isEmpty(cachedComment.getText()) && TextUtils.isEmpty(cachedComment.getCommentPicture()))) {
            bottomMenu.refreshCommentHint(status);
        } else {
            String commentText = cachedComment.getText();
            if (!TextUtils.isEmpty(cachedComment.getCommentPicture())) {
                commentText += "[图片]";
            }
            bottomMenu.setHintText(commentText);
        }
    }

    /**
     * Parses the JSON list of cached drafts, which defaults to an empty array. Returns the first
     * draft whose positive status id equals statusId, so drafts saved with id 0 never match.
     */
    private Comment loadCachedComment() {
        String json = PrivilegePreferences.getString(this, "COMMENT_CACHE", "[]");
        Type type = new TypeToken<ArrayList<Comment>>() {
        }.getType();
        ArrayList<Comment> cache = GsonUtil.getGson().fromJson(json, type);
        if (cache.size() > 0) {
            for (Comment comment : cache) {
                if (comment.getStatusId() > 0 && comment.getStatusId() == statusId) {
                    return comment;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 from the detail screen carries the updated status. Its like, comment-count
        // and favorite fields are copied onto the held status instead of replacing it.
        if (requestCode == 1 && resultCode == 5) {
            Status currentStatus = data.getParcelableExtra("back_status");
            if (status != null && currentStatus != null) {
                status.setLiked(currentStatus.isLiked());
                status.setShowLikeAnim(currentStatus.isShowLikeAnim());
                status.setCommentsCount(currentStatus.getCommentsCount());
                status.setFavorited(currentStatus.isFavorited());
                refreshBottomMenu();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed timeline message so it is not posted after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
