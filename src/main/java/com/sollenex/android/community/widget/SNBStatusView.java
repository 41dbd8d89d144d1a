/*
 * Builds a vertical column of child views for a post's content: text blocks, still images and
 * animated images that play on tap. setStatusContent is the entry point. In list mode it pairs
 * each image item with a picture size and inflates one child per item, in item order. In detail
 * mode it keeps only the text items and shows the comma-separated picture URLs in a grid. Images
 * are not fetched when a child is added; loadVisibleImages must be called afterwards with a scroll
 * offset, and it expects child i to belong to items entry i. Load callbacks update each item's
 * resource state, and that state decides what a tap on the item does.
 */
package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.FontHelper;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ImageActivity;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.NoScrollNoTouchGridView;
import com.sollenex.android.common.widget.SNBCircleProgressBar;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.customerselect.SNBSelectHelper;
import com.sollenex.android.community.adapter.AlbumImageAdapter;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.SNBTextItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

// Item types: 1001 text, 1002 image, 1003 gif.
// Resource states: 0 not loaded, 1 loading preview, 2 preview loaded, 3 loading gif, 4 gif loaded.
public class SNBStatusView extends LinearLayout {

    /**
     * Kept in the same order as the child views built from it, because loadVisibleImages and
     * refreshTextSize look up child i and items entry i together.
     */
    private List<SNBTextItem> items = new ArrayList<>();
    /**
     * Chosen once in the constructor from the night-mode setting, together with the failure
     * drawable below.
     */
    private int defaultImageRes;
    private int failedImageRes;
    /**
     * Decodes at RGB_565 with no loader-side scaling; showScaledBitmap does the resizing
     * afterwards.
     */
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Set only in detail mode by addMultiImageView; the grid click listener reads this grid and
     * imageUrls to find each cell's position on screen.
     */
    private NoScrollNoTouchGridView imageGrid;
    private String[] imageUrls;

    /**
     * When true, loadVisibleImages returns at once, because the grid's adapter handles its own
     * images.
     */
    private Boolean inDetailMode = false;

    private ImageLoader imageLoader;
    /**
     * Upper bound on the scaled height of a still image, applied in computeScale.
     */
    private int maxImageHeight = DeviceUtil.getMaxImageHeight();
    /**
     * Goes up by one when loadImage starts and down by one on failure or completion;
     * setStatusContent resets it to zero.
     */
    private int pendingImageLoads;

    /**
     * A tap on a grid cell opens the image viewer with every grid URL and each cell's screen
     * bounds, so the viewer can animate from where the picture sat.
     */
    private AlbumImageAdapter.OnImageClickListener imageClickListener = new AlbumImageAdapter.OnImageClickListener() {

        @Override
        public void onImageClick(FrameLayout imageLayout, String url) {
            Intent imageIntent = new Intent(context, ImageActivity.class);
            imageIntent.putExtra("extra_current_url", url);
            // joinUrls puts commas only between entries, so "a" and "b" become "a,b".
            imageIntent.putExtra("extra_urls", joinUrls(imageUrls));
            imageIntent.putExtra("extra_should_move_to_origin", true);
            imageIntent.putExtra("extra_is_from_status", true);
            imageIntent.putExtra("extra_image_position", getImagePositions(imageLayout));
            context.startActivity(imageIntent);
            ((BaseActivity)context).overridePendingTransition(R.anim.default_fade_in, 0);
        }
    };

    public SNBStatusView(Context context) {
        this(context, null);
    }

    public SNBStatusView(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Night mode is read only here, so the placeholder and failure drawables stay as chosen when
     * the view was created.
     */
    public SNBStatusView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        inflater = LayoutInflater.from(context);
        imageLoader= ImageLoader.getInstance();

        displayOptions = ImageCacheUtil.getDefaultOptionsBuilder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .build();
        if (ThemeManager.getInstance().isNightMode()) {
            defaultImageRes = R.drawable.default_logo_night;
            failedImageRes = R.drawable.status_image_failed_night;
        }
        else {
            defaultImageRes = R.drawable.default_logo;
            failedImageRes = R.drawable.status_image_failed;
        }
    }

