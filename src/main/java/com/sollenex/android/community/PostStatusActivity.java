/*
 * Hosts the full-screen editor for posting a status, comment, repost or paid/reward question or
 * answer, with a presenter that holds the paid-ask data, retweet flag and send logic. The
 * launching intent's extras pick the write type, the image limit, share handling and auto-opened
 * pickers. Editor and menu callbacks open topic, user, stock, privacy, draft and image screens
 * with request codes. onActivityResult inserts their results back into the editor. Posting
 * outcomes are reported through local broadcasts, and leaving with unsent text offers to save a
 * draft. Paid modes recolor the action and status bars gold through an animated overlay.
 */
package com.sollenex.android.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StatusBarUtil2;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.UserActionUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.DialogUtils;
import com.sollenex.android.base.util.KeyboardResizeHelper;
import com.sollenex.android.common.SplashActivity;
import com.sollenex.android.common.service.QiyuService;
import com.sollenex.android.common.multiImageSelector.ImageSelectorBuilder;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.presenter.PostStatusPresenter;
import com.sollenex.android.community.widget.EmotionWidget;
import com.sollenex.android.community.widget.SNBEditor;
import com.sollenex.android.community.widget.SNBEditorMenu;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.v2.base.api.DraftStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * Receives delayed messages through a WeakMessageHandler via handleMsg, and reaches its presenter
 * through mPresenter cast to PostStatusPresenter.
 */
public class PostStatusActivity extends MVPBaseActivity implements MessageReceiver {

    protected RelativeLayout actionBarLayout;
    /**
     * Overlay that plays the bar color-change animation; showGoldBar and showThemeBar make it
     * visible and hide it again when the animation ends.
     */
    private RelativeLayout payAnimLayout;
    /**
     * Tapping this hint opens the popup where the answerer chooses between paid and free
     * answering.
     */
    protected TextView payToAnswerHint;

    /**
     * privateState and publicState are shown one at a time by setPrivate.
     */
    @BindView(R.id.private_state)
    View privateState;
    @BindView(R.id.public_state)
    View publicState;
    @BindView(R.id.draft_box)
    LinearLayout draftBox;
    @BindView(R.id.draft_count)
    TextView draftCount;
    @BindView(R.id.input_char_count)
    TextView charCount;

    /**
     * Customer-service tip shown after a service account is mentioned; hidden by its close icon, a
     * successful chat open, or message 114 after 5 seconds.
     */
    @BindView(R.id.editor_service_container)
    RelativeLayout serviceTipContainer;
    @BindView(R.id.editor_service_text)
    TextView serviceTipText;
    @BindView(R.id.editor_service_close)
    ImageView serviceCloseTipIcon;

    @BindView(R.id.status_actions)
    View statusActions;
    @BindView(R.id.status_privacy)
    View statusPrivacy;

    /**
     * Close icon and container of the pay-to-author tip driven by showPayAtTip and hidePayAtTip.
     */
    @BindView(R.id.iv_close_tip)
    ImageView closePayTip;
    @BindView(R.id.rl_pay_at_author_tips)
    RelativeLayout payTip;

    private RelativeLayout payToAnswerHintLayout;
    protected ViewGroup rootView;
    /**
     * 发送
     */
    private TextView sendButton;
    private View backButton;
    /**
     * 标题
     */
    private AutoResizeTextView titleView;
    private LinearLayout titleContainer;

    @BindView(R.id.editor_menu)
    SNBEditorMenu editorMenu;
    @BindView(R.id.emotion_widget)
    EmotionWidget emotionWidget;

    protected SNBEditor editor;
    /**
     * Selects the posting mode. The shown code treats 1 and 6 as comments, 2 as a repost, 3 and 5
     * as short posts or questions, and 7 as a reward. It defaults to 3 when the intent has no
     * extra.
     */
    protected int writeType;
    /**
     * Last answer choice made in the pay popup; initPopupMenu reads it to restore the option
     * colors when the popup is rebuilt.
     */
    protected boolean payAnswer;
    /**
     * Caller tag from the "extra_from" extra, sent with the page-view event and handed to the
     * presenter before sending.
     */
    protected String source;
    protected String[] typeNames = new String[]{"评论", "转发", "短贴", "付费回答", "付费提问", "悬赏回答", "悬赏提问"};

    /**
     * Created in onCreate after initViews, so it is null during initViews and handleShareIntent.
     */
    private WeakMessageHandler<PostStatusActivity> handler;
    /**
     * Mirrors the privacy screen's last result; sent back to that screen so it opens on the
     * current choice.
     */
    private boolean isPrivate;
    /**
     * Built lazily on the first showPayMenu call and reused afterward.
     */
    private PopupWindow popupWindow;

    /**
     * Upper bound given to both the editor and the image picker; onCreate lowers it to 1 for write
     * types 1, 2, 4 and 6.
     */
    private int maxImageCount = 9;

