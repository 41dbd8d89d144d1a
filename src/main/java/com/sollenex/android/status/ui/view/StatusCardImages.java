/*
 * Shows a status's pictures in one of three modes: a single large image, a scrollless grid when
 * status.getSsMultiPic() is true, or up to three fixed slots. bindStatus splits status.getPic() on
 * commas through getCardShowURLs and picks the mode. bindImage then loads each picture with
 * ImageLoader, tags its container with the loaded url and shows a gif or long-image marker.
 * imageUrls is rebuilt on every bindStatus, by showMultiImages in grid mode and by bindImage
 * otherwise. The shared click listener sends imageUrls and the positions from getImagePositions
 * either to ImageActivity or, when setMsgDispatcher was called, through the handler.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ImageActivity;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.NoScrollNoTouchGridView;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.adapter.ImageGridAdapter;
import com.sollenex.android.status.ui.adapter.StatusImageOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatusCardImages extends FrameLayout {
    /**
     * defaultOptions serves slot images and long single images, and squareOptions serves grid
     * cells; both are built once in initDisplayOptions, so the night-mode placeholder chosen at
     * first build is kept for the life of the view.
     */
    private DisplayImageOptions defaultOptions;
    private DisplayImageOptions squareOptions;
    private Context context;
    /**
     * Set by bindStatus and read by the layout, url and click code; bindImage and showSingleGif
     * dereference it without a null check.
     */
    private Status status;
    @BindView(R.id.status_image_1)
    ImageView statusImage1;
    @BindView(R.id.status_image_2)
    ImageView statusImage2;
    @BindView(R.id.status_image_3)
    ImageView statusImage3;
    @BindView(R.id.status_image_layout_1)
    FrameLayout statusImageLayout1;
    @BindView(R.id.status_image_layout_2)
    FrameLayout statusImageLayout2;
    @BindView(R.id.status_image_layout_3)
    FrameLayout statusImageLayout3;
    @BindView(R.id.status_image_gif_1)
    ImageView statusImageGif1;
    @BindView(R.id.status_image_gif_2)
    ImageView statusImageGif2;
    @BindView(R.id.status_image_gif_3)
    ImageView statusImageGif3;
    @BindView(R.id.status_single_image_gif)
    ImageView statusSingleImageGif;
    /**
     * Shared ImageLoader singleton used for slot, grid and long single images.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    @BindView(R.id.status_single_image_layout)
    FrameLayout statusSingleImageLayout;
    @BindView(R.id.status_single_image)
    ImageView statusSingleImage;
    @BindView(R.id.gv_images)
    NoScrollNoTouchGridView gvImages;
    @BindView(R.id.view_placeholder)
    View viewPlaceholder;

    private View rootView;
    /**
     * Urls passed to the viewer, in display order; a new empty list is made on each bindStatus.
     */
    private ArrayList<String> imageUrls;
    /**
     * Created only by showMultiImages, so it stays null until grid mode has run once, which
     * setPublicTimeline checks.
     */
    private ImageGridAdapter adapter;
    /**
     * One listener is shared by every image container; the clicked view's tag holds the url that
     * bindImage or showSingleGif loaded into it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点大图
            EventTracker.track(new TrackEvent(1000, 43));

            //除去被折叠的，剩余的图片重新添加到imageUrl里
            if (status != null && !TextUtils.isEmpty(status.getPic())) {
                String[] foldUrls = status.getPic().split(",");
                if (foldUrls.length >= imageUrls.size()) {
                    List<String> subList = Arrays.asList(foldUrls).subList(imageUrls.size(), foldUrls.length);
                    imageUrls.addAll(subList);
                }
            }

            String currentUrl = (String) v.getTag();
            // The cast below requires the view's context to be a BaseActivity; the fade-in
            // transition applies to the ImageActivity launch.
            if (StatusCardImages.this.msgDispatcher == null) {
                Intent intent = new Intent(StatusCardImages.this.context, ImageActivity.class);
                intent.putExtra("extra_current_url", currentUrl);
                intent.putExtra("extra_urls", NumberFormatter.join(imageUrls, ","));
                intent.putExtra("extra_should_move_to_origin", true);
                intent.putExtra("extra_image_position", getImagePositions());

                context.startActivity(intent);
                ((BaseActivity) context).overridePendingTransition(R.anim.default_fade_in, 0);
            } else {
                // With a dispatcher set, the current url, joined urls and positions go in a Bundle
                // on message 108 instead, and extra_should_move_to_origin is not sent on this
                // path.
                Message msg = new Message();
                msg.what = 108;
                Bundle args = new Bundle();
                args.putParcelableArrayList("extra_image_position", getImagePositions());
                args.putString("extra_current_url", currentUrl);
                args.putString("extra_urls", NumberFormatter.join(imageUrls, ","));
                msg.setData(args);
                msgDispatcher.sendMessage(msg);
            }
        }
    };
    /**
     * Null until setMsgDispatcher is called; this choice is what switches the click listener
     * between the two paths.
     */
    private WeakMessageHandler msgDispatcher;
    /**
     * The grid adapter calls this for each cell, routing it through bindImage with the cell index,
     * so grid cells get the same url choice, tag and markers as slots.
     */
    private ImageGridAdapter.OnImageClickListener gridListener = new ImageGridAdapter.OnImageClickListener() {
        @Override
        public void onBindImage(FrameLayout frameLayout, ImageView imageView, ImageView gifTip, String imageUrl, int position) {
            bindImage(frameLayout, imageView, gifTip, imageUrl, false, position);
        }

    };
    /**
     * FIT_XY while loading stretches the placeholder to fill the view; CENTER_CROP is set only on
     * completion, so a failed or cancelled load stays FIT_XY.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public StatusCardImages(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardImages(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * ButterKnife.bind must follow addView because the bound ids are looked up in this view's
     * children; initDisplayOptions then builds both option sets.
     */
    public StatusCardImages(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated with a null parent, so the MATCH_PARENT params passed to addView are the ones
        // that take effect.
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_list_item_status_image_layout, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
        initDisplayOptions();
    }

    /**
     * Any exception thrown while binding is caught and printed, which can leave the card
     * half-laid-out in whatever mode it had reached.
     */
    public void bindStatus(Status status) {
        imageUrls = new ArrayList<>();
        try {
            this.status = status;
            String[] urls = getCardShowURLs();

            // No pictures hides the whole card, including any views left visible from an earlier
            // status.
            if (urls == null || urls.length == 0){
                setVisibility(GONE);
                return;
            }else {
                setVisibility(VISIBLE);
            }

            // Single mode needs exactly one url and a non-null ImageUrlUtil.getSingleImage; a lone
            // url failing the second check goes to grid or slot mode.
            if (urls.length == 1 && ImageUrlUtil.getSingleImage(status) != null) {
                showSingleImage(urls[0]);
            } else if (status.getSsMultiPic()) {
                showMultiImages(urls);
            } else {
                if (urls.length >= 1) {
                    showImageLayouts(urls);
                }else {
                    setVisibility(GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two or four pictures use two columns with the placeholder shown, so four form a 2x2 block;
     * any other count uses three columns, e.g. five pictures fill a row of three and a row of two.
     */
    public void showMultiImages(String[] urls) {
        statusSingleImageLayout.setVisibility(GONE);
        statusImageLayout3.setVisibility(GONE);
        statusImageLayout1.setVisibility(GONE);
        statusImageLayout2.setVisibility(GONE);
        gvImages.setVisibility(VISIBLE);
        gvImages.setFocusable(false);

        if (urls.length == 4 || urls.length == 2) {
            viewPlaceholder.setVisibility(VISIBLE);
            gvImages.setNumColumns(2);
        } else {
            viewPlaceholder.setVisibility(GONE);
            gvImages.setNumColumns(3);
        }
        adapter = new ImageGridAdapter(context, urls, gridListener);
        gvImages.setAdapter(adapter);

        // The grid list is built here because bindImage skips adding urls in grid mode; the
        // long-image choice per index matches bindImage's grid branch, so each cell's tag equals
        // its entry here.
        for (int i = 0; i < urls.length; i++) {
            String url = ImageUrlUtil.isLongImage(status, i) ? buildMultiUrl(urls[i]) : buildThumbUrl(urls[i]);
            imageUrls.add(url);
        }
    }

    //加载单张图片的几种情况
    // 一张长图，图为长条形
    // Gif图
    // 正常图片
    private void showSingleImage(String url) {
        // Hides the grid, the slots and the placeholder so only the single-image container
        // remains.
        gvImages.setVisibility(GONE);
        statusImageLayout3.setVisibility(GONE);
        statusImageLayout1.setVisibility(GONE);
        statusImageLayout2.setVisibility(GONE);
        statusSingleImageLayout.setVisibility(VISIBLE);
        viewPlaceholder.setVisibility(GONE);

        bindImage(statusSingleImageLayout, statusSingleImage, statusSingleImageGif, url, true);
    }

    /**
     * At most three urls arrive here because getCardShowURLs truncates outside grid mode. Unused
     * slots are set INVISIBLE rather than GONE, so they keep their layout space.
     */
    private void showImageLayouts(String[] urls) {
        statusSingleImageLayout.setVisibility(GONE);
        gvImages.setVisibility(GONE);
        viewPlaceholder.setVisibility(GONE);

        initDisplayOptions();
        switch (urls.length) {
            case 1:
                statusImageLayout1.setVisibility(VISIBLE);
                statusImageLayout2.setVisibility(INVISIBLE);
                statusImageLayout3.setVisibility(INVISIBLE);

                bindImage(statusImageLayout1, statusImage1, statusImageGif1, urls[0], false, 0);
                break;

            case 2:
                statusImageLayout3.setVisibility(INVISIBLE);
                statusImageLayout1.setVisibility(VISIBLE);
                statusImageLayout2.setVisibility(VISIBLE);

                bindImage(statusImageLayout1, statusImage1, statusImageGif1, urls[0], false, 0);
                bindImage(statusImageLayout2, statusImage2, statusImageGif2, urls[1], false, 1);
                break;

            case 3:
                statusImageLayout1.setVisibility(VISIBLE);
                statusImageLayout2.setVisibility(VISIBLE);
                statusImageLayout3.setVisibility(VISIBLE);

                bindImage(statusImageLayout1, statusImage1, statusImageGif1, urls[0], false, 0);
                bindImage(statusImageLayout2, statusImage2, statusImageGif2, urls[1], false, 1);
                bindImage(statusImageLayout3, statusImage3, statusImageGif3, urls[2], false, 2);
                break;

            default:
                break;
        }
    }

    /**
     * Each option set is built only if still null, so the call from showImageLayouts is a no-op
     * after construction. squareOptions shows the album placeholder for empty or failed urls but
     * the default logo while loading.
     */
    private void initDisplayOptions() {
        int defaultResId = getDefaultResId();

        if (null == defaultOptions) {
            defaultOptions = ImageCacheUtil.newOptionsBuilder().showImageForEmptyUri(defaultResId)
                    .imageScaleType(ImageScaleType.NONE)
                    .showImageOnFail(defaultResId).showImageOnLoading(defaultResId)
                    .build();
        }

        if (null == squareOptions) {
            squareOptions = ImageCacheUtil.newOptionsBuilder().showImageForEmptyUri(getSqureResId())
                    .imageScaleType(ImageScaleType.NONE)
                    .showImageOnFail(getSqureResId()).showImageOnLoading(defaultResId)
                    .build();
        }
    }

    /**
     * Null status or an empty pic gives an empty array. Outside grid mode only the first three
     * urls are kept, e.g. "a,b,c,d" gives [a, b, c]; split also drops trailing empty entries, so
     * "a,b," gives [a, b].
     */
    private String[] getCardShowURLs() {
        String[] urls = new String[0];
        if (null != status && !TextUtils.isEmpty(status.getPic())) {
            urls = status.getPic().split(",");
        }

        if (status != null && status.getSsMultiPic()) {
            return urls;
        }

        int maxImages = 3;
        if (urls.length > maxImages) {
            String[] cardUrls = new String[maxImages];
            for (int i = 0; i < maxImages; i++) {
                cardUrls[i] = urls[i];
            }

            return cardUrls;
        }

        return urls;
    }

    //加载单张图时用
    private void bindImage(FrameLayout containerLayout, ImageView imageView, ImageView gifTip, String imageUrl, boolean isSingleImage) {
        bindImage(containerLayout, imageView, gifTip, imageUrl, isSingleImage, 0);
    }

    /**
     * Picks the url by mode, loads it, tags the container with it for the click listener, records
     * it in imageUrls outside grid mode and sets the marker.
     */
    private void bindImage(FrameLayout containerLayout, ImageView imageView, ImageView gifTip, String imageUrl, boolean isSingleImage, int position) {
        boolean isGif = ImageUrlUtil.isGif(imageUrl);
        boolean isLongImage = ImageUrlUtil.isLongImage(status, position);
        containerLayout.setOnClickListener(clickListener);

        // This baseline url is kept only for non-long single images and non-long slots; the grid
        // branch always replaces it.
        String url = buildImageUrl(imageUrl, isGif, isSingleImage);
        if (isSingleImage) {
            //加载单张图
            if (status.getPicSize() == null || TextUtils.isEmpty(status.getPicSize().toString())) {
                if (isLongImage) {
                    //图片为长图时
                    url = buildSizedUrl(imageUrl, ImageUrlUtil.isWideImage(status, 0));
                    showSingleGif(url, ImageUrlUtil.isGif(imageUrl), statusSingleImage);
                } else {
                    ImageUrlUtil.displaySingleImageWithSizes(imageView, url, status.getPicSizes(), getDefaultResId(), StatusImageOptions.defaultOptions);
                }
            } else {
                // With a picSize string, long-ness and orientation come from the parsed
                // dimensions. If isLongPicSize reports width 300 and height 1200 as long, isWider
                // is false and the url ends in "!h300x450.jpg".
                PicSize picSize = new Gson().fromJson(status.getPicSize(), PicSize.class);
                isLongImage = ImageUrlUtil.isLongPicSize(picSize);

                if (isLongImage) {
                    url = buildSizedUrl(imageUrl, picSize.getWidth() > picSize.getHeight());
                    showSingleGif(url, ImageUrlUtil.isGif(imageUrl), statusSingleImage);
                } else {
                    ImageUrlUtil.displaySingleImage(imageView, url, picSize, getDefaultResId(), StatusImageOptions.defaultOptions);
                }
            }

        } else if (status.getSsMultiPic()) {
            //加载多张图
            url = isLongImage ? buildMultiUrl(imageUrl) : buildThumbUrl(imageUrl);
            // Grid cells: long images use buildMultiUrl and the rest buildThumbUrl, loaded with
            // squareOptions.
            imageLoader.displayImage(url, imageView, squareOptions, loadingListener);

        } else {
            //加载多张图
            url = isLongImage ? buildSizedUrl(imageUrl, ImageUrlUtil.isWideImage(status, position)) : url;
            // Slots: long images get a sized url oriented by this position's isWideImage; others
            // keep the buildImageUrl result.
            imageLoader.displayImage(url, imageView, defaultOptions, loadingListener);
        }

        containerLayout.setTag(url);

        // In slot mode imageUrls is built here. Slots are bound in order 0, 1, 2, so each url is
        // appended in slot order. The contains check stops a rebind from adding the same url
        // again.
        if (!status.getSsMultiPic() && !imageUrls.contains(url)) {
            imageUrls.add(url);
        }

        // The gif marker takes priority, so a picture that is both gif and long shows only the gif
        // tag.
        if (isGif) {
            gifTip.setVisibility(View.VISIBLE);
            gifTip.setImageResource(R.drawable.tag_review_gif);
        } else if (isLongImage) {
            gifTip.setVisibility(View.VISIBLE);
            gifTip.setImageResource(R.drawable.tag_long_img);
        } else {
            gifTip.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a long single image into a fixed box: 100x150 dp when height is at least width (so
     * squares are portrait), otherwise 150x100 dp. The first of getPicSizes is preferred over the
     * picSize JSON; with neither, it returns after setting the tag and click listener but before
     * loading anything.
     */
    private void showSingleGif(String url, boolean isGif, ImageView imageView) {
        statusSingleImageLayout.setTag(url);
        statusSingleImageLayout.setOnClickListener(clickListener);
        ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
        PicSize picSize;
        if (status.getPicSizes() != null && status.getPicSizes().size() != 0) {
            picSize = status.getPicSizes().get(0);
        } else if (status.getPicSize() != null) {
            picSize = new Gson().fromJson(status.getPicSize(), PicSize.class);
        } else {
            return;
        }
        // Gson can return null for empty or "null" JSON, in which case nothing is loaded.
        if (picSize != null) {
            if (picSize.getHeight() >= picSize.getWidth()) {
                imageLayoutParams.width = (int) DensityUtil.dpToPx(100.0F);
                imageLayoutParams.height = (int) DensityUtil.dpToPx(150.0F);
            } else {
                imageLayoutParams.width = (int) DensityUtil.dpToPx(150.0F);
                imageLayoutParams.height = (int) DensityUtil.dpToPx(100.0F);
            }

            imageView.setLayoutParams(imageLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // No loading listener is passed, so the FIT_XY set above is kept after loading.
            imageLoader.displayImage(url, imageView, defaultOptions);
            statusSingleImageGif.setVisibility(View.VISIBLE);
            if (isGif) {
                statusSingleImageGif.setImageResource(R.drawable.tag_review_gif);
            } else {
                statusSingleImageGif.setImageResource(R.drawable.tag_long_img);
            }
        }
    }

    /**
     * Placeholder follows the night-mode setting at the time of the call.
     */
    private int getDefaultResId() {
        return ThemeManager.getInstance().isNightMode() ? R.drawable.default_logo_night : R.drawable.default_logo;
    }

    private int getSqureResId() {
        return ThemeManager.getInstance().isNightMode() ? R.drawable.album_default_img_night : R.drawable.album_default_img;
    }

    /**
     * An empty url or empty base url is returned unchanged. Single images and non-gif pictures
     * both get "!custom300.jpg"; only a gif outside single mode gets "!345x210.jpg".
     */
    private String buildImageUrl(String url, boolean isGif, boolean isSingleImage) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String baseUrl = ImageUrlUtil.getBaseUrl(url);
        if (TextUtils.isEmpty(baseUrl)) {
            return url;
        }

        if (isSingleImage) {
            baseUrl += "!custom300.jpg";
        } else if (isGif) {
            baseUrl += "!345x210.jpg";
        } else {
            baseUrl += "!custom300.jpg";
        }

        return baseUrl;
    }

    /**
     * Gifs get "!345x210.jpg" and other pictures "!custom660.jpg", appended to the base url from
     * ImageUrlUtil.getBaseUrl.
     */
    private String buildMultiUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String baseUrl = ImageUrlUtil.getBaseUrl(url);
        if (ImageUrlUtil.isGif(url)) {
            baseUrl += "!345x210.jpg";
        } else {
            baseUrl += "!custom660.jpg";
        }

        return baseUrl;
    }

    //图片参数
    private String buildSizedUrl(String url, boolean isWider) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String baseUrl = ImageUrlUtil.getBaseUrl(url);

        if (isWider) {
            baseUrl += "!w450x300";
        } else {
            baseUrl += "!h300x450";
        }
        baseUrl += ".jpg";
        return baseUrl;
    }

    /**
     * Always appends "!custom300.jpg" to the base url; an empty url is returned as is.
     */
    private String buildThumbUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String baseUrl = ImageUrlUtil.getBaseUrl(url);

        baseUrl += "!custom300.jpg";
        return baseUrl;
    }

    /**
     * Passing null returns clicks to launching ImageActivity directly.
     */
    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Screen bounds of the views shown, sent with the click. One url reports
     * statusSingleImageLayout when that layout is shown. In grid mode only children present in
     * gvImages are included. In slot mode only the slots that have a url are included.
     */
    private ArrayList<ImageViewPosition> getImagePositions() {
        ArrayList<ImageViewPosition> positions = new ArrayList<>();

        // Recomputed from the status, so each position carries a raw pic url, not the sized url
        // stored in imageUrls.
        String urls[] = getCardShowURLs();
        if (urls.length == 0) {
            return positions;
        } else if (urls.length == 1 && statusSingleImageLayout.getVisibility() == VISIBLE) {
            positions.add(createImagePosition(urls[0], statusSingleImageLayout));
        } else if (status.getSsMultiPic()) {
            for (int i = 0; i < urls.length; i++) {
                // getChildAt returns null past the grid's current child count, so the list can be
                // shorter than urls.
                if (gvImages.getChildAt(i) != null) {
                    positions.add(createImagePosition(urls[i], gvImages.getChildAt(i)));
                }
            }
        } else {
            positions.add(createImagePosition(urls[0], statusImageLayout1));
            if (urls.length >= 2) {
                positions.add(createImagePosition(urls[1], statusImageLayout2));
            }
            if (urls.length >= 3) {
                positions.add(createImagePosition(urls[2], statusImageLayout3));
            }
        }

        return positions;
    }

    /**
     * Records absolute screen coordinates and the current size, which are zero if the view has not
     * been laid out.
     */
    private ImageViewPosition createImagePosition(String url, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new ImageViewPosition(url, location[0], location[1], view.getWidth(), view.getHeight());
    }

    /**
     * A single url rebinds the single image; bindImage's contains check keeps that url from being
     * added to imageUrls twice. The grid is reset to three columns without the placeholder, and
     * the timeline reaches the adapter only if grid mode has run.
     */
    public void setPublicTimeline(PublicTimeline timeline) {
        String[] urls = getCardShowURLs();
        if (urls.length == 1) {
            showSingleImage(urls[0]);
        }

        viewPlaceholder.setVisibility(GONE);
        gvImages.setNumColumns(3);
        if (adapter != null) {
            adapter.setTimeline(timeline);
        }

    }
}
