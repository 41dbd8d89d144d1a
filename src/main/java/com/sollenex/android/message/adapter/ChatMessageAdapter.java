/*
 * Turns a list of BizMessage objects into chat list rows, picking one of eight view types from
 * each message's type and whether the current user sent it. getView inflates a layout and attaches
 * a holder only when no recycled view is passed in, then binds the row on every call. Info rows
 * show dates or summaries, CardViewHolder fills single cards, and bindCardList builds multi-card
 * lists. SummaryViewHolder fills stock, topic and user cards nested inside a chat bubble, and
 * MessageViewHolder fills text, image and web-page bubbles. Long presses open showMessageMenu,
 * whose actions call back into ChatActivity. The shared message list is changed in place or
 * replaced, and notifyChanged moves the refresh onto the main thread when it is called from
 * another thread.
 */
package com.sollenex.android.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ClipboardUtil;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.HashUtils;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ReportSpamUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.ImageActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.parser.JSONUtils;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.message.MessageSummaryFormatter;
import com.sollenex.android.message.SelectTalkActivity;
import com.sollenex.android.message.TalkManager;
import com.sollenex.android.message.listener.ImageLoadListener;
import com.sollenex.android.v2.base.api.UserStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

/**
 * Works as a BaseAdapter whose rows are never selectable themselves; every interaction goes
 * through listeners set on child views during getView.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Backing list indexed by position in getView. clear and removeMessage change it in place,
     * while setMessages and loadMessages replace the reference.
     */
    private List<BizMessage> messages;
    private LayoutInflater inflater;
    /**
     * Loader passed in by the caller and used only for avatars; message images and cards go
     * through activity.getImageLoader() instead.
     */
    private ImageLoader imageLoader;
    /**
     * Avatar options: a 36dp rounded-corner displayer with the same placeholder for the loading,
     * empty-URI and failed states.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Looked up once at construction, so the avatar on your own freshly inflated rows reflects the
     * user as known at that moment.
     */
    private User currentUser;
    private ChatActivity activity;

    /**
     * Default options used for the big and small images of multi-card rows in bindCardList.
     */
    private DisplayImageOptions cardImageOptions;

    private TalkManager messageManager;
    private Talk talk;

    /**
     * Caches the views of a chat bubble row and binds one message into them, choosing between the
     * nested summary card, text, image and web-page modes.
     */
    protected static class MessageViewHolder {
        /**
         * Extra request headers handed to the image downloader, so message images are fetched with
         * the session cookie.
         */
        public Map<String, String> headers = new HashMap<String, String>();
        public TextView progressText;
        public View contentContainer;
        public TextView contentText;
        public TextView stateText;
        public TextView alertStateText;
        public TextView timeText;
        public TextView userNameText;
        public ImageView imageContent;
        public ImageView avatar;
        public WebView webView;

        public View bubble;

        /**
         * Per-holder image options that carry the cookie headers, cache in memory and on disk, and
         * scale EXACTLY to the view bounds.
         */
        private DisplayImageOptions downloadOptions;

        /**
         * Reads the access token when the holder is created, so a recycled row keeps sending the
         * token it was built with.
         */
        private MessageViewHolder() {
            headers.put("Cookie", String.format("xq_a_token=%s", UserSession.getInstance().getAccessToken()));
            downloadOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .extraForDownloader(headers)
                    .showImageOnLoading(R.drawable.bg_white_drawable)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(true).build();
        }

        /**
         * Looks up every child view once. Views missing from a layout stay null; bind checks
         * stateText and userNameText for null before using them.
         */
        public static MessageViewHolder createHolder(View view) {

            MessageViewHolder holder = new MessageViewHolder();
            holder.contentContainer = view.findViewById(R.id.im_chat_content_container);
            holder.contentText = (TextView) view.findViewById(R.id.im_chat_content);
            holder.imageContent = (ImageView) view.findViewById(R.id.im_chat_image_content);
            holder.progressText = (TextView) view.findViewById(R.id.im_chat_progress_text);
            holder.webView = (WebView) view.findViewById(R.id.im_chat_card_content);
            holder.avatar = (ImageView)view.findViewById(R.id.im_avatar);
            holder.stateText = (TextView)view.findViewById(R.id.im_chat_state);
            holder.alertStateText = (TextView)view.findViewById(R.id.im_chat_alert_state);
            holder.timeText = (TextView)view.findViewById(R.id.im_chat_time);
            holder.userNameText = (TextView)view.findViewById(R.id.user_name);
            holder.bubble = view.findViewById(R.id.im_chat_bubble);

            // Sets up the WebView as a static preview with no scrolling and no script, so it only
            // shows the first screen of the page.
            holder.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            holder.webView.setVerticalScrollBarEnabled(false);
            holder.webView.setHorizontalScrollBarEnabled(false);
            holder.webView.getSettings().setJavaScriptEnabled(false);
            //禁用长按
            holder.webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // Returning true from both callbacks keeps key events and link navigation out of the
            // WebView, so the preview stays on the page first loaded. Taps are handled by the
            // gesture detector set in bind.
            holder.webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    return true;
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });

            return holder;
        }

        /**
         * Comma-joined list of gallery image URLs, set by getView through setUrl for image
         * messages. When empty, the click handler sends only this message's URL.
         */
        private String url;

        protected void setUrl(String url) {
            this.url = url;
        }

        /**
         * Chooses the display mode from state rather than from the type alone: a SummaryViewHolder
         * tag on contentContainer marks a summary row, and otherwise the message type picks text,
         * image or web preview. The shared status, name and time rows are then bound.
         */
        public void bind(final BizMessage message, final ChatActivity activity) {
            progressText.setVisibility(View.GONE);
            // The tag is only attached for view types 6 and 7 in getView, so its presence alone
            // identifies a summary card row.
            final SummaryViewHolder smvhvh = (SummaryViewHolder) contentContainer.getTag();
            if (smvhvh != null) { //cardType
                // Your own card with status 1 or -1 shows only the progress bar. The card's fields
                // are hidden and smvhvh.bind is skipped, so the card's click listeners are not set
                // yet.
                if (message.isByMyself(UserSession.getInstance().getUserId()) &&
                        (message.getStatus() == 1
                        || message.getStatus() == -1)) {
                    smvhvh.progressBar.setVisibility(View.VISIBLE);
                    for (View view : new View[]{smvhvh.titleText, smvhvh.imageView, smvhvh.contentText}) {
                        view.setVisibility(View.INVISIBLE);
                    }
                } else {
                    smvhvh.progressBar.setVisibility(View.GONE);
                    for (View view : new View[]{smvhvh.titleText, smvhvh.imageView, smvhvh.contentText}) {
                        view.setVisibility(View.VISIBLE);
                    }
                    smvhvh.bind(message, activity);
                }
            } else if (message.getType() == 0) {
                contentText.setText(message.getText());
                contentText.setVisibility(View.VISIBLE);
                imageContent.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            } else if (message.getType() == 4) {
                if (message.getStatus() == 5
                        || message.getStatus() == -1
                        || message.getStatus() == 1) {
                    sizeImageFromUrl(imageContent, message.getText());
                    activity.getImageLoader().displayImage(message.getText().split("\\?")[0], imageContent, downloadOptions);
                    //更新上传进度
                    progressText.setVisibility(View.VISIBLE);
                } else {
                    //下载原图
                    progressText.setVisibility(View.GONE);
                    // In the other statuses, the query is stripped to get the full-size URL, and
                    // the thumbnail URL is built from it. The full image is shown only when it is
                    // already in the disk cache; otherwise the thumbnail is loaded.
                    String imageUrl = message.getText();
                    String url = message.getText();
                    if (url.contains("?")) {
                        imageUrl = url.split("\\?")[0];
                    }
                    final String thumbUrl = String.format("%s!thumb.png", imageUrl);
                    if (url.contains("?")) {
                        sizeImageFromUrl(imageContent, url);
                    }
                    final String targetUrl = imageUrl;
                    // The disk cache is keyed by the stripped URL. The existence check covers a
                    // cache entry whose file is gone, in which case the thumbnail path is taken.
                    final File file = activity.getImageLoader().getDiskCache().get(targetUrl);
                    if (file != null && file.exists()) {
                        // The view's tag holds the URL whose load last completed, so rebinding a
                        // recycled row to the same picture does not start another load. The tag is
                        // written only in onLoadingComplete, so a failed load is retried on the
                        // next bind.
                        if (imageContent.getTag() == null || !imageContent.getTag().equals(targetUrl)) {
                            activity.getImageLoader().displayImage(imageUrl, imageContent, downloadOptions,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                            imageContent.setTag(targetUrl);
                                        }
                                    });
                        }
                    } else {
                        if (imageContent.getTag() == null || !imageContent.getTag().equals(thumbUrl)) {
                            activity.getImageLoader().displayImage(thumbUrl, imageContent, downloadOptions,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                            imageContent.setTag(thumbUrl);
                                        }
                                    });
                        }
                    }
                }
                imageContent.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                // Opens the full-screen viewer with the gallery list from setUrl, or just this
                // image when the list is empty, and marks this image's stripped URL as the current
                // one.
                imageContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageActivity.class);
                        String url = message.getText();
                        String imageUrl = url.split("\\?")[0];
                        intent.putExtra("extra_urls",
                                TextUtils.isEmpty(MessageViewHolder.this.url) ? imageUrl : MessageViewHolder.this.url);
                        intent.putExtra("extra_show_number", false);
                        intent.putExtra("extra_current_url", message.getText().split("\\?")[0]);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                    }
                });

            } else if (message.getType() == 3 || message.getType() == 1) {
                imageContent.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                String url = message.getText();
                // Only a page of the app's own host gets the user's token.
                boolean ownHost = TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UrlBuilder.getBaseUrl()).getHost());
                if (ownHost && url.contains("?")) {
                    url = String.format("%s&access_token=%s", url, UserSession.getInstance().getAccessToken());
                } else if (ownHost) {
                    url = String.format("%s?access_token=%s", url, UserSession.getInstance().getAccessToken());
                }
                final String fURL = url;
                webView.loadUrl(fURL);
                // Converts the fixed 150 by 80 dp preview size to pixels. At density 2.0 that is
                // 300 by 160 px.
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                float wd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, metrics);
                float ht = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics);
                webView.getLayoutParams().width = (int) wd;
                webView.getLayoutParams().height = (int) ht;
                // Taps are detected through the gesture detector rather than a click listener.
                // onSingleTapConfirmed fires only once a double tap is ruled out, and it opens the
                // message text with its query stripped, not the tokenised URL that was loaded.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                            if (message.getType() == 1 || message.getType() == 3) {
                                UrlOpener.open(message.getText().split("\\?")[0], activity);
                            }
                            return true;
                        }
                    });

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return gestureDetector.onTouchEvent(motionEvent);
                    }
                });
            }

            // Only layouts that contain a state label get status handling. A failed message shows
            // the alert marker instead of the label. Group messages whose status is neither 1 nor
            // 5 keep the label INVISIBLE, so it still takes up its space.
            if (stateText != null) {
                if (message.isFailed(UserSession.getInstance().getUserId())) {
                    stateText.setVisibility(View.GONE);
                    timeText.setVisibility(View.VISIBLE);
                    alertStateText.setVisibility(View.VISIBLE);
                } else {
                    alertStateText.setVisibility(View.GONE);
                    stateText.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    if (message.isToGroup() && message.getStatus() != 1 &&
                            message.getStatus() != 5) {
                        stateText.setVisibility(View.INVISIBLE);
                    } else {
                        // Maps statuses to label text: 1 and 5 give the pending text, 4 the read
                        // text, 0 the sent text, and any other status an empty label.
                        if (message.getStatus() == 1
                                || message.getStatus() == 5) {
                            stateText.setText("发送中");
                            stateText.setVisibility(View.VISIBLE);
                        } else if (message.getStatus() == 4) {
                            stateText.setText("已读");
                        } else if (message.getStatus() == 0) {
                            stateText.setText("已发送");
                        } else {
                            stateText.setText("");
                        }
                    }
                }
            }

            // The sender name is shown only in group messages, and only when UserStore already
            // knows the sender. Otherwise the row is hidden so a recycled view does not keep an
            // old name.
            if (userNameText != null) {
                User user = UserStore.getInstance().findById(message.getFromId());
                if (message.isToGroup() && user != null) {
                    userNameText.setText(user.getScreenName());
                    userNameText.setVisibility(View.VISIBLE);
                } else {
                    userNameText.setVisibility(View.GONE);
                }
            }

            // Formats the creation time as hours and minutes in the device's default time zone.
            // timeText is used without a null check, so every bubble layout must contain it.
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
            fmt.setTimeZone(TimeZone.getDefault());
            timeText.setText(fmt.format(message.getCreatedAt()));
        }

        // The size comes after "?" in the image url, written as "<width>x<height>".
        private void sizeImageFromUrl(ImageView imageView, String url) {
            if (url.contains("?")) {
                String sizeInfo = url.split("\\?")[1];
                if (sizeInfo != null) {
                    Logger2.debug("ChatAdapter", "size: " + sizeInfo);
                    String[] splits = sizeInfo.split("x");
                    if (splits.length == 2) {
                        int wd = 1, ht = 1;
                        try {
                            int parsedWidth = Integer.parseInt(splits[0]);
                            ht = Integer.parseInt(splits[1]);
                            wd = parsedWidth;
                        } catch (Exception e) {
                            Logger2.errorWithThrowable("ChatAdapter", "", e);
                        }
                        fitImageSize(imageView, wd, ht);
                    } else {
                        imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }
        }

        /**
         * Caps the larger side at 150dp and keeps the aspect ratio. Portrait images also get a
         * minimum width of 36dp. At density 2.0, 640x480 gives ratio 1.33, width min(640,300)=300
         * and height 225; 200x1000 gives ratio 0.2, height 300 and width max(60,72)=72. A height
         * of 0 makes the ratio infinite, giving width min(wd,300) and height 0.
         */
        private void fitImageSize(ImageView imageView, int wd, int ht) {
            DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
            float ratio = (float) (wd * 1.0 / ht);
            if (ratio >= 1) {
                float dips = 150;
                wd = Math.min(wd, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, metrics)));
                ht = Math.round(wd / ratio);
            } else if (ratio < 1) {
                ht = Math.min(ht, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, metrics)));
                wd = Math.max(Math.round(ht * ratio), Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, metrics)));
            }
            imageView.getLayoutParams().width = wd;
            imageView.getLayoutParams().height = ht;
        }
    }

    /**
     * Holds the views of the single-card layouts for view types 3 and 4. Any of them may be null
     * when a layout lacks the id.
     */
    protected static class CardViewHolder {
        TextView titleText;
        TextView datetimeText;
        ImageView image;
        TextView contentText;
        View divider;
        View moreRow;

        /**
         * Sizes the card image to the screen width minus 26dp, at a 540:280 aspect ratio. For
         * example, a 1080px screen at density 3.0 gives a width of 1080-78=1002 and a height of
         * 519. Lookup errors are printed, and a partly filled holder is still returned.
         */
        public static CardViewHolder createHolder(Activity context, View view) {
            CardViewHolder holder = new CardViewHolder();
            try {
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.datetimeText = (TextView) view.findViewById(R.id.datetime);
                holder.contentText = (TextView) view.findViewById(R.id.content);
                holder.divider = view.findViewById(R.id.divider);
                holder.moreRow = view.findViewById(R.id.row_more);

                if (holder.image != null) {
                    int gapWidth = (int) DensityUtil.dip2px(context, 26);
                    int imageWidth = context.getWindowManager().getDefaultDisplay().getWidth() - gapWidth;
                    holder.image.getLayoutParams().width = imageWidth;
                    holder.image.getLayoutParams().height = (int) (imageWidth * 280.0f / 540.0f);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return holder;
        }

        /**
         * Parses the message text as a card object. Missing title or text become empty strings
         * through optString, but a missing "image" makes getString throw. That skips the divider
         * and more-row update, which are shown only when the card has a non-empty url.
         */
        public void bind(BizMessage message, ChatActivity activity) {
            try {
                JSONObject cardObject = new JSONObject(message.getText());

                if (titleText != null) {
                    titleText.setText(cardObject.optString("title"));
                }


                if (contentText != null) {
                    contentText.setText(cardObject.optString("text"));
                }

                if (datetimeText != null) {
                    datetimeText.setText(DateUtil.format(message.getCreatedAt(), "MM-dd HH:mm"));
                }
                if (image != null) {
                    activity.getImageLoader().displayImage(cardObject.getString("image"), image);
                }
                String cardUrl = JSONUtils.getString(cardObject, "url");
                if (cardUrl.length() > 0) {
                    divider.setVisibility(View.VISIBLE);
                    moreRow.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                    moreRow.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner rather than static because it creates MessageLongClickListener, which calls this
     * adapter's showMessageMenu. It fills the card view that getView puts in place of the bubble
     * content.
     */
    protected class SummaryViewHolder {
        View rootView;
        TextView titleText;
        TextView contentText;
        ProgressBar progressBar;
        ImageView imageView;
        /**
         * Uses the same no-content drawable while loading, for an empty URI and on failure, so a
         * card is never blank.
         */
        DisplayImageOptions options = ImageCacheUtil.getDefaultOptionsBuilder().showImageForEmptyUri(R.drawable.image_no_content)
                .showImageOnFail(R.drawable.image_no_content)
                .showImageOnLoading(R.drawable.image_no_content).build();

        public SummaryViewHolder(View view) {
            rootView = view;
            titleText = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.image);
            contentText = (TextView) view.findViewById(R.id.content);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
        }

        /**
         * Parses the card JSON and routes by type: 11 is a stock card, 13 a topic card and 12 a
         * user card; other types leave the fields as they were. A click opens the card's url and a
         * long press opens the message menu. If parsing fails, neither listener is replaced.
         */
        public void bind(BizMessage message, final ChatActivity activity) {
            try {
                final JSONObject object = new JSONObject(message.getText());
                if (message.getType() == 11) {
                    bindStock(object, activity.getImageLoader(), options);
                } else if (message.getType() == 13) {
                    bindTopic(object, activity.getImageLoader(), options);

                } else if (message.getType() == 12) {
                    bindUser(object, activity.getImageLoader(), options);
                }

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.open(object.optString("url"), activity);
                    }
                });

                rootView.setOnLongClickListener(new MessageLongClickListener(message));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a two-line quote: price with its unit, in bold at 16dip, then change and
         * percentage. Only positive changes get "+", because negative numbers carry their own
         * minus sign. changePercentage is a fraction, so it is multiplied by 100. For example,
         * unit "$", price 12.3, change 0.45 and changePercentage 0.0379 give "$12.30" and
         * "+0.45(+3.79%)".
         */
        private void bindStock(JSONObject obj, ImageLoader imageLoader, DisplayImageOptions options) {
            String symbol = JSONUtils.getString(obj, "symbol");
            titleText.setText(String.format("%s(%s)", JSONUtils.getString(obj, "name"), symbol));
            imageLoader.displayImage(JSONUtils.getString(obj, "icon"), imageView, options);

            double change = JSONUtils.getDouble(obj, "change");
            double price = JSONUtils.getDouble(obj, "price");
            double changePercentage = JSONUtils.getDouble(obj, "changePercentage");
            String sign = "";
            contentText.setTextColor(StockColorScheme.getInstance().getChangeColor(change));
            if (change > 0) {
                sign = "+";
            } else if (change < 0) {
                sign = "";
            }
            String unit = JSONUtils.getString(obj, "unit");
            // A blank or missing unit falls back to the unit PriceFormatter derives from the
            // symbol.
            String part1 = String.format("%s%.2f", unit == null || unit.trim().length() == 0 ? PriceFormatter.forSymbol(symbol).unit : unit, price);
            String part2 = String.format("%s%.2f(%s%.2f%%)", sign, change, sign, changePercentage * 100);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(part1);
            // The spans cover only part1, since they are set before the newline and part2 are
            // appended, so the second line keeps the view's default style.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, spannableStringBuilder.length(), 0);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringBuilder.length(), 0);
            spannableStringBuilder.append("\n").append(part2);
            contentText.setText(spannableStringBuilder);
        }

        /**
         * Uses "user:" as the title when the card has no title. The content color follows night
         * mode because a recycled view may still carry the stock color from bindStock.
         */
        private void bindTopic(JSONObject obj, ImageLoader imageLoader, DisplayImageOptions options) {
            String tag = JSONUtils.getString(obj, "title");
            String user = JSONUtils.getString(obj, "user");
            String icon = JSONUtils.getString(obj, "image");
            String content = JSONUtils.getString(obj, "text");

            titleText.setText((tag != null && tag.length() > 0) ? tag : user + ":");
            imageLoader.displayImage(icon, imageView, options);
            contentText.setText(content);
            contentText.setTextColor(contentText.getContext().getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.blk_level1_night : R.color.blk_level1));
        }

        /**
         * Shows three lines of follower, post and followed-stock counts, each defaulting to 0 when
         * missing. The color is reset for the same reason as in bindTopic.
         */
        private void bindUser(JSONObject obj, ImageLoader imageLoader, DisplayImageOptions options) {
            titleText.setText(JSONUtils.getString(obj, "name"));
            imageLoader.displayImage(JSONUtils.getString(obj, "icon"), imageView, options);

            contentText.setText(String.format("被%d人关注\n%d条评论\n关注%d只股票", obj.optInt("fans", 0), obj.optInt("posts", 0), obj.optInt("stocks", 0)));
            contentText.setTextColor(contentText.getContext().getResources().getColor(ThemeManager.getInstance().isNightMode() ? R.color.blk_level1_night : R.color.blk_level1));

        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so clear and removeMessage change
     * the caller's list too.
     */
    public ChatMessageAdapter(ChatActivity context, Talk talk, List<BizMessage> messages, ImageLoader imageLoader) {
        this.activity = context;
        this.talk = talk;
        this.messages = messages;
        this.messageManager = TalkManager.getInstance();
        this.currentUser = UserStore.getInstance().getCurrentUser();
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_blue_48)
                .showImageForEmptyUri(R.drawable.profile_blue_48)
                .showImageOnFail(R.drawable.profile_blue_48)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dip2px(36F)))
                .build();

        cardImageOptions = ImageCacheUtil.getDefaultOptionsBuilder().build();
    }

    /**
     * Empties the shared list in place and refreshes through notifyChanged, so it works from any
     * thread.
     */
    public void clear() {
        this.messages.clear();
        notifyChanged();
    }

    /**
     * Swaps the list reference and calls notifyDataSetChanged directly, so unlike clear it must be
     * called on the main thread.
     */
    public void setMessages(List<BizMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public List<BizMessage> getMessages() {
        return messages;
    }

    /**
     * Returns the first message whose type is not 100, skipping the date rows that bindInfoText
     * renders. It returns null for a null or empty list, or when every entry is a date row.
     */
    public BizMessage getFirstMessage() {
        if (messages == null || messages.size() == 0) {
            return null;
        }
        for (BizMessage message : messages) {
            if (message.getType() != 100) {
                return message;
            }
        }
        return null;
    }

    /**
     * Must stay above the largest value getItemViewType returns, which is 7, because ListView
     * recycles views per type index.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    /**
     * Maps message types to view types: 100 and 7 give 2, 8 gives 3, 9 gives 4, 10 gives 5, and
     * 11, 12 or 13 give 7 when sent by you and 6 otherwise. Every other type gives 1 for your own
     * messages and 0 for others'.
     */
    @Override
    public int getItemViewType(int position) {
        BizMessage bizMessage = (BizMessage) getItem(position);
        if (bizMessage.getType() == 100 || bizMessage.getType() == 7) {
            return 2;
        } else if (bizMessage.getType() == 8) {
            return 3;
        } else if (bizMessage.getType() == 9) {
            return 4;
        } else if (bizMessage.getType() == 10) {
            return 5;
        } else if (bizMessage.getType() == 13 || bizMessage.getType() == 11
                || bizMessage.getType() == 12) {
            if (bizMessage.isByMyself(UserSession.getInstance().getUserId())) {
                return 7;
            } else {
                return 6;
            }
        }
        if (bizMessage.isByMyself(UserSession.getInstance().getUserId())) {
            return 1; //右边
        } else {
            return 0; //左边
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Opens the profile directly for yourself or in a one-to-one talk. For another member of a
     * group talk, it first offers a choice between a private chat (index 0) and the profile (index
     * 1).
     */
    private void openUserProfile(User user) {
        if (user.getUserId() == UserSession.getInstance().getUserId()) {
            Intent intent = new Intent(activity, UserProfileActivity.class);
            intent.putExtra("extra_user", user);
            activity.startActivity(intent);
        } else if (!talk.isGroup()) {
            Intent intent = new Intent(activity, UserProfileActivity.class);
            intent.putExtra("extra_user", user);
            activity.startActivity(intent);
        } else {
            final String[] items = {"聊天", "个人页"};
            new MaterialDialog.Builder(activity).title(user.getScreenName()).items(items).itemsCallback(new MaterialDialog
                    .ListCallback() {
                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int i,
                        CharSequence charSequence) {
                    switch (i) {
                        case 0:
                            openChat(user);
                            break;
                        case 1:
                            Intent intent = new Intent(activity, UserProfileActivity.class);
                            intent.putExtra("extra_user", user);
                            activity.startActivity(intent);
                            break;
                    }
                }
            }).show();
        }
    }

    private void openChat(User user) {
        ChatActivity.startChat(activity, user);
    }

    /**
     * Rebuilds a multi-card row only when the text's MD5 differs from the one stored in the
     * layout's tag. The first child is the big card, filled from the first list entry; every later
     * entry is inflated as a small item after it, once the old extra children are removed.
     */
    private void bindCardList(final LinearLayout layout, BizMessage msg) {
        String sign = HashUtils.md5(msg.getText());
        if (layout.getTag() != null && layout.getTag().equals(sign)) {
            return;
        }
        if (layout.getChildCount() > 1) {
            layout.removeViews(1, layout.getChildCount() - 1);
        }
        JSONObject cardList;
        try {
            cardList = new JSONObject(msg.getText());
            JSONArray list = cardList.getJSONArray("list");
            //bind 大图
            final JSONObject firstObj = list.getJSONObject(0);
            msg.getId();
            ImageView firstImgV = (ImageView) layout.findViewById(R.id.image);
            // Same big-image sizing as CardViewHolder: screen width minus 26dp, at a 540:280
            // aspect ratio.
            int diff = (int) DensityUtil.dip2px(activity, 26);
            int wd = activity.getWindowManager().getDefaultDisplay().getWidth() - diff;
            firstImgV.getLayoutParams().width = wd;
            firstImgV.getLayoutParams().height = (int) (wd * 280.0f / 540.0f);
            activity.getImageLoader().displayImage(firstObj.getString("image"), firstImgV,
                    cardImageOptions);
            TextView titleTxtV = (TextView) layout.findViewById(R.id.title);
            titleTxtV.setText(firstObj.getString("title"));
            layout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlOpener.open(firstObj.optString("url"), activity);
                }
            });
            //bind 小图
            for (int i = 1; i < list.length(); i++) {
                JSONObject jobj = list.getJSONObject(i);
                View view = inflater.inflate(R.layout.im_chat_multi_text_image_subitem, layout, false);
                activity.getImageLoader().displayImage(jobj.getString("image"), (ImageView) view
                        .findViewById(R.id.image), cardImageOptions);
                TextView tv = (TextView) view.findViewById(R.id.title);
                tv.setText(jobj.getString("title"));
                final JSONObject finalJobj = jobj;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlOpener.open(finalJobj.optString("url"), activity);
                    }
                });
                layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
            }
            // The tag is written only after every entry has been bound, so a parse failure partway
            // through leaves the row to be rebuilt on the next getView.
            layout.setTag(sign);

            layout.setDividerDrawable(ResourceUtils.getDrawable(ThemeManager.getInstance()
                    .isNightMode() ? R.drawable.card_item_divider_night : R.drawable.card_item_divider));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Date rows (type 100) show the creation date as year-month-day, and type 7 rows show the text
     * from MessageSummaryFormatter. Other types leave the text unchanged.
     */
    private void bindInfoText(View convertView, BizMessage msg) {
        TextView infoText = (TextView) convertView.findViewById(R.id.im_chat_info_text);
        if (msg.getType() == 100 && infoText != null) {
            infoText.setText(DateUtil.format(msg.getCreatedAt(), "yyyy-MM-dd"));
        } else if (msg.getType() == 7 && infoText != null) {
            infoText.setText(MessageSummaryFormatter.format(msg, messageManager));
        }
    }

    /**
     * Your own text messages (type 0) use the blue right bubble with no night variant. Your other
     * messages use the white right bubble, and other people's messages the white left bubble, each
     * switching with night mode.
     */
    private int getBubbleResource(BizMessage message) {
        boolean night = ThemeManager.getInstance().isNightMode();
        if (message.isByMyself(UserSession.getInstance().getUserId())) {
            if (message.getType() == 0) {
                return R.drawable.chat_blue_right;
            }
            return night ? R.drawable.chat_white_right_night : R.drawable.chat_white_right;
        } else {
            return night ? R.drawable.chat_white_night : R.drawable.chat_white;
        }
    }

    /**
     * Binds the avatar, its listeners and the spam hint only when UserStore knows the sender; if
     * it does not, a recycled row keeps the previous avatar. The bubble background and holder.bind
     * always run.
     */
    private void bindMessageView(final View convertView, final BizMessage message) {
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        final User user = UserStore.getInstance().findById(message.getFromId());
        if (user != null) {
            if (avatar != null) {
                // The tag holds the avatar URL last requested, so a repeated bind for the same
                // user does not reload. The "50x50" part of the URL is swapped for "100x100" to
                // request a larger picture; an empty URL shows the default drawable.
                if (avatar.getTag() == null || !avatar.getTag().equals(user.getProfileDefaultImageUrl())) {
                    avatar.setTag(user.getProfileDefaultImageUrl());
                    if (user.getProfileDefaultImageUrl() != null && user.getProfileDefaultImageUrl().length() > 0) {
                        String url = user.getProfileDefaultImageUrl().replace("50x50", "100x100");
                        imageLoader.displayImage(url, avatar, displayOptions, new ImageLoadListener());
                    } else {
                        avatar.setImageResource(R.drawable.profile_blue_90);
                    }
                }
                // In group talks a long press on the avatar inserts an @-mention of that user
                // through the activity. In one-to-one talks only the click is set.
                if (talk.isGroup()) {
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUserProfile(user);
                        }
                    });
                    avatar.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            activity.insertMention(user);
                            return true;
                        }
                    });
                } else {
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUserProfile(user);
                        }
                    });
                }

                TextView spamHint = (TextView) convertView.findViewById(R.id.im_chat_hint);
                if (spamHint != null) {
                    // A hint status of 0 hides the report hint. Any other value shows it, and a
                    // tap opens the report dialog for this message.
                    if (message.getHintStatus() == 0) {
                        spamHint.setVisibility(View.GONE);
                    } else {
                        spamHint.setVisibility(View.VISIBLE);
                        spamHint.setText(SNBHtmlUtil.parseHtml(ResourceUtils.getString(R.string.im_spam_report), activity, spamHint));
                        spamHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ReportSpamUtils.showReportDialogWithId(activity, message.getId(), 15, message.getFromId());
                            }
                        });
                    }
                }
            }
        }

        // The bubble view is used without a null check, so every layout bound here must contain
        // it.
        ImageView bubble = (ImageView) convertView.findViewById(R.id.im_chat_bubble);
        bubble.setBackgroundResource(getBubbleResource(message));

        MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
        if (holder != null) {
            holder.bind(message, activity);
        }
    }

    /**
     * Builds each row in two phases: inflating a layout and attaching a holder only when no
     * recycled view is passed, then binding the current message every time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        //创建视图
        if (convertView == null) {
            if (viewType == 2) {
                convertView = inflater.inflate(R.layout.im_chat_info_item, parent, false);
            } else if (viewType == 3) {
                convertView = inflater.inflate(R.layout.im_chat_simple_text_item, parent, false);
                convertView.setTag(CardViewHolder.createHolder(activity, convertView));
            } else if (viewType == 4) {
                convertView = inflater.inflate(R.layout.im_chat_text_image_item, parent, false);
                convertView.setTag(CardViewHolder.createHolder(activity, convertView));
            } else if (viewType == 5) {
                // Multi-card rows get no holder tag; bindCardList instead caches its state in the
                // inner layout's tag.
                convertView = inflater.inflate(R.layout.im_chat_multi_text_image_item, parent, false);
            } else if (viewType == 6 || viewType == 7) {
                convertView = inflater.inflate(viewType == 7 ? R.layout.im_chat_my_text_item : R
                        .layout.im_chat_text_item, parent, false);
                // Summary rows reuse the chat bubble layout. Their content container is emptied
                // and refilled with the summary card, which takes the placeholder's layout params.
                // The SummaryViewHolder is stored on the container, where MessageViewHolder.bind
                // checks for it.
                convertView.setTag(MessageViewHolder.createHolder(convertView));

                //插入动态流子视图
                View summaryView = convertView.findViewById(R.id.im_chat_card_content); //占位
                final ViewGroup contentContainerV = (ViewGroup) convertView.findViewById(R.id
                        .im_chat_content_container);
                android.view.ViewGroup.LayoutParams params = summaryView.getLayoutParams();
                //remove, add
                contentContainerV.removeAllViews();
                final View sumView = inflater.inflate(R.layout.im_chat_user_info_item,
                        contentContainerV, false);
                contentContainerV.addView(sumView, params);
                contentContainerV.setTag(new SummaryViewHolder(sumView));
            } else {
                //默认（文字、图片）
                convertView = inflater.inflate(viewType == 1 ?
                        R.layout.im_chat_my_text_item : R.layout.im_chat_text_item, parent, false);
                convertView.setTag(MessageViewHolder.createHolder(convertView));

                // Your own avatar is loaded once at inflation from currentUser. bindMessageView
                // may later load it again from UserStore's copy of the user.
                if (viewType == 1) {
                    ImageView avatarImageView = (ImageView) convertView.findViewById(R.id.avatar);
                    if (avatarImageView.getTag() == null || !avatarImageView.getTag().equals
                            (currentUser.getProfileDefaultImageUrl())) {
                        avatarImageView.setTag(currentUser.getProfileDefaultImageUrl());
                        imageLoader.displayImage(currentUser.getProfileDefaultImageUrl(), avatarImageView, displayOptions, new ImageLoadListener());
                    }
                }


            }
        }

        final BizMessage message = messages.get(position);
        // Any tap on a row broadcasts the hide-keyboard action; child views with their own click
        // listeners take those taps first.
        convertView.setOnClickListener(new HideKeyboardListener());
        if (viewType == 2) {
            bindInfoText(convertView, message);
        } else if (viewType == 3) {
            CardViewHolder holder = (CardViewHolder) convertView.getTag();
            if (holder != null) {
                holder.bind(message, activity);
            }
            // The card's first child is clickable only when the card has a url. Passing null
            // clears a listener left over from a recycled row.
            try {
                JSONObject jobj = new JSONObject(message.getText());
                final String url = JSONUtils.getString(jobj, "url");
                ((ViewGroup) convertView).getChildAt(0).setOnClickListener(url
                        .length() > 0 ? new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UrlOpener.open(url, activity);
                    }
                } : null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (viewType == 4) {
            CardViewHolder holder = (CardViewHolder) convertView.getTag();
            if (holder != null) {
                holder.bind(message, activity);
            }
            // Same url-gated click handling as for view type 3, applied to the text-and-image
            // card.
            try {
                JSONObject jobj = new JSONObject(message.getText());
                final String url = JSONUtils.getString(jobj, "url");
                ((ViewGroup) convertView).getChildAt(0).setOnClickListener(url
                        .length() > 0 ? new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UrlOpener.open(url, activity);
                    }
                } : null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (viewType == 5) {
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout);
            if (layout != null) {
                bindCardList(layout, message);
            }
        } else {
            //右键菜单
            MessageLongClickListener messageLongClickListener = new MessageLongClickListener(message);
            convertView.setOnLongClickListener(messageLongClickListener);
            View imageView = convertView.findViewById(R.id.im_chat_image_content);
            if (imageView != null) {
                imageView.setOnLongClickListener(messageLongClickListener);
            }

            //气泡和头像
            bindMessageView(convertView, messages.get(position));
            MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
            if (holder != null && holder.alertStateText != null) {
                holder.alertStateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMessageMenu(view, message);
                    }
                });
            }

            // Image messages get the comma-joined URLs of every image in the talk, so the viewer
            // can page through them.
            if (holder != null && messages.get(position).getType() == 4) {
                holder.setUrl(getImageUrls());
            }

            // The text view gets the menu on long press only when the layout also has the web
            // view.
            if (holder != null && holder.contentText != null && holder.webView != null) {
                holder.contentText.setOnLongClickListener(messageLongClickListener);
            }
        }
        return convertView;
    }

    /**
     * Runs notifyDataSetChanged directly on the main thread, and otherwise posts it to the main
     * looper, since adapter change notifications must run on the UI thread.
     */
    public void notifyChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Builds a new list of the current messages followed by the given one and swaps it in. With no
     * scheduler, the subscription runs on the calling thread. The anonymous class's own
     * setMessages refreshes through notifyChanged rather than through the adapter's setMessages.
     */
    public void loadMessages(BizMessage message) {
        Observable.from(messages).concatWith(Observable.just(message)).toList().subscribe(new Action1<List<BizMessage>>() {
            @Override
            public void call(List<BizMessage> bizMessages) {
                setMessages(bizMessages);
            }

            public void setMessages(List<BizMessage> bizMessages) {
                messages = bizMessages;
                notifyChanged();
            }
        });

    }

    /**
     * Removal depends on BizMessage.equals; if no element matches, the list is unchanged, but the
     * refresh still runs.
     */
    public void removeMessage(BizMessage message) {
        messages.remove(message);
        notifyChanged();
    }

    /**
     * Returns false for date and summary rows (types 100 and 7) so the long press is not consumed.
     * The fourth item is resend for your own failed message and report for someone else's message;
     * the report option takes precedence.
     */
    public boolean showMessageMenu(final View view, final BizMessage message) {
        if (message.getType() == 100 || message.getType() == 7) {
            return false;
        }
        String[] items = {"复制", "转发", "删除"};
        if (message.isFailed(UserSession.getInstance().getUserId())) {
            items = new String[]{"复制", "转发", "删除", "重发"};
        }
        if (message.getFromId() != UserSession.getInstance().getUserId()) {
            items = new String[]{"复制", "转发", "删除", "投诉"};
        }
        new MaterialDialog.Builder(view.getContext()).title(R.string.operate).items(items)
                .itemsCallback(new MaterialDialog
                        .ListCallback
                        () {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i,
                            CharSequence charSequence) {
                        if (i == 0) { //复制
                            ClipboardUtil.copyToClipboard(activity, message.getClipboardData());
                        } else if (i == 1) { //转发
                            Intent intent = new Intent(activity, SelectTalkActivity.class);
                            intent.putExtra("extra_message", message);
                            intent.putExtra("extra_exclude_talk_id", talk.getId());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim
                                    .default_fade_out);
                        } else if (i == 2) { //删除
                            activity.removeMessage(message);
                        } else if (i == 3) {
                            // Index 3 is shared by two different options, so the chosen label
                            // decides whether to resend or report.
                            if (charSequence.equals("重发")) {
                                activity.retryMessage(message);
                            } else if (charSequence.equals("投诉")) {
                                ReportSpamUtils.showReportDialogWithId(activity, message.getId(), 14, message.getFromId());
                            }
                        }
                    }
                }).show();
        return true;
    }

    /**
     * Sends the hide-keyboard action as a local broadcast within the app, using the clicked view's
     * context.
     */
    protected class HideKeyboardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent("com.sollenex.android.chat.hideKeyboard");
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Returns showMessageMenu's result, so the long press is consumed only when a menu was
     * actually shown.
     */
    protected class MessageLongClickListener implements View.OnLongClickListener {

        private BizMessage message;

        public MessageLongClickListener(BizMessage message) {
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            return showMessageMenu(v, message);
        }
    }

    /**
     * Joins the query-stripped text of every type 4 message in list order, each followed by a
     * comma. For example, "a.jpg?1x1" and "b.jpg" give "a.jpg,b.jpg,". With no image messages it
     * returns an empty string.
     */
    private String getImageUrls() {
        String urls = "";
        for (BizMessage msg : messages) {
            if (4 == msg.getType()) {
                urls = String.format(Locale.CHINA, "%s%s,", urls, msg.getText().split("\\?")[0]);
            }
        }
        return urls;
    }
}
