/*
 * Static helpers shared by the post lists and the post editor; the only shared state is the static
 * requestIds counter. Image addresses are cut at the first '!' and then given a thumbnail or large
 * suffix, and display code sizes an ImageView from the first PicSize before passing the address to
 * ImageLoader. The posting methods first upload an optional image, append its HTML to the text,
 * and only then call ApiService; each reply comes back through an Rx listener turned into an
 * Observable. Pay flows build WebViewActivity intents whose query values are URL-encoded. Drafts
 * are saved either as Comment objects through CommentHelper or as Draft records holding JSON text
 * through DraftStore.
 */
package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.support.v4.util.LongSparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.http.RxRefHostRequestListener;
import com.sollenex.android.base.http.RxSNBFRequestListener;
import com.sollenex.android.base.preferences.PreferenceHelper;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.v2.base.api.DraftStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

/**
 * Images of posts and comments (their addresses on the image host, sizes and display), and what
 * the lists and the editor do with a post: open it, share and repost it, like it, post statuses,
 * comments and images through ApiService, and keep drafts.
 *
 * <p>An image address may carry a size suffix after "!" (e.g. "a.jpg!thumb.jpg"); the address
 * before it is the original.
 */
public class ImageUrlUtil {

    // Styles of the editor's send button.
    public static final int ENABLED = 0;
    public static final int DISABLED = 1;
    /**
     * applyButtonStyle treats every value from PAY_ENABLED upward as gold, so the two pay styles
     * must stay numbered above the two plain ones.
     */
    public static final int PAY_ENABLED = 2;
    public static final int PAY_DISABLED = 3;

    /**
     * An image this much longer than wide (or wider than long) is shown cut, not whole.
     */
    private static final float LONG_RATIO = 3f;
    /**
     * A picture counts as small in isSmallPic when both sides are under this limit, in the same
     * units as PicSize's width and height.
     */
    private static final int SMALL_SIZE = 100;

    /**
     * Used only by newRequestId. incrementAndGet gives each call a distinct value, starting at 1,
     * and wraps into negatives after Integer.MAX_VALUE.
     */
    private static final AtomicInteger requestIds = new AtomicInteger();

    // Image addresses.

    public static String getBaseUrl(String url) {
        // A null address gives "", so callers such as isGif can call string methods on the result
        // without checking.
        if (url == null) {
            return "";
        }
        // Only the first '!' counts: "a.jpg!thumb.jpg" gives "a.jpg", and an address without '!'
        // comes back unchanged, so re-suffixing an already suffixed address never stacks suffixes.
        int mark = url.indexOf('!');
        return mark < 0 ? url : url.substring(0, mark);
    }

    public static boolean isGif(String url) {
        // The test runs on the base address and ignores case, so "x.GIF!thumb.jpg" counts as a GIF
        // even though its suffix ends in .jpg.
        return getBaseUrl(url).toLowerCase().endsWith(".gif");
    }

    public static boolean isGifUrl(String url) {
        return isGif(url);
    }

    public static String getGifUrl(String url) {
        return getBaseUrl(url);
    }

    public static String toOriginalImageUrl(String url) {
        return getBaseUrl(url);
    }

    public static String toLargeImageUrl(String url) {
        // Any existing suffix is replaced, so "a.jpg!thumb.jpg" becomes "a.jpg!custom.jpg". A null
        // address gives just "!custom.jpg".
        return getBaseUrl(url) + "!custom.jpg";
    }

    public static String getThumbnailUrl(String url, List<PicSize> sizes) {
        return getBaseUrl(url) + "!thumb.jpg";
    }

    public static String getImageUrl(String url) {
        return url == null ? "" : url;
    }

    /**
     * The first picture of a comment, or "" when it has none.
     */
    public static String getImageUrl(Comment comment) {
        String pictures = comment == null ? null : comment.getCommentPicture();
        // Comment pictures are one comma-separated string, so "a.jpg,b.jpg" yields "a.jpg".
        return TextUtils.isEmpty(pictures) ? "" : pictures.split(",")[0];
    }