    /**
     * Each image or gif item takes the next unused PicSize, and text items take none. For example,
     * [text, image, gif] with sizes [a, b] gives the image a and the gif b. When sizes run out,
     * the remaining image items keep whatever size they already had. Children are appended, and
     * this.items is not changed here.
     */
    public void addItems(List<SNBTextItem> items, List<PicSize> picSizes) {
        int picSizeIndex = 0;
        for (SNBTextItem item : items) {
            if (item.getType() == 1002) {
                if (picSizes != null && picSizeIndex < picSizes.size()) {
                    item.setPicSize(picSizes.get(picSizeIndex));
                    picSizeIndex++;
                }
                addImageView(item);
            } else if (item.getType() == 1003) {
                if (picSizes != null && picSizeIndex < picSizes.size()) {
                    item.setPicSize(picSizes.get(picSizeIndex));
                    picSizeIndex ++;
                }
                addGifView(item);
            } else {
                addTextView(item);
            }
        }
    }

    /**
     * Clearing the children and the load counter first means a repeated call replaces the content
     * instead of adding to it. In detail mode a null or empty item list is still allowed, so a
     * post made only of pictures can show its grid.
     */
    public void setStatusContent(List<SNBTextItem> items, List<PicSize> picSizes, String picUrls, Boolean isInDetailMode) {
        inDetailMode = isInDetailMode;

        removeAllViews();
        pendingImageLoads = 0;

        if ((items == null || items.size() == 0) && !isInDetailMode) {
            return;
        }

        this.items.clear();
        // Sizes are assigned here only when the counts match exactly; in list mode addItems then
        // assigns them again by position.
        assignPicSizes(items, picSizes);
        if (!isInDetailMode) {
            this.items.addAll(items);
            addItems(items, picSizes);
        } else {
            // A null list is treated as empty, so detail mode goes on to the picture grid.
            for(SNBTextItem item : items != null ? items : new ArrayList<SNBTextItem>()) {
                if (item.getType() == 1001) {
                    addTextView(item);
                    this.items.add(item);
                }
            }
            // With no picture URLs, the detail view shows only the text items.
            if (TextUtils.isEmpty(picUrls)) {
                return;
            }
            // "a,b,c" becomes three URLs, which gives a three-column grid below.
            imageUrls = picUrls.split(",");
            addMultiImageView(imageUrls, picSizes);
        }
    }