    /**
     * Editor callbacks that tie typing to the search screens, send-button state, the char counter
     * and the subclass hooks.
     */
    private SNBEditor.InputListener editorListener = new SNBEditor.InputListener() {

        @Override
        public void onCharTyped(char ch) {
            // Typing a trigger character opens the matching search with hasInputFirstChar true, so
            // the inserted result can account for the character already in the text.
            switch (ch) {
                case '#':
                    openTopicSearch(true);
                    break;
                case '$':
                    openStockSearch(true);
                    break;
                case '@':
                    openUserSearch(true);
                    break;
            }
        }

        @Override
        public void onGoldSpanRemoved() {
            ((PostStatusPresenter) mPresenter).clearPaidAskData();
        }

        @Override
        public void onContentChanged() {
            // Any edit while the emoji panel is open closes it; hideEmotion also brings the
            // keyboard back.
            if (emotionWidget.getVisibility() == View.VISIBLE) {
                emotionWidget.setVisibility(View.GONE);
                editorMenu.setEmojiButtonSelected(false);
                hideEmotion();
            }
        }

        @Override
        public void onLengthChanged(int count) {
            // The counter is refreshed only for reposts (type 2), the only type whose counter
            // updateCharCount feeds.
            updateSendButton();
            if (writeType == 2) {
                updateCharCount();
            }
            onEditorSelect(count);
        }

        @Override
        public void onLineCountChanged(int count) {
            onEditorLineCountChanged(count);
        }

        @Override
        public void onImageCountChanged(int count) {
            onEditorImageCountChanged(count);
            updateSendButton();
        }
    };

    /**
     * Toolbar callbacks; most open a picker and record an analytics event after starting it.
     */
    private SNBEditorMenu.MenuClickListener editorMenuListener = new SNBEditorMenu.MenuClickListener() {
        @Override
        public void onTopicClick(boolean hasInputFirstChar) {
            openTopicSearch(hasInputFirstChar);
        }

        @Override
        public void onPayAtClick() {
            // Only one paid target is allowed per post, so a second pick is refused with a toast
            // while paid-ask data exists.
            if (((PostStatusPresenter) mPresenter).hasPaidAskData()) {
                ToastUtil.show(R.string.only_select_one_to_pay);
                return;
            }

            Intent intent = new Intent(PostStatusActivity.this, UserSearchActivity.class);
            intent.putExtra("extra_type", 1);
            // The current paid-to user is passed so the search screen can show the existing
            // choice; the result returns under request 1004.
            intent.putExtra("extra_paid_to_user", ((PostStatusPresenter) mPresenter).getPaidToUser());
            startActivityForResult(intent, 1004);
        }

        @Override
        public void onAtClick(boolean hasInputFirstChar) {
            openUserSearch(hasInputFirstChar);
            EventTracker.track(new TrackEvent(3100, 8));
        }

        @Override
        public void onStockClick(boolean hasInputFirstChar) {
            openStockSearch(hasInputFirstChar);
            EventTracker.track(new TrackEvent(3100, 9));
        }

        @Override
        public void onImageClick() {
            // When the watermark preference is on, the watermark dialog is shown first, but both
            // agree and decline continue to the picker, so the dialog never blocks picking.
            if (PrivilegePreferences.getBoolean(PostStatusActivity.this, ResourceUtils.getString(R.string.key_water_mark), false)) {
                UserActionUtil.showWaterMarkDialog(PostStatusActivity.this, new UserActionUtil.WaterMarkCallback() {
                    @Override
                    public void onAgree() {
                        pickImages();
                    }

                    @Override
                    public void onDecline() {
                        pickImages();
                    }
                });
            } else {
                pickImages();
            }

            EventTracker.track(new TrackEvent(3100, 7));
        }

        @Override
        public void onEmojiClick() {
            // Opening the panel hides the keyboard first and shows the panel 100 ms later through
            // postDelayed; a second tap closes it and restores the keyboard.
            if (emotionWidget.getVisibility() == View.GONE) {
                editor.hideKeyboard();
                editorMenu.setEmojiButtonSelected(true);
                emotionWidget.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEmotion();
                    }
                }, 100);