    /**
     * The picture of a post that has exactly one, else null.
     */
    public static String getSingleImage(Status status) {
        // status must not be null here, unlike the Comment overload of getImageUrl.
        String pictures = status.getPic();
        // Null stands for both "no picture" and "several pictures", so "a.jpg,b.jpg" gives null
        // and callers must null-check.
        return TextUtils.isEmpty(pictures) || pictures.contains(",") ? null : pictures;
    }

    public static boolean isLocalFile(String path) {
        return !TextUtils.isEmpty(path) && !path.contains("://");
    }

    /**
     * Emoticons are served from the host's emoji folder.
     */
    public static boolean isEmoticon(String src) {
        return src != null && src.contains("/emoji/");
    }

    // Image sizes.

    public static boolean isValidSize(float width, float height) {
        return width > 0 && height > 0;
    }

    public static boolean isLongPicSize(PicSize size) {
        // Long means a height more than three times the width: 100x301 is long, 100x300 is not. A
        // zero width is rejected before the ratio test.
        return size != null && size.getWidth() > 0 && size.getHeight() > LONG_RATIO * size.getWidth();
    }

    public static boolean isLongImage(List<PicSize> sizes, int position) {
        // position must be non-negative. A missing list or a position past its end gives false.
        return sizes != null && position < sizes.size() && isLongPicSize(sizes.get(position));
    }

    public static boolean isLongImage(Status status, int position) {
        return isLongImage(status.getPicSizes(), position);
    }

    public static boolean isWideImage(Status status, int position) {
        List<PicSize> sizes = status.getPicSizes();
        if (sizes == null || position >= sizes.size()) {
            return false;
        }
        PicSize size = sizes.get(position);
        // This mirrors the long test with the sides swapped: 301x100 is wide. The entry at
        // position is assumed non-null.
        return size.getHeight() > 0 && size.getWidth() > LONG_RATIO * size.getHeight();
    }

    public static boolean isSmallPic(PicSize size) {
        // A picture is small when its own isSmallImage flag is set, or when both sides are under
        // SMALL_SIZE; 99x500 is not small because only one side is under the limit.
        return size.isSmallImage() || (size.getWidth() < SMALL_SIZE && size.getHeight() < SMALL_SIZE);
    }

    // Display.