    private void addMultiImageView(String[] urls, List<PicSize> picSizes) {
        View view = inflater.inflate(R.layout.cmy_status_detail_multi_image, null);
        LinearLayout footContainerLayout = (LinearLayout) view.findViewById(R.id.topic_foot_container);
        imageGrid = (NoScrollNoTouchGridView) view.findViewById(R.id.gv_images);

        // One image uses one column, and two or four use two, so four pictures form a 2x2 block.
        // Every other count uses three columns; five pictures, for example, fill a 3+2 layout.
        switch (urls.length) {
            case 1:
                imageGrid.setNumColumns(1);
                break;

            case 2:
                imageGrid.setNumColumns(2);
                break;

            case 4:
                imageGrid.setNumColumns(2);
                break;

            default:
                imageGrid.setNumColumns(3);
        }

        AlbumImageAdapter adapter = new AlbumImageAdapter(context, urls, picSizes);
        adapter.setOnImageClickListener(imageClickListener);
        imageGrid.setAdapter(adapter);
        imageGrid.setFocusable(false);

        // Added after the text views, so the grid is always the last child in detail mode.
        addView(view);

        // Tests this.items, which by now holds only the kept text items. When there are none, the
        // foot area gets a 20dp top margin.
        if (items == null || items.size() == 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) footContainerLayout.getLayoutParams();
            layoutParams.setMargins(0, (int) DensityUtil.dp2px(20), 0, 0);
            footContainerLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * index is a font-size level that FontHelper turns into display size, text size and line
     * spacing. Each child that contains a text view is re-parsed from the original HTML of the
     * items entry at the same position, so child order must match the items list.
     */
    public void refreshTextSize(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).findViewById(R.id.status_text_item) != null) {
                SnowBallTextView textView = (SnowBallTextView)getChildAt(i).findViewById(R.id.status_text_item);
                textView.setText(SNBHtmlUtil.parseHtml(items.get(i).getOriginText(), getContext(), textView, FontHelper.getDisplaySize(index)));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontHelper.getTitleSize(index));
                textView.setLineSpacing((int) DensityUtil.dp2px(FontHelper.getSpacingSize(index)), 1);
            }
        }
    }

    /**
     * No text is set here; the text is filled in later by refreshTextSize from the item's original
     * text. The selection helper adds custom selection and cursor-handle colours.
     */
    private void addTextView(SNBTextItem item) {
        View view = inflater.inflate(R.layout.cmy_status_detail_text, null);
        SnowBallTextView textView = (SnowBallTextView)view.findViewById(R.id.status_text_item);
        new SNBSelectHelper.Builder(textView).setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color)).build();
        addView(view);
    }

    /**
     * A tap acts according to the item's state. At 4, the gif is loaded, so the tap opens the
     * viewer. At 2, only the preview is loaded, so the tap starts loadGif. A tap at any other
     * state, whether loading or not loaded, does nothing.
     */
    private void addGifView(final SNBTextItem item) {
        final View view = inflater.inflate(R.layout.cmy_status_detail_gif, null);
        GifImageView gifImageView = (GifImageView) view.findViewById(R.id.status_image_item);
        View tag = view.findViewById(R.id.status_gif_tag);
        setPlaceholderSize(gifImageView, item.getPicSize());
        // Small pictures hide the gif badge.
        if (item.getPicSize() != null && item.getPicSize().isSmallImage()) {
            if (tag != null) {
                tag.setVisibility(View.GONE);
            }
        }
        gifImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getResourseState() == 4) {
                    Intent imageIntent = new Intent(getContext(), ImageActivity.class);
                    imageIntent.putExtra("extra_urls", getAllImageUrls());
                    imageIntent.putExtra("extra_current_url", item.getUrl());
                    imageIntent.putExtra("extra_is_from_status",true);
                    getContext().startActivity(imageIntent);
                    ((Activity)getContext()).overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
                    EventTracker.track(new TrackEvent(1700, 34));
                } else if (item.getResourseState() == 2) {
                    loadGif(view, item);
                }
            }
        });

        addView(view);
    }

    /**
     * A tap passes only this image's screen bounds, but the URLs of every image and gif item, so
     * the viewer can page through all of them.
     */
    private void addImageView(final SNBTextItem item) {
        View view = inflater.inflate(R.layout.cmy_status_detail_image, null);
        final ImageView iv = (ImageView)view.findViewById(R.id.status_image_item);
        setPlaceholderSize(iv, item.getPicSize());
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImageViewPosition> imageViewPositions = new ArrayList<>();
                int[] location = new int[2];
                iv.getLocationOnScreen(location);
                imageViewPositions.add(new ImageViewPosition(item.getUrl(), location[0], location[1], iv.getWidth(), iv.getHeight()));
                Intent imageIntent = new Intent(getContext(), ImageActivity.class);
                imageIntent.putExtra("extra_urls", getAllImageUrls());
                imageIntent.putExtra("extra_current_url", item.getUrl());
                imageIntent.putExtra("extra_is_from_status",true);
                imageIntent.putExtra("extra_image_position", imageViewPositions);
                getContext().startActivity(imageIntent);
                ((Activity)getContext()).overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
            }
        });
        addView(view);
    }

    /**
     * top is the current scroll offset, so a child qualifies when its top is within one screen
     * height below it. For example, top 500 on a 1920px screen loads children whose top is at or
     * above 2420.
     */
    public void loadVisibleImages(int top) {
        if(inDetailMode){
            return;
        }
        final int screenHeight = top + DensityUtil.getScreenHeight(getContext());
        for(int i = 0; i < items.size(); i++) {
            final SNBTextItem item = items.get(i);
            if ((item.getType() == 1003 || item.getType() == 1002)
                    && item.getResourseState() == 0) {
                final View view = getChildAt(i);
                final ImageView imageView = (ImageView)view.findViewById(R.id.status_image_item);
                // Posting waits until layout has run, so getTop is valid. The state is checked
                // again inside because an earlier post may already have started this item.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTop() <= screenHeight) {
                            if (item.getResourseState() == 0) {
                                loadImage(imageView, item);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The loader works on a NonViewAware target, so it never sets the bitmap on the view itself.
     * The callbacks set the placeholder, the failure image or the scaled bitmap on iv.
     */
    private void loadImage(final ImageView iv, final SNBTextItem item) {
        pendingImageLoads += 1;
        String url = item.getUrl();

        // A known image suffix after "!" is swapped for a fixed one. For example, "p.jpg!thumb"
        // becomes "p.jpg!custom660.jpg"; URLs without such a suffix are used unchanged.
        if (url.contains(".jpg!") || url.contains(".jpeg!") || url.contains(".png!")) {
            url = url.substring(0, url.lastIndexOf('!'));
            url = String.format(Locale.CHINA, "%s!custom660.jpg", url);
        }

        NonViewAware imageAware = new NonViewAware(
                new ImageSize(0, 0), ViewScaleType.CROP);
        imageLoader.displayImage(url, imageAware, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                item.setResourseState(1);
                iv.setImageDrawable(ResourceUtils.getDrawable(defaultImageRes));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                // The state goes back to 0, so a later loadVisibleImages call tries this item
                // again.
                item.setResourseState(0);
                iv.setImageDrawable(ResourceUtils.getDrawable(failedImageRes));
                pendingImageLoads -= 1;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // State 2 means the preview is showing; for a gif item, this is what lets the next
                // tap start the gif download.
                item.setResourseState(2);
                showScaledBitmap(iv, loadedImage, item.getPicSize());
                pendingImageLoads -= 1;
            }
        });
    }

    /**
     * Assigns sizes only when the number of image and gif items equals the number of sizes. For
     * example, three such items with two sizes leaves every item untouched here.
     */
    private void assignPicSizes(List<SNBTextItem> items, List<PicSize> picSizes) {
        if (items == null || picSizes == null) {
            return;
        }

        int nonTextItemCount = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() != 1001) {
                nonTextItemCount++;
            }
        }
        if (nonTextItemCount != picSizes.size()) {
            return;
        }

        int picSizeIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() != 1001) {
                if (picSizeIndex < picSizes.size()) {
                    items.get(i).setPicSize(picSizes.get(picSizeIndex));
                    picSizeIndex++;
                }
            }
        }
    }

    /**
     * Reserves the picture's final on-screen size before it loads. The width is the screen width
     * minus 32dp, and the height keeps the picture's aspect ratio. For example, on a 1080px screen
     * at 3x density the width is 984, and a 600x400 picture gets a height of 656. A zero width is
     * skipped to avoid dividing by zero.
     */
    private void setPlaceholderSize(ImageView imageView, PicSize picSize) {
        if (imageView == null || picSize == null || picSize.getWidth() == 0) {
            return;
        }

        int width = DensityUtil.getScreenWidth(getContext()) - (int)DensityUtil.dp2px(32);
        int height = (int)(width * picSize.getHeight() / picSize.getWidth());

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        imageView.setLayoutParams(layoutParams);

        if (picSize.isSmallImage()) {
            imageView.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_default_without_logo, getContext().getTheme()));
        } else {
            imageView.setImageDrawable(ResourceUtils.getThemeDrawable(R.attr.attr_default_logo, getContext().getTheme()));
        }
    }

    /**
     * Builds a filtered, scaled copy when the ratio is positive; otherwise the original bitmap is
     * shown. Clearing the minimum sizes lets the view shrink to the bitmap.
     */
    private void showScaledBitmap(ImageView imageView, Bitmap bitmap, PicSize picSize) {
        Matrix matrix = new Matrix();
        float scaleRatio = computeScale(bitmap.getWidth(), bitmap.getHeight());
        if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0 && scaleRatio > 0) {
            matrix.postScale(scaleRatio, scaleRatio);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap = result;
        }

        imageView.setMinimumHeight(0);
        imageView.setMinimumWidth(0);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Records the view's laid-out size before loading, so the gif can be shown at the same size as
     * the preview. ImageLoader is used to fetch the file into its disk cache. The GifDrawable is
     * then built from that cached file, because the decoded Bitmap holds only one frame.
     */
    private void loadGif(final View view, final SNBTextItem item) {
        final GifImageView imageView = (GifImageView) view.findViewById(R.id.status_image_item);
        final ImageView mask = (ImageView) view.findViewById(R.id.status_gif_tag);
        final SNBCircleProgressBar progressBar = (SNBCircleProgressBar) view.findViewById(R.id.progress);
        final String url = ImageUrlUtil.getGifUrl(item.getUrl());
        final int width = imageView.getWidth();
        final int height = imageView.getHeight();
        DisplayImageOptions options = ImageCacheUtil.getDefaultOptionsBuilder().imageScaleType(ImageScaleType.NONE).build();

        ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener(){

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                item.setResourseState(3);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                item.setResourseState(0);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                try {
                    File file = ImageLoader.getInstance().getDiskCache().get(url);
                    GifDrawable drawable = new GifDrawable(file);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageDrawable(drawable);
                    progressBar.setVisibility(View.GONE);
                    mask.setVisibility(View.GONE);
                    // State 4 makes the next tap open the viewer instead of loading again.
                    item.setResourseState(4);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A gif that cannot be built from the cached file is treated as not loaded.
                    item.setResourseState(0);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}

        }, new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current,
                                         int total) {
                // Integer percent of bytes received; for example, 512 of 2048 gives 25.
                int progress = current * 100 / total;
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * The ratio fits the image to the screen width minus 32dp, then is lowered if the height would
     * pass maxImageHeight. For example, with 984px available, a 492x800 image gets 2.0, giving a
     * height of 1600; with a cap of 1200 the ratio drops to 1.5.
     */
    private float computeScale(int width, int height) {
        float scaleWidth = (float)(DensityUtil.getScreenWidth(getContext()) - (int)DensityUtil.dp2px(32)) / (float)width;
        // Very narrow images are scaled up by a fixed factor
        if (width <= 48) {
            scaleWidth = 3.0F;
        }

        float scale = scaleWidth;
        if (scaleWidth * height > maxImageHeight) {
            scale = maxImageHeight / (float)height;
        }
        return scale;
    }

    /**
     * Every URL is followed by a comma, so two items give "a,b,".
     */
    private String getAllImageUrls() {
        String urls = "";
        for(SNBTextItem item : items) {
            if (item.getType() == 1002
                    || item.getType() == 1003) {
                urls = String.format(Locale.CHINA, "%s%s,", urls, item.getUrl());
            }
        }
        return urls;
    }

    private String joinUrls(String[] urls) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            builder.append(url);
            if (i != urls.length -1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Builds one position per picture URL, taken from the grid child at the same index.
     */
    private ArrayList<ImageViewPosition> getImagePositions(FrameLayout imageLayout) {
        ArrayList<ImageViewPosition> positions = new ArrayList<>();
        if (imageUrls.length == 0) {
            return positions;
        }

        for (int i = 0; i < imageUrls.length; i++) {
            positions.add(getImagePosition(imageUrls[i], imageGrid.getChildAt(i)));
        }

        return positions;
    }

    /**
     * Records the view's on-screen top-left corner and its size, paired with the URL it shows.
     */
    private ImageViewPosition getImagePosition(String url, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ImageViewPosition(url, location[0], location[1], view.getWidth(), view.getHeight());
    }
}