                EventTracker.track(new TrackEvent(3100, 10));
            } else {
                hideEmotion();
            }

        }

        @Override
        public void onRepostClick(boolean isChecked) {
            ((PostStatusPresenter) mPresenter).setRetweet(isChecked);
        }
    };

    /**
     * Emoji taps insert an image span by its code; the delete key removes an image span rather
     * than a character.
     */
    private EmotionWidget.EmotionClickListener emotionListener = new EmotionWidget.EmotionClickListener() {
        @Override
        public void onEmotionClick(String code) {
            editor.insertImage(code);
        }

        @Override
        public void onDeleteClick() {
            editor.deleteImageSpan();
        }
    };

    // Hooks for subclasses.
    protected void onEditorLineCountChanged(int count) {
    }

    protected void onEditorImageCountChanged(int count) {
    }

    protected void onEditorSelect(int length) {
    }

    protected void onEmotionHidden() {
    }

    /**
     * True when the editor was opened on a saved draft.
     */
    protected boolean isEditMode() {
        // Reads the launching intent on each call, so it reflects the original extras.
        return getIntent().getBooleanExtra("extra_is_from_draft", false);
    }

    public void showToast(String message) {
        DialogUtils.showMessage(message, this);
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 114 is the delayed hide of the service tip, scheduled from the user-search
        // result; 120 opens the image picker.
        switch (msg.what) {
            case 114:
                serviceTipContainer.setVisibility(View.GONE);
                break;
            case 120:
                pickImages();
                break;
        }
    }

    /**
     * Subclasses can override this to supply a different presenter; createPresenter delegates
     * here.
     */
    public PostStatusPresenter newPresenter() {
        return new PostStatusPresenter(this);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void applyTheme() {
        // Chooses the night or day theme from ThemeManager; setTheme must happen before views
        // inflate.
        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            this.setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The built-in action bar is hidden because the layout supplies its own bar, whose views
        // initViews looks up.
        getSupportActionBar().hide();
        setContentView(R.layout.cmy_write_status_new);
        ButterKnife.bind(this);
        // writeType defaults to 3 when the caller passes none. It and maxImageCount must be set
        // before initViews(), which passes maxImageCount to the editor.
        this.writeType = this.getIntent().getIntExtra("extra_write_type", 3);
        this.source = this.getIntent().getStringExtra("extra_from");
        // Comments, reposts and write types 4 and 6 allow one image; other types keep the default
        // of 9.
        if (writeType == 1 || writeType == 2 || writeType == 4 || writeType == 6) {
            maxImageCount = 1;
        }
        initViews();
        handler = new WeakMessageHandler<>(this);
        // Lets the layout resize around the soft keyboard.
        KeyboardResizeHelper.assistActivity(this, false);
        // Runs after initViews() because the picker is seeded with the editor's current image paths.
        if (getIntent().getBooleanExtra("extra_pick_image", false)) {
            pickImages();
        }
        // Callers can open the topic search immediately; if that search is cancelled and the
        // editor is empty, finishIfEmpty closes this screen.
        if (getIntent().getBooleanExtra("extra_post_topic", false)) {
            openTopicSearch(false);
        }

        reportPageView();
    }

    public void reportPageView() {
        // Page-view event carrying the post kind and the caller's source tag.
        TrackEvent event = new TrackEvent(3100, 0);
        event.addProperty("type", "status");
        event.addProperty("from", source);
        EventTracker.track(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume so the gold status bar is restored after returning from other
        // screens in paid-answer mode.
        applyPayColor();
    }

    protected void applyPayColor() {
        if (((PostStatusPresenter) mPresenter).isPaidAnswerable()) {
            setStatusBarColor(getResources().getColor(R.color.gold_color), false);
        }
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    /**
     * Binds the views not covered by ButterKnife and wires listeners. The editor must get
     * maxImageCount before share handling may load an image into it. The draft badge starts from
     * DraftStore's count.
     */
    protected void initViews() {
        rootView = (ViewGroup) findViewById(R.id.root_view);
        actionBarLayout = (RelativeLayout) findViewById(R.id.rl_write_status_action_bar);
        payToAnswerHint = (TextView) findViewById(R.id.tv_pay_to_answer_hint);
        payAnimLayout = (RelativeLayout) findViewById(R.id.rl_anim_layout);
        payToAnswerHintLayout = (RelativeLayout) findViewById(R.id.rl_pay_to_answer_hint_layout);
        backButton = findViewById(R.id.rl_action_back);
        sendButton = (TextView) findViewById(R.id.tv_action_send);
        titleView = (AutoResizeTextView) findViewById(R.id.tv_action_bar_title_1);
        titleContainer = (LinearLayout) findViewById(R.id.action_bar_title);

        editor = (SNBEditor) findViewById(R.id.editor);
        editor.setMaxImageCount(maxImageCount);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.hideKeyboard();
                onBackPressed();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send tap is tracked with the post kind from getPostType before the presenter
                // is asked to send.
                TrackEvent event = new TrackEvent(3100, 12);
                event.addProperty("form", "full");
                event.addProperty("type", getPostType());
                EventTracker.track(event);

                submit();
            }
        });

        payToAnswerHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayMenu();
            }
        });

        editor.setInputListener(editorListener);
        editorMenu.setOnMenuClickListener(editorMenuListener);
        editorMenu.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_tool_bar_bg, this));

        emotionWidget.setEmotionClickListener(emotionListener);
        handleShareIntent();
        setDraftCount(DraftStore.getInstance().countDrafts());
    }

    /**
     * Maps writeType to the label used in analytics. It defaults to the short-post label; types 3
     * and 5 switch to the Q&A label only when paid-ask data is set. Unlisted types such as 4 keep
     * the default.
     */
    public String getPostType() {
        String type = "短贴";
        PaidAskData data = ((PostStatusPresenter) mPresenter).getPaidAskData();
        if (writeType == 3 || writeType == 5) {
            if (data != null) {
                type = "问答";
            }
        } else if (writeType == 1 || writeType == 6) {
            type = "评论";
        } else if (writeType == 7) {
            type = "悬赏";
        } else if (writeType == 2) {
            type = "转发";
        }

        return type;
    }

    /**
     * The source tag must be set before sendStatus so the request carries it.
     */
    protected void submit() {
        ((PostStatusPresenter) mPresenter).setSourceTag(source);
        ((PostStatusPresenter) mPresenter).sendStatus();
    }

    /**
     * Sending is disabled when trimmed text is empty and there are no images, except for reposts
     * (type 2), which may be sent empty. Each state has a gold variant for paid-answer mode, so
     * there are four styles: for example, empty text with no images while paid answerable gives
     * PAY_DISABLED.
     */
    public void updateSendButton() {
        boolean isDisable = getContent().length() <= 0 && getImageFilePaths().size() <= 0 && writeType != 2;
        ImageUrlUtil.applyButtonStyle(isDisable ? ((PostStatusPresenter) mPresenter).isPaidAnswerable() ? ImageUrlUtil.PAY_DISABLED
                : ImageUrlUtil.DISABLED : ((PostStatusPresenter) mPresenter).isPaidAnswerable() ? ImageUrlUtil.PAY_ENABLED
                : ImageUrlUtil.ENABLED, sendButton, this);
    }

    protected void showEmotion() {
        emotionWidget.setVisibility(View.VISIBLE);
    }

    /**
     * Besides hiding the panel, this raises the keyboard and clears the emoji button's selected
     * state.
     */
    protected void hideEmotion() {
        editor.showKeyboard();
        emotionWidget.setVisibility(View.GONE);
        editorMenu.setEmojiButtonSelected(false);
    }

    /**
     * Results arrive under request 1001, which also falls through into the image handling in
     * onActivityResult.
     */
    public void openTopicSearch(boolean hasInputFirstChar) {
        Intent intent = new Intent(this, TopicSearchActivity.class);
        intent.putExtra("extra_has_input_first_char", hasInputFirstChar);
        startActivityForResult(intent, 1001);
        EventTracker.track(new TrackEvent(3100, 3));
    }

    private void openUserSearch(boolean hasInputFirstChar) {
        Intent intent = new Intent(this, UserSearchActivity.class);
        intent.putExtra("extra_type", 0);
        intent.putExtra("extra_has_input_first_char", hasInputFirstChar);
        startActivityForResult(intent, 1002);
    }

    private void openStockSearch(boolean hasInputFirstChar) {
        Intent intent = new Intent(this, SearchStockCubeActivity.class);
        intent.putExtra("extra_has_input_first_char", hasInputFirstChar);
        startActivityForResult(intent, 1003);
    }

    /**
     * Only short posts and questions (types 3 and 5) show the privacy row; the click opens the
     * privacy screen with the current value and returns under 1008.
     */
    public void showPrivacyOption() {
        if (writeType == 3 || writeType == 5) {
            statusPrivacy.setVisibility(View.VISIBLE);
            statusPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostStatusActivity.this, StatusPrivacyActivity.class);
                    intent.putExtra("extra_is_private", isPrivate);
                    startActivityForResult(intent, 1008);
                    EventTracker.track(new TrackEvent(3100, 4));
                }
            });
        }
    }

    private void hidePrivacyOption() {
        statusPrivacy.setVisibility(View.GONE);
    }

    /**
     * Private mode disables the toolbar items and enabling them again is left to the public
     * branch.
     */
    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
        if (isPrivate) {
            privateState.setVisibility(View.VISIBLE);
            publicState.setVisibility(View.GONE);
            editorMenu.disableItems();
        } else {
            publicState.setVisibility(View.VISIBLE);
            privateState.setVisibility(View.GONE);
            editorMenu.enableItems();
        }
    }

    /**
     * Hiding the counter also hides the repost toggle; showing it restores both, plus the toolbar
     * icons.
     */
    public void setCharCountHidden(boolean hidden) {
        if (hidden) {
            editorMenu.hideRepost();
            charCount.setVisibility(View.INVISIBLE);
        } else {
            editorMenu.showRepostAndIcons();
            charCount.setVisibility(View.VISIBLE);
        }
    }

    private void updateCharCount() {
        // Remaining characters from a 140 limit. At 120 characters it shows 20 in the normal
        // color; at 150 it gets -10 and shows the overflow text with 10 in the orange color.
        int count = 140 - editor.getContentLength();
        String content = String.valueOf(count);
        if (count < 0) {
            content = String.format(Locale.CHINA, "已超出%d字", 0 - count);
            charCount.setTextColor(ResourceUtils.getColor(R.color.org));
        } else {
            charCount.setTextColor(ResourceUtils.getColor(R.color.blk_level1));
        }
        charCount.setText(content);
    }

    /**
     * Counts above 99 are capped: 100 drafts shows "99+". Zero or less hides the box; the click
     * listener is re-set on each call and opens the draft box under request 1007.
     */
    public void setDraftCount(long count) {
        if (count > 0) {
            draftBox.setVisibility(View.VISIBLE);
            String dc = count > 99 ? "99+" : String.valueOf(count);
            draftCount.setText(dc);
            draftBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(PostStatusActivity.this, DraftBoxActivity.class), 1007);
                    EventTracker.track(new TrackEvent(3100, 5));
                }
            });
        } else {
            draftBox.setVisibility(View.GONE);
        }
    }

    /**
     * Handles an image shared from another app. A logged-out user is sent to the splash screen in
     * a cleared task and this activity finishes. Any exception, including a missing stream extra
     * or an unreadable file, is only logged, and the editor stays without an image.
     */
    private void handleShareIntent() {
        final String action = getIntent().getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            if (!UserSession.getInstance().isLoggedIn()) {
                Intent starter = new Intent(this, SplashActivity.class);
                starter.setPackage(getPackageName());
                starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(starter);
                this.finish();
            }

            try {
                Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                String imagePath = "";
                if (uri.toString().startsWith("file://")) {
                    imagePath = uri.toString().substring(7);
                    if (isInAppDataDir(imagePath)) {
                        imagePath = "";
                    }
                } else if (uri.toString().startsWith("content://")) {
                    // Content URIs are decoded and copied into the image cache under a
                    // millisecond-timestamp JPEG name, so the editor gets a real file path; the
                    // stream is closed even if decoding fails.
                    final String cacheBase = PicUtil.IMAGE_CACHE_PATH;
                    imagePath = cacheBase + System.currentTimeMillis() + ".JPEG";
                    InputStream in = getContentResolver().openInputStream(uri);
                    try {
                        PicUtil.saveBitmap(imagePath, BitmapFactory.decodeStream(in), 0, false);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                } else {
                    // Any other URI is resolved through the MediaStore DATA column, reading only
                    // the first row; the cursor is always closed.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            imagePath = cursor.getString(column_index);
                            cursor.moveToNext();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (!TextUtils.isEmpty(imagePath) && isInAppDataDir(imagePath)) {
                        imagePath = "";
                    }
                }

                // An empty path means no image was accepted, and the editor is left unchanged.
                if (!TextUtils.isEmpty(imagePath)) {
                    editor.setImages(Arrays.asList(imagePath));
                }

            } catch (Exception e) {
                Logger2.debug("PostStatusActivity", e.getMessage());
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator check keeps
     * a sibling such as "<dataDir>2/x" from counting as inside. Failure to resolve throws
     * IOException, which handleShareIntent's catch absorbs.
     */
    private boolean isInAppDataDir(String path) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String canonical = new File(path).getCanonicalPath();
        return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
    }

    public void setContent(CharSequence content, boolean triggerChange) {
        if (!TextUtils.isEmpty(content)) {
            editor.insertText(content.toString(), triggerChange);
            if (!triggerChange) {
                int pos = content.toString().indexOf("//");
                if (pos != -1) {
                    editor.setSelection(pos);
                }
            }
        } else {
            if (!((PostStatusPresenter) mPresenter).isPaidAnswerable() && writeType != 2) {
                ImageUrlUtil.applyButtonStyle(ImageUrlUtil.DISABLED, sendButton, this);
            }
        }
    }

    /**
     * Non-empty text is inserted as a gold span; deleting that span later fires onGoldSpanRemoved,
     * which clears the paid-ask data.
     */
    public void appendContent(CharSequence content) {
        if (!TextUtils.isEmpty(content)) {
            editor.insertGoldSpan(content);
        }
    }

    /**
     * Keeps the toolbar toggle and the presenter's retweet flag in agreement.
     */
    private void setRepostChecked(boolean checked) {
        editorMenu.setRepostChecked(checked);
        ((PostStatusPresenter) mPresenter).setRetweet(checked);
    }

    /**
     * Sets the bar title, either alone or with a subtitle, and picks one of three modes. Paid-ask
     * data gives gold mode. An unanswered paid mention addressed to the current user gives
     * paid-answer mode. Anything else gives normal mode.
     */
    public void applyPostMode(String title, String subTitle, PaidAskData paidAskData, PaidMention paidMention, boolean isStrict) {
        if (TextUtils.isEmpty(subTitle)) {
            titleView.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.GONE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            titleContainer.setVisibility(View.VISIBLE);
            ((AutoResizeTextView) titleContainer.findViewById(R.id.tv_action_bar_title))
                    .setText(title);
            ((TextView) titleContainer.findViewById(R.id.tv_action_bar_subtitle))
                    .setText(subTitle);
        }

        // Set from isStrict first; the paid-answer branch below overrides it to checked.
        setRepostChecked(isStrict);

        if (paidAskData != null) {
            sendButton.setText(R.string.pay_and_send);
            payToAnswerHintLayout.setVisibility(View.GONE);
            setNormalMode(false);

            // A paid-ask target with user id 0 and no name is treated as an open reward question:
            // toolbar items are disabled and the send button starts in the gold disabled style.
            if (paidAskData.getUserId() == 0 && TextUtils.isEmpty(paidAskData.getUserName())) {
                editorMenu.disableItems();
                editor.setHint("请输入悬赏问题");
                ImageUrlUtil.applyButtonStyle(ImageUrlUtil.PAY_DISABLED, sendButton, this);
            }
        } else {
            // 付费回答
            if (paidMention != null && "UNANSWERED".equals(paidMention.getState()) &&
                    UserSession.getInstance().getUid() == paidMention.getUserId()) {
                sendButton.setText(R.string.action_send);
                payToAnswerHintLayout.setVisibility(View.VISIBLE);
                ((PostStatusPresenter) mPresenter).setRefusePaidAnswer(false);
                editorMenu.disableItems();
                setRepostChecked(true);
                setNormalMode(false);

                // 第一次回答付费问题
                if (!PrivilegePreferences.getBoolean(this, "first_answer_paid_question", false)) {
                    PrivilegePreferences.putBoolean(this, "first_answer_paid_question", true);
                    showPaidHintDialog();
                }
            } else {
                sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                sendButton.setText(R.string.action_send);
                payToAnswerHintLayout.setVisibility(View.GONE);
                editor.setHint("分享你的想法…");
                setNormalMode(true);
            }
        }
    }

    /**
     * Accepts a comma-separated list and keeps only files that exist. "a.jpg,gone.jpg" yields
     * [a.jpg] when only a.jpg exists, and an empty string yields an empty list, which still
     * replaces the editor's images.
     */
    public void addImagePaths(String selectPaths) {
        String[] paths = selectPaths.split(",");
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).exists()) {
                list.add(path);
            }
        }

        editor.setImages(list);
    }

    public String getContent() {
        return getHtmlContent(true);
    }

    /**
     * Optionally trims, then converts each newline to "<br />": "a\nb " trimmed gives "a<br />b".
     * A null editor value is returned as null. The & evaluates both sides but only compares
     * content with null.
     */
    public String getHtmlContent(boolean trimContent) {
        String content = editor.getContent();
        content = trimContent & content != null ? content.trim() : content;

        if (content != null) {
            return content.replaceAll("\n", "<br />");
        }
        return content;
    }

    public int getContentLength() {
        return editor.getContentLength();
    }

    public String getImageName() {
        return editor.getImageName();
    }

    public ArrayList<String> getImageFilePaths() {
        return editor.getImageFilePathList();
    }

    public void setEditorMenuEnabled(boolean enabled) {
        if (enabled) {
            editorMenu.enableItems();
        } else {
            editorMenu.disableItems();
        }
    }

    public void setHints(String tag, String payHint) {
        payToAnswerHint.setText(payHint);
        editor.setHint(tag);
    }

    /**
     * Only a newly created post is broadcast app-wide with its task id and status; every call
     * still reports "success" to any JS bridge listener.
     */
    public void onStatusPosted(Status status, int taskId, boolean isNew) {
        if (isNew) {
            Intent intent = new Intent("com.sollenex.android.action.statusPosted");
            intent.putExtra("extra_task_id", taskId);
            intent.putExtra("extra_status", status);
            LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(intent);
        }
        notifyPostState("success");
    }

    public void onPostError(Throwable e) {
        ToastUtil.showError(e);
        // The state string "erro" is what JS bridge listeners receive on failure.
        notifyPostState("erro");
    }

    public void finishWithTaskId(int taskId) {
        Intent data = new Intent();
        data.putExtra("extra_task_id", taskId);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Payment results come back under request 1000, where a paid result finishes this screen.
     */
    public void startPayActivity(Intent intent) {
        startActivityForResult(intent, 1000);
    }

    public void onAnswerSuccess(Comment comment, Intent intent) {
        notifyPostState("success");

        if (intent != null) {
            startActivity(intent);
        }

        broadcastAnswerComplete(comment);
    }

    public void onPostSuccess() {
        notifyPostState("success");
    }

    public void showPayAtTip(String s) {
        // Positions the tip arrow: ww is 113 dp and offset is a sixth of the remaining screen
        // width. At 3x density, 1080 px wide, ww = 339, offset = 741/6 = 123, and margin = 339 +
        // 307.5, truncated to 646 px.
        final int ww = (int) DensityUtil.dp2px(40 + 73);
        final int offset = (DensityUtil.getScreenWidth(this) - ww) / 6;
        final float margin = ww + offset * 2.5f;

        ImageView arrow = (ImageView) payTip.findViewById(R.id.iv_down_tag);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        rp.setMargins((int) margin, rp.topMargin, rp.rightMargin, rp.bottomMargin);
        arrow.setLayoutParams(rp);

        // The tip shows only for non-empty text, and it auto-hides after 5 seconds whether or not
        // it was shown.
        payTip.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        payTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePayAtTip();
            }
        }, 5000);
        closePayTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePayAtTip();
            }
        });
    }

    private void hidePayAtTip() {
        payTip.setVisibility(View.GONE);
        // Closing the tip, by timer or icon, records the "first_pay_at_author" flag as false.
        PrivilegePreferences.putBoolean(this, "first_pay_at_author", false);
    }

    /**
     * Draft images are deleted on each reported outcome. The state is broadcast only when the
     * launcher supplied a "JSBridge" action, which becomes the broadcast action.
     */
    private void notifyPostState(String state) {
        editor.deleteCurrentDraftImage();
        String action = getIntent().getStringExtra("JSBridge");

        if (TextUtils.isEmpty(action)) {
            return;
        }

        Intent intent = new Intent(action);
        intent.putExtra("state_key", state);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext());
        manager.sendBroadcast(intent);
    }

    private void broadcastStatusPosted() {
        Intent intent = new Intent();
        intent.setAction("com.sollenex.android.action.statusPosted");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Reports the answered status and comment ids; a null comment or status falls back to 0 and
     * not refused.
     */
    private void broadcastAnswerComplete(Comment comment) {
        Intent intent = new Intent("com.sollenex.android.action.statusAnswerComplete");
        intent.putExtra("extra_status_id", comment != null && comment.getStatus() != null
                ? comment.getStatus().getStatusId() : 0L);
        intent.putExtra("extra_comment_id", comment != null ? comment.getReplyCommentId() : 0L);
        intent.putExtra("extra_comment_is_refused", comment != null && comment.isRefused());
        LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Normal mode animates the themed bar and shows the privacy row. Paid modes animate the gold
     * bar and hide the row. Then the text colors, subclass hook and send style are refreshed for
     * the new mode.
     */
    public void setNormalMode(boolean normalMode) {
        if (normalMode) {
            showThemeBar();
            showPrivacyOption();
        } else {
            showGoldBar();
            hidePrivacyOption();
        }

        updateTextColors(normalMode);
        onEditorSelect(editor.getContentLength());
        updateSendButton();
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * In paid modes every title and back label is white; in normal mode the back label uses the
     * secondary theme color, while both lines of the two-line title use the nav text color.
     */
    private void updateTextColors(boolean normalMode) {
        int titleColor = ResourceUtils.getColorFromTheme(R.attr.attr_nav_text_color, this);
        int subtitleColor = ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, this);

        if (!normalMode) {
            subtitleColor = titleColor = ResourceUtils.getColor(R.color.white);
        }

        if (titleView != null) {
            titleView.setTextColor(titleColor);
        }

        if (backButton != null) {
            TextView tv = (TextView) backButton.findViewById(R.id.rl_action_tv);
            tv.setTextColor(subtitleColor);
        }

        if (titleContainer != null) {
            AutoResizeTextView titleView1 =
                    (AutoResizeTextView) titleContainer.findViewById(R.id.tv_action_bar_title);
            TextView subTitleView = (TextView) titleContainer.findViewById(R.id.tv_action_bar_subtitle);
            titleView1.setTextColor(titleColor);
            subTitleView.setTextColor(titleColor);
        }
    }

    /**
     * The overlay animates in gold, and the bar and status bar switch to gold only when the
     * animation ends.
     */
    private void showGoldBar() {
        payAnimLayout.setVisibility(View.VISIBLE);
        payAnimLayout.setBackgroundColor(getResources().getColor(R.color.gold_color));
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pay_at_action_bar_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionBarLayout.setBackgroundColor(getResources().getColor(R.color.gold_color));
                setStatusBarColor(getResources().getColor(R.color.gold_color), false);
                payAnimLayout.setVisibility(View.GONE);
            }
        });
        payAnimLayout.startAnimation(animation);
    }

    private void showThemeBar() {
        payAnimLayout.setVisibility(View.VISIBLE);
        // Index 0 of this array is the nav color; the array is read inside the end callback, so it
        // is recycled only there.
        final TypedArray a = this.getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_nav_color,
                R.attr.attr_nav_text_color,
                R.attr.attr_icon_tool_back
        });
        payAnimLayout.setBackgroundColor(a.getColor(0, 0));
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pay_at_action_bar_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionBarLayout.setBackgroundColor(a.getColor(0, 0));
                setStatusBarColor(a.getColor(0, 0), false);
                // After the animation the status bar returns to translucent light mode to match
                // the themed bar.
                StatusBarUtil2.setTranslucentStatusBar(PostStatusActivity.this, true);
                StatusBarUtil2.setStatusBarLightMode(getWindow());
                payAnimLayout.setVisibility(View.GONE);
                a.recycle();
            }
        });
        payAnimLayout.startAnimation(animation);
    }

    private void showPayMenu() {
        // An existing popup is dismissed before being shown again; the first call builds it.
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopupMenu();
        }

        // Anchored under the hint, shifted right by the hint width minus 62 dp and down by 10 dp.
        popupWindow.showAsDropDown(
                payToAnswerHint, (int) (payToAnswerHint.getMeasuredWidth() - DensityUtil.dp2px(62)), (int) DensityUtil.dp2px(10));
    }

    /**
     * Builds the popup with two answer options. Tapping the pay option calls selectAnswerType with
     * false and the free option with true, and that value goes to the presenter as the
     * refuse-paid-answer flag.
     */
    public void initPopupMenu() {
        View popupMenu = LayoutInflater.from(this).inflate(R.layout.cmy_write_status_popup_menu, null);
        popupWindow = new PopupWindow(popupMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView payAnswerTv = (TextView) popupMenu.findViewById(R.id.tv_pay_answer);
        final TextView freeAnswerTv = (TextView) popupMenu.findViewById(R.id.tv_free_answer);
        payAnswerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnswerType(false, freeAnswerTv, payAnswerTv);
            }
        });
        freeAnswerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnswerType(true, freeAnswerTv, payAnswerTv);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A non-null background drawable is what lets a PopupWindow close on outside touches on
        // older Android versions; a null bitmap keeps it invisible.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // Restores the highlighted option when the popup is rebuilt after the free option was
        // chosen earlier.
        if (payAnswer) {
            setOptionColor(freeAnswerTv, true);
            setOptionColor(payAnswerTv, false);
        }
    }

    private void selectAnswerType(boolean payAnswer, final TextView freeAnswerTv, final TextView payAnswerTv) {
        this.payAnswer = payAnswer;
        ((PostStatusPresenter) mPresenter).setRefusePaidAnswer(payAnswer);
        // Exactly one of the two options gets the gold color: choosing free colors the free option
        // gold and the pay option in the secondary color.
        setOptionColor(freeAnswerTv, payAnswer);
        setOptionColor(payAnswerTv, !payAnswer);
        popupWindow.dismiss();
    }

    private void setOptionColor(TextView textView, boolean cancelChecked) {
        if (cancelChecked) {
            textView.setTextColor(ResourceUtils.getColor(R.color.gld));
        } else {
            textView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, this));
        }
    }

    /**
     * The picker is seeded with the editor's current paths and capped at maxImageCount; its result
     * comes back under request 1005.
     */
    private void pickImages() {
        List<String> list = getImageFilePaths();
        ImageSelectorBuilder.create(this)
                .showCamera(true)
                .count(maxImageCount)
                .multi()
                .origin(list)
                .start(this, 1005);
    }

    private void confirmExit() {
        // Asks only when there is text or an image name. Saving a draft then finishes; discarding
        // deletes the current draft images first. Both report "cancel" to the JS bridge, and the
        // neutral button has no callback here, leaving the screen open.
        if (!TextUtils.isEmpty(getContent()) || !TextUtils.isEmpty(getImageName())) {
            new MaterialDialog.Builder(this)
                    .title(R.string.draft_box)
                    .content(R.string.tips_save_draft)
                    .positiveText(R.string.save_draft)
                    .negativeText(R.string.no_save_draft)
                    .neutralText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ((PostStatusPresenter) mPresenter).saveDraft(false);
                            dialog.dismiss();
                            broadcastCancel();
                            PostStatusActivity.this.finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            broadcastCancel();
                            editor.deleteCurrentDraftImage();
                            dialog.dismiss();
                            PostStatusActivity.this.finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Same JS bridge broadcast as notifyPostState, with state "cancel", and without deleting draft
     * images.
     */
    private void broadcastCancel() {
        String action = getIntent().getStringExtra("JSBridge");

        if (TextUtils.isEmpty(action)) {
            return;
        }

        Intent intent = new Intent(action);
        intent.putExtra("state_key", "cancel");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ThemeManager.getInstance().getContext());
        manager.sendBroadcast(intent);
    }

    private void showPaidHintDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_answer_paid_hint, null);
        dialog.setContentView(contentView);
        TextView okView = (TextView) contentView.findViewById(R.id.tv_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog is 90% of the display width, so 1080 px gives 972 px.
        layoutParams.width = (int) (display.getWidth() * 0.9);
        window.setAttributes(layoutParams);

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back on an empty editor leaves at once after reporting "cancel"; with text or images it
        // goes through the draft prompt.
        if (editor == null) {
            super.onBackPressed();
        } else if (TextUtils.isEmpty(getContent()) && getImageFilePaths().size() == 0) {
            broadcastCancel();
            super.onBackPressed();
        } else {
            confirmExit();
        }
    }

    public void showServiceTip(final String name) {
        serviceTipContainer.setVisibility(View.VISIBLE);
        serviceTipText.setText(getString(R.string.tip_to_service, name));
        serviceCloseTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceTipContainer.setVisibility(View.GONE);
            }
        });

        serviceTipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip hides only when the chat actually opened.
                if (QiyuService.openChat(PostStatusActivity.this, name)) {
                    serviceTipContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with data are applied; any other result goes to finishIfEmpty.
        // super is called in both cases.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1001:
                    String topic = data.getStringExtra("result_keyword");
                    if (!TextUtils.isEmpty(topic)) {
                        editor.insertLinkSpan(topic, data.getBooleanExtra("extra_has_input_first_char", false));
                    }
                    // The topic result also goes through the image selection handling below.
                case 1005:
                    final List<String> selected = data.getStringArrayListExtra("select_result");
                    if (selected != null && selected.size() > 0) {
                        // Selected images replace the editor's set; with more than one, the
                        // keyboard is hidden shortly after.
                        editor.setImages(selected);

                        if (selected.size() > 1) {
                            hideKeyboardDelayed();
                        }
                    }
                    break;
                case 1002:
                    String nickname = data.getStringExtra("extra_select");
                    editor.insertLinkSpan(nickname, data.getBooleanExtra("extra_has_input_first_char", false));

                    // Mentioning a service account shows the service tip and restarts its 5-second
                    // auto-hide by removing any pending message 114 first.
                    if (QiyuService.isServiceAccount(nickname)) {
                        showServiceTip(QiyuService.getServiceName(nickname));
                        handler.removeMessages(114);
                        handler.sendEmptyMessageDelayed(114, 5000);
                    }
                    break;
                case 1003:
                    Stock stock = (Stock) data.getParcelableExtra("extra_stock");
                    // Stocks are inserted as "$name(symbol)$"; a stock named Foo with symbol AB1
                    // becomes "$Foo(AB1)$".
                    String tag = String.format(Locale.CHINA, "$%s(%s)$", stock.getName(), stock.getSymbol());
                    editor.insertLinkSpan(tag, data.getBooleanExtra("extra_has_input_first_char", false));
                    break;
                case 1004:
                    PaidAskData paidAskData = (PaidAskData) data.getSerializableExtra("extra_paid_ask_data");
                    ((PostStatusPresenter) mPresenter).setPaidAskData(paidAskData);
                    break;
                case 1000:
                    boolean paid = data.getBooleanExtra("result_pay_state", false);
                    // A completed payment means the post went out, so the app is notified, draft
                    // images removed and the screen closed; otherwise the editor re-reports its
                    // content.
                    if (paid) {
                        broadcastStatusPosted();
                        editor.deleteCurrentDraftImage();
                        finish();
                    } else {
                        editor.notifyContentChanged();
                    }
                    break;
                case 1006:
                    @SuppressWarnings("unchecked")
                    List<String> outputList = (List<String>) data.getSerializableExtra("outputList");
                    editor.setImages(outputList);
                    if (outputList.size() > 1) {
                        hideKeyboardDelayed();
                    }
                    break;
                case 1007:
                    int count = data.getIntExtra("draft_count", 0);
                    setDraftCount(count);
                    break;
                case 1008:
                    // Defaults to private when the extra is missing; setPrivate then updates the
                    // labels and toolbar.
                    isPrivate = data.getBooleanExtra("extra_is_private", true);
                    setPrivate(isPrivate);
                    break;
            }
        } else {
            finishIfEmpty(requestCode);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ensures finishIfEmpty acts only on the first cancelled picker or topic result.
     */
    private boolean firstCheck = true;

    /**
     * Closes the screen when the picker or topic search opened at launch is cancelled and nothing
     * was entered. Later cancels, or screens not opened with those extras, leave it open.
     */
    private void finishIfEmpty(int requestCode) {
        boolean fromSelect = 1005 == requestCode
                || 1001 == requestCode;
        boolean fromOut = getIntent().getBooleanExtra("extra_pick_image", false)
                || getIntent().getBooleanExtra("extra_post_topic", false);
        if (fromSelect && firstCheck) {
            firstCheck = false;
            if (TextUtils.isEmpty(editor.getImageName()) && TextUtils.isEmpty(getContent()) && fromOut) {
                finish();
            }
        }
    }

    private void hideKeyboardDelayed() {
        // Hides the keyboard from whichever view has focus, scheduled 10 ms later on
        // ThreadUtils.ioWorker.
        ThreadUtils.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        }, 10, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the editor to re-report its content when the screen loses focus; editor is null
        // only if initViews never ran.
        if (editor != null) {
            editor.notifyContentChanged();
        }
    }
}