    /**
     * Shows one image at its own aspect (a long one cut to a square), as wide as the view allows.
     */
    public static void displaySingleImage(ImageView view, String url, PicSize size, int defaultResId, DisplayImageOptions options) {
        // The box is resized only when the size is known and positive; otherwise the view keeps
        // its layout and only the image changes.
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A fixed layout width is kept. WRAP_CONTENT and MATCH_PARENT are negative, so they
            // fall back to 200dp.
            int width = params != null && params.width > 0 ? params.width : DensityUtil.dpToPx(200);
            // Integer arithmetic: a 600x400 picture in a 300px box gets height 300*400/600 = 200.
            // A long picture gets a square box, with height equal to width.
            int height = isLongPicSize(size) ? width : width * size.getHeight() / size.getWidth();
            // Without layout params the computed size is dropped and nothing is set on the view.
            if (params != null) {
                params.width = width;
                params.height = height;
                view.setLayoutParams(params);
            }
        }
        // An empty address shows the placeholder and skips ImageLoader, after the box has already
        // been sized.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultResId);
            return;
        }
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public static void displaySingleImageWithSizes(ImageView view, String url, List<PicSize> sizes, int defaultResId,
                                                   DisplayImageOptions options) {
        // Only the first size is used, so a multi-picture post sizes the view from its first
        // picture.
        displaySingleImage(view, url, sizes == null || sizes.isEmpty() ? null : sizes.get(0), defaultResId, options);
    }

    public static void loadPictures(ImageView view, String url, List<PicSize> sizes, int defaultResId, DisplayImageOptions options) {
        displaySingleImageWithSizes(view, url, sizes, defaultResId, options);
    }

    public static void displayImage(ImageView view, String url, List<PicSize> sizes, int defaultResId, DisplayImageOptions options) {
        displaySingleImageWithSizes(view, url, sizes, defaultResId, options);
    }

    // A like gives a short vibration when the user keeps that setting on.

    static void vibrateOnLike() {
        // The context comes from the ThemeManager singleton, so no caller context is needed;
        // nothing happens while that context is null.
        Context context = ThemeManager.getInstance().getContext();
        // The setting counts as on when it has never been stored, because the default passed is
        // true.
        if (context != null && PreferenceHelper.getBoolean(context.getString(R.string.key_thumb_up_shock), true, context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // The vibration lasts 30 ms.
                vibrator.vibrate(30);
            }
        }
    }

    public static void recordLike() {
        vibrateOnLike();
    }

    public static void notifyLiked() {
        vibrateOnLike();
    }

    public static void onLikeClicked() {
        vibrateOnLike();
    }

    public static void preloadImages() {
        vibrateOnLike();
    }

    // Paid questions: a post or comment may be a question paid for (its first paid mention).

    private static PaidMention firstMention(List<PaidMention> mentions) {
        // Only the first paid mention counts. A null or empty list means the post or comment is
        // not a paid question.
        return mentions == null || mentions.isEmpty() ? null : mentions.get(0);
    }

    /**
     * "UNANSWERED", "ANSWERED", ... or null when it is no paid question.
     */
    public static String getAnswerState(Status status) {
        // status must not be null; only its mention list may be.
        PaidMention mention = firstMention(status.getPaidMention());
        return mention == null ? null : mention.getState();
    }

    public static String getAnswerState(Comment comment) {
        PaidMention mention = firstMention(comment.getPaidMention());
        return mention == null ? null : mention.getState();
    }

    public static String getQuestionState(Status status) {
        return getAnswerState(status);
    }

    public static String getPaidMentionState(Status status) {
        return getAnswerState(status);
    }

    /**
     * The user asked to answer, or 0.
     */
    public static long getAnswerUserId(Status status) {
        PaidMention mention = firstMention(status.getPaidMention());
        // 0 doubles as "no paid question", so callers cannot tell that apart from a mention whose
        // user id is 0.
        return mention == null ? 0 : mention.getUserId();
    }

    public static long getPaidMentionUserId(Status status) {
        return getAnswerUserId(status);
    }

    // Post text in the lists.

    /**
     * A post with neither text nor title has no text block.
     */
    public static boolean shouldHide(Status status) {
        // The block is hidden only when all three texts are empty; any one of them keeps it.
        return TextUtils.isEmpty(status.getDescription()) && TextUtils.isEmpty(status.getTopicDesc())
                && TextUtils.isEmpty(status.getTitle());
    }

    public static boolean hasTitleCard(Status status) {
        return !TextUtils.isEmpty(status.getTitle());
    }

    public static boolean shouldShowMore(Status status) {
        return status.isTruncated();
    }

    /**
     * A repost shows its original right under it, without a divider.
     */
    public static boolean shouldHideDivider(Status status) {
        return status.getRetweetedStatus() != null;
    }

    /**
     * A cut text ("...") gets a link to the whole post.
     */
    public static String processDescription(String text, long statusId) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        // Three dots and the single ellipsis character both mark a cut text. Trailing spaces are
        // ignored for the test, but the untrimmed text is kept: for id 42, "abc... " becomes
        // "abc...  <a href="/status/42">全文</a>".
        if (trimmed.endsWith("...") || trimmed.endsWith("…")) {
            return text + " <a href=\"" + statusUrl(statusId) + "\">全文</a>";
        }
        return text;
    }

    public static String processNewsText(long statusId, String text) {
        return processDescription(text, statusId);
    }

    public static String formatNewsText(long statusId, String text) {
        return processDescription(text, statusId);
    }

    /**
     * An answer to a paid question starts with its label.
     */
    public static String appendAnswerLabel(String text, boolean refused, Context context) {
        // A null text still gets its label, e.g. refused gives "[拒绝回答] " alone.
        return (refused ? "[拒绝回答] " : "[回答] ") + (text == null ? "" : text);
    }

    public static String formatAnswerText(String text, boolean refused, Context context) {
        return appendAnswerLabel(text, refused, context);
    }

    public static String appendSource(String text, String source) {
        // An empty source leaves the text unchanged; otherwise "来自" and the source follow after a
        // space.
        return TextUtils.isEmpty(source) ? text : text + " 来自" + source;
    }

    public static String appendMoreLabel(String text, String source) {
        return appendSource(text, source);
    }

    public static String getDisplayTitle(User user) {
        return user == null ? "" : user.getScreenName();
    }

    private static String statusUrl(long statusId) {
        // Returns a relative path; getShareData and handleRepostClick pass it through
        // UrlBuilder.buildUrl, while processDescription uses it as is.
        return "/status/" + statusId;
    }

    public static String appendStatusIdToUrl(String url, long statusId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Keeps any existing query: "/a?x=1" with id 7 gives "/a?x=1&status_id=7", and "/a" gives
        // "/a?status_id=7". An empty or null url is returned as is.
        return url + (url.contains("?") ? "&" : "?") + "status_id=" + statusId;
    }

    public static String buildUrl(String url, long statusId) {
        // UrlBuilder first turns url into a full address, and the id is added after that.
        return appendStatusIdToUrl(UrlBuilder.buildUrl(url), statusId);
    }

    /**
     * The editor's text with the uploaded image after it.
     */
    public static String appendImageHtml(String content, String filename, String url) {
        // The result is the text followed by <img src="u" alt="f" />; a null content gives only
        // the tag.
        return (content == null ? "" : content) + "<img src=\"" + url + "\" alt=\"" + filename + "\" />";
    }

    // Clicks in the lists.

    /**
     * Promotions and cards that point elsewhere open their link.
     *
     * @return true when the click was taken here; false leaves it to the caller (the post's
     * detail screen)
     */
    public static boolean handleStatusClick(Status status, Activity activity, String source) {
        // A null post counts as handled, so the caller opens no detail screen for it.
        if (status == null) {
            return true;
        }
        if (!TextUtils.isEmpty(status.getPromotionUrl())) {
            // A promotion link beats every other rule, and the return value is whatever UrlOpener
            // reports.
            return UrlOpener.open(status.getPromotionUrl(), activity);
        }
        // Normal posts and recommended topics are left to the caller even when they have a target;
        // any other type with a target opens that target as a full address.
        boolean plain = "normal".equals(status.getType()) || "RECOMMEND_TOPIC".equals(status.getType());
        if (!plain && !TextUtils.isEmpty(status.getTarget())) {
            return UrlOpener.open(UrlBuilder.buildUrl(status.getTarget()), activity);
        }
        return false;
    }

    public static boolean handleStatusClick(Status status, Activity activity) {
        return handleStatusClick(status, activity, null);
    }

    public static boolean interceptStatusClick(Status status, Activity activity, String source) {
        return handleStatusClick(status, activity, source);
    }

    /**
     * A repost of a post opens the original's detail; a post without one is left to the caller.
     */
    public static boolean handleRepostClick(Status status, Activity activity, String source) {
        // status must not be null; only its repost may be.
        Status original = status.getRetweetedStatus();
        if (original == null) {
            return false;
        }
        // UrlOpener's result is ignored, so a repost always counts as handled.
        UrlOpener.open(UrlBuilder.buildUrl(statusUrl(original.getStatusId())), activity);
        return true;
    }

    public static void updateStatusInAdapter(StatusListAdapter adapter, Status status) {
        if (adapter == null || status == null || adapter.getItems() == null) {
            return;
        }
        ArrayList<Status> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Matching is by status id. Only the first match is replaced and the whole list is
            // refreshed; with no match the adapter is untouched.
            if (items.get(i).getStatusId() == status.getStatusId()) {
                items.set(i, status);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Puts the cube's new state into the card of the post it came from.
     */
    public static void updateCubeInAdapter(StatusListAdapter adapter, Cube cube, long relatedStatusId) {
        if (adapter == null || cube == null || adapter.getItems() == null) {
            return;
        }
        for (Status status : adapter.getItems()) {
            if (status.getStatusId() == relatedStatusId && status.getCard() != null) {
                // The card's data field holds the cube as a JSON string, replaced whole. Only the
                // first post with this id and a card is changed.
                status.getCard().data = GsonUtil.getGson().toJson(cube);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Exposure of posts: each post's first sight is noted, and when it scrolls out the event goes
     * out with its id and how long it was seen.
     */
    public static void trackVisibleStatuses(int firstVisible, int visibleCount, int headerCount,
                                            LongSparseArray<Long> seen, StatusListAdapter adapter, TrackEvent event) {
        if (adapter == null || adapter.getItems() == null) {
            return;
        }
        // One timestamp serves the whole pass, so the start times and durations recorded in it
        // agree.
        long now = System.currentTimeMillis();
        List<Long> visible = new ArrayList<>();
        ArrayList<Status> items = adapter.getItems();
        // List positions include header rows, so headerCount is subtracted: first 3, count 4,
        // headers 1 covers items 2 to 5. Indices outside the items, such as headers and footers,
        // are skipped.
        for (int i = firstVisible - headerCount; i < firstVisible - headerCount + visibleCount; i++) {
            if (i >= 0 && i < items.size()) {
                long id = items.get(i).getStatusId();
                visible.add(id);
                // The first sighting is stored and later passes keep it, so a duration runs from
                // when the post first appeared. seen belongs to the caller and must persist
                // between scroll callbacks.
                if (seen.get(id) == null) {
                    seen.put(id, now);
                }
            }
        }
        // The loop runs backwards so that removeAt does not shift entries still to be visited.
        for (int i = seen.size() - 1; i >= 0; i--) {
            long id = seen.keyAt(i);
            if (!visible.contains(id)) {
                // The same event object is reused, with status_id and duration overwritten before
                // each track call; a post first seen at 1000 and gone at 4500 sends duration 3500.
                event.addProperty("status_id", String.valueOf(id));
                event.addProperty("duration", String.valueOf(now - seen.valueAt(i)));
                EventTracker.track(event);
                seen.removeAt(i);
            }
        }
    }

    public static void trackStatusExposure(int firstVisible, int visibleCount, int headerCount,
                                           LongSparseArray<Long> seen, StatusListAdapter adapter, TrackEvent event) {
        trackVisibleStatuses(firstVisible, visibleCount, headerCount, seen, adapter, event);
    }

    // Sharing.

    public static ShareMessage getShareData(Status status) {
        ShareMessage message = new ShareMessage();
        // The title falls back to the author's screen name, and the text falls back to the
        // description when the post has none.
        message.setTitle(TextUtils.isEmpty(status.getTitle()) ? getDisplayTitle(status.getUser()) : status.getTitle());
        message.setText(TextUtils.isEmpty(status.getText()) ? status.getDescription() : status.getText());
        message.setUrl(UrlBuilder.buildUrl(statusUrl(status.getStatusId())));
        return message;
    }

    public static ShareMessage getShareContent(Status status) {
        return getShareData(status);
    }

    /**
     * Tells the server the post was shared to channel type.
     */
    public static Observable<JsonObject> requestShare(Status status, int type, BaseActivity activity) {
        RxRefHostRequestListener<JsonObject> listener = new RxRefHostRequestListener<>(activity);
        // The request is sent right here, before anyone subscribes; the Observable only carries
        // the listener's result.
        ApiSession.getHttpClient().shareStatus(status.getStatusId(), type, listener);
        return listener.bindToActivity(activity);
    }

    public static Observable<JsonObject> requestAction(Status status, int type, BaseActivity activity) {
        return requestShare(status, type, activity);
    }

    public static void showShareDialog(String title, String text, String symbol, String type, BaseActivity activity) {
        ShareMessage message = new ShareMessage();
        message.setTitle(title);
        message.setText(text);
        // symbol becomes the path, so "ABC" shares the address built from "/ABC".
        message.setUrl(UrlBuilder.buildUrl("/" + symbol));
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareData(message);
        dialog.show();
    }

    // Posting.

    public static int newRequestId() {
        return requestIds.incrementAndGet();
    }

    public static Observable<PhotoUploadResult> uploadImage(Context context, ApiService api, String path) {
        // The whole file is read into memory first. An unreadable path ends the Observable with an
        // error and the API is never called.
        ByteArrayOutputStream bytes = AssetUtil.readToStream(path);
        if (bytes == null) {
            return Observable.error(new IllegalArgumentException("cannot read " + path));
        }
        RxSNBFRequestListener<PhotoUploadResult> listener = new RxSNBFRequestListener<>();
        // The name sent is the part after the last '/', so "/sdcard/a.jpg" goes as "a.jpg"; a path
        // without '/' goes whole, because lastIndexOf gives -1 and substring then starts at 0.
        api.uploadImage(bytes.toByteArray(), path.substring(path.lastIndexOf('/') + 1), listener);
        return listener.asObservable();
    }

    public static Observable<List<PhotoUploadResult>> uploadImages(Context context, final ApiService api, List<String> paths) {
        // concatMap uploads one image at a time in list order, and toList emits a single list once
        // all have finished; the first failure fails the whole result.
        return Observable.from(paths)
                .concatMap(path -> uploadImage(context, api, path))
                .toList();
    }

    /**
     * The text with the image of path uploaded first, when there is one.
     */
    private static Observable<String> withImage(Context context, ApiService api, final String text, String path) {
        if (TextUtils.isEmpty(path)) {
            // Without an image the text passes straight through, with null turned into "".
            return Observable.just(text == null ? "" : text);
        }
        // With an image, the upload's filename and url are added to the end of the text as an img
        // tag.
        return uploadImage(context, api, path).map(result -> appendImageHtml(text, result.getFilename(), result.getUrl()));
    }

    public static Observable<Status> postStatus(Context context, final ApiService api, String moduleId, final String title,
                                                String text, boolean toFans, final String cardType, final String cardParam,
                                                boolean draft, boolean sync, boolean isPrivate, String imagePath) {
        // The post is requested only after the image upload succeeds; if the upload fails, no post
        // is sent.
        return withImage(context, api, text, imagePath).concatMap(content -> {
            RxSNBFRequestListener<Status> listener = new RxSNBFRequestListener<>();
            api.postStatus(title, content, moduleId, cardType, cardParam, isPrivate, listener);
            return listener.asObservable();
        });
    }

    public static Observable<Status> shareAsStatus(Context context, ApiService api, String title, String text,
                                                   String type, String symbol) {
        RxSNBFRequestListener<Status> listener = new RxSNBFRequestListener<>();
        // Sent at once, with no image step and a null module id.
        api.postStatus(title, text, null, type, symbol, listener);
        return listener.asObservable();
    }

    public static Observable<Status> repostStatus(Context context, final ApiService api, final long statusId, String text,
                                                  int changedAutoText, String imagePath) {
        // As in postStatus, the repost waits for the optional image upload.
        return withImage(context, api, text, imagePath).concatMap(content -> {
            RxSNBFRequestListener<Status> listener = new RxSNBFRequestListener<>();
            api.repostStatus(statusId, content, listener);
            return listener.asObservable();
        });
    }

    /**
     * @param replyTo the comment answered, or null for a comment on the post
     * @param forward true to repost the post with the comment
     */
    public static Observable<Comment> postComment(Context context, final ApiService api, final long statusId,
                                                  final Comment replyTo, String text, final boolean forward, String imagePath) {
        return withImage(context, api, text, imagePath).concatMap(content -> {
            RxSNBFRequestListener<Comment> listener = new RxSNBFRequestListener<>();
            // A reply id of 0 means a comment on the post itself rather than on another comment.
            api.postComment(statusId, replyTo == null ? 0 : replyTo.getId(), content, forward, listener);
            return listener.asObservable();
        });
    }

    public static Observable<Comment> postComment(Context context, ApiService api, long statusId, Comment replyTo,
                                                  String text, boolean forward) {
        return postComment(context, api, statusId, replyTo, text, forward, null);
    }

    /**
     * Answers (or refuses, with cancel) a paid question on a post or a comment.
     */
    public static Observable<Comment> postPaidComment(Context context, final ApiService api, final long statusId,
                                                      final Comment replyTo, String text, final boolean forward,
                                                      String imagePath, boolean paid, final boolean answer,
                                                      final String targetType, final boolean cancel) {
        return withImage(context, api, text, imagePath).concatMap(content -> {
            RxSNBFRequestListener<Comment> listener = new RxSNBFRequestListener<>();
            // answer, cancel and targetType go straight to answerPaidMention, and a reply id of 0
            // targets the post.
            api.answerPaidMention(statusId, replyTo == null ? 0 : replyTo.getId(), content, targetType, answer, cancel, listener);
            return listener.asObservable();
        });
    }

    // Paying: questions, answers and rewards are paid on the host's pay page.

    private static Intent payIntent(Context context, String path) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The full pay address travels in the extra "extra_url_path", built from the relative path
        // by UrlBuilder.
        intent.putExtra("extra_url_path", UrlBuilder.buildUrl(path));
        return intent;
    }

    private static String param(String value) {
        // Every free-text value is URL-encoded, with null as "": "a b&c" becomes "a%20b%26c", so
        // it cannot break the query.
        return android.net.Uri.encode(value == null ? "" : value);
    }

    public static Intent createPaidAskIntent(Context context, String text, String assigneeId, String amount) {
        return payIntent(context, "/pay/ask?assignee=" + param(assigneeId) + "&amount=" + param(amount) + "&text=" + param(text));
    }

    public static Intent createPaidAnswerIntent(Context context, long statusId, long commentId, String text,
                                                String assigneeId, String amount, int repost) {
        // The ids and repost are numbers and go into the query unencoded; only the string values
        // pass through param.
        return payIntent(context, "/pay/answer?status_id=" + statusId + "&comment_id=" + commentId + "&assignee="
                + param(assigneeId) + "&amount=" + param(amount) + "&repost=" + repost + "&text=" + param(text));
    }

    public static Intent createPaidRepostIntent(Context context, long statusId, String text, String assigneeId,
                                                String amount, int changedAutoText) {
        return payIntent(context, "/pay/repost?status_id=" + statusId + "&assignee=" + param(assigneeId)
                + "&amount=" + param(amount) + "&text=" + param(text));
    }

    public static Intent createOfferRewardIntent(Context context, String amount, String text) {
        return payIntent(context, "/pay/offer?amount=" + param(amount) + "&text=" + param(text));
    }

    public static Intent buildRewardIntent(Context context, long commentId) {
        return payIntent(context, "/pay/reward?comment_id=" + commentId);
    }

    // Drafts.

    public static void saveCommentDraft(Context context, long statusId, Comment replyTo, String text, boolean forward,
                                        PaidMention paidMention, PaidAskData paidAskData, String title, String imagePath) {
        Comment draft = new Comment();
        draft.setStatusId(statusId);
        // A reply id of 0 marks a draft on the post itself; the timestamp is the time of saving.
        draft.setReplyCommentId(replyTo == null ? 0 : replyTo.getId());
        draft.setText(text);
        draft.setCommentPicture(imagePath);
        draft.setTimestamp(System.currentTimeMillis());
        CommentHelper.saveCommentDraft(draft, context);
    }

    /**
     * @param imagePaths the pictures, comma-separated
     */
    public static void saveStatusDraft(Context context, long statusId, String text, PaidAskData paidAskData,
                                       String imagePaths, boolean isPrivate) {
        Draft draft = new Draft();
        // DraftAdapter and PostStatusPresenter.restoreDraft read the text as these fields.
        JsonObject params = new JsonObject();
        params.addProperty("status_id", statusId);
        params.addProperty("draft_text", text);
        params.addProperty("status_is_private", isPrivate);
        // The text field holds the JSON as a string, for example
        // {"status_id":5,"draft_text":"hi","status_is_private":false}.
        draft.setText(params.toString());
        draft.setType(3);
        draft.setTitle(context.getString(R.string.write_status));
        // The picture paths are kept as the single comma-separated string given.
        draft.setImageName(imagePaths);
        draft.setTimestamp(System.currentTimeMillis());
        DraftStore.getInstance().saveDraft(draft);
    }

    /**
     * Styles the editor's send button: blue, or gold when it pays, and dimmed while disabled.
     */
    public static void applyButtonStyle(int style, TextView button, Context context) {
        // Only ENABLED and PAY_ENABLED enable the button; any other value, unknown ones included,
        // disables it.
        boolean enabled = style == ENABLED || style == PAY_ENABLED;
        button.setEnabled(enabled);
        // The colour follows value order: 2 and 3 get gold, 0 and 1 get blue. A disabled button is
        // also drawn at 40% opacity.
        button.setTextColor(context.getResources().getColor(style >= PAY_ENABLED ? R.color.gold : R.color.blu_level2));
        button.setAlpha(enabled ? 1f : 0.4f);
    }
}
