/*
 * A full-screen viewer for one image, taken from a remote URL or from a path that starts with "/".
 * onCreate reads the URL and the thumbnail's on-screen bounds from the arguments, swaps
 * reduced-size URLs for larger ones, derives the original-image URL and works out the scale
 * factors between the thumbnail and a screen-width image. Once the view exists, beginLoad either
 * shows a cached original or first shows a smaller image in defaultImageView, animating it out of
 * the thumbnail's place, and then fetches the original through Universal Image Loader.
 * showImage(Bitmap) puts the result into the zoomable drag view, or into a GifImageView read from
 * the cached file, and isOriginDone stops a late placeholder from covering it. Dismissals and taps
 * go out through ImageActionListener.
 */
package com.sollenex.android.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.widget.DragSubsamplingScaleImageView;
import com.sollenex.android.community.model.PicSize;

import java.io.File;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImageFragment extends BaseFragment {

    private static final String TAG = ImageFragment.class.getSimpleName();
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_POSITION = "extra_position";

    /**
     * Keys that onCreate reads back from saved state; the saved URL is used only when IMG_SAVED
     * holds a bitmap.
     */
    public static final String IMG_SAVED = "img_saved";
    public static final String URL_SAVED = "url_saved";

    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final float DEFAULT_TAP_ZOOM_SCALE = 1.5f;// 双击缩放的倍数系数

    /**
     * Markers of reduced-size image URLs; onCreate passes any URL that contains one through
     * ImageUrlUtil.toLargeImageUrl.
     */
    private static final String LONG_VERTICAL_PARAMS = "!h300x450.jpg";
    private static final String LONG_HORIZONTAL_PARAMS = "!w450x300.jpg";
    private static final String THUMB_PARAMS = "thumb.jpg";

    private RelativeLayout rooView;
    private ImageView imageFailed;
    private DragSubsamplingScaleImageView imageView;
    private ImageView defaultImageView;
    private GifImageView gifImageView;
    /**
     * Thumbnail bounds on screen in pixels, read from the "left", "top", "width" and "height"
     * arguments; a missing key reads as 0.
     */
    private float originWidth;
    private float originHeight;
    private float originCenterX;
    private float originCenterY;
    /**
     * Thumbnail size divided by the image's size at full screen width. For a 300-px-wide thumbnail
     * on a 1080-px screen, scaleX is about 0.278, so animateIn grows the placeholder by 1/0.278,
     * about 3.6 times. showImage overwrites both values using the loaded bitmap's proportions.
     */
    private float scaleX;
    private float scaleY;

    private String url;
    private String originUrl;
    private boolean isGifImage;
    private ImageViewPosition position;
    private boolean isFromStatus;

    /**
     * Set once the original, or a cached image small enough to use directly, is on screen.
     * showDefaultImage checks it so that a placeholder arriving late is dropped, and showImage()
     * checks it so that a second original load is skipped.
     */
    boolean isOriginDone = false;

    private int originLeft, originTop;// 大图原点坐标

    private Bitmap bitmap;

    private ImageActionListener actionListener;

    /**
     * When true, beginLoad is posted for the next frame and the original loads straight after the
     * placeholder (or after its enter animation); when false, beginLoad waits 500 ms and the
     * original loads only through showImage() or after a failed placeholder.
     */
    private boolean isDefault;// 是双击进入 还是默认加载大图

    private boolean hasShow;
    private boolean isLocalFile;

    /**
     * True only when newInstance received a position. It makes taps and drag exits run
     * performExitAnimation, and it lets showImage size the drag minimum from the thumbnail's
     * shape.
     */
    private boolean shouldMoveToOrigin = false;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * The position goes in twice: as separate ints for the origin fields and as a parcelable for
     * showDefaultImage's layout choice.
     */
    public static ImageFragment newInstance(String url, ImageViewPosition position, boolean isFromStatus) {
        Bundle args = new Bundle();
        ImageFragment itemFragment = new ImageFragment();
        args.putString(EXTRA_URL, url);
        args.putBoolean("extra_is_from_status", isFromStatus);
        if (position != null) {
            args.putInt("left", position.left);
            args.putInt("top", position.top);
            args.putInt("width", position.width);
            args.putInt("height", position.height);
            args.putParcelable(EXTRA_POSITION, position);
            args.putBoolean("extra_should_move_to_origin", true);
        }
        itemFragment.setArguments(args);
        return itemFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger2.debug(TAG, "onConfigurationChanged this = " + this + " activity = " + getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.getParcelable(IMG_SAVED) != null) {
            this.url = savedInstanceState.getString(URL_SAVED);
            bitmap = savedInstanceState.getParcelable(IMG_SAVED);
            showImage(bitmap);
        } else {
            url = getArguments().getString(EXTRA_URL);
        }

        // With no URL there is nothing to show, so the host activity is closed.
        if (url == null) {
            getActivity().finish();
        } else if (url.startsWith("/")) {
            isLocalFile = true;
            showLocalImage();
        } else {
            isGifImage = ImageUrlUtil.isGifUrl(url);
            isFromStatus = getArguments().getBoolean("extra_is_from_status", false);

            // Non-GIF images from a status are always upgraded, while other URLs are upgraded only
            // when they carry one of the reduced-size markers.
            if (!isGifImage && isFromStatus) {
                url = ImageUrlUtil.toLargeImageUrl(url);
            }

            if (url.contains(THUMB_PARAMS)
                    || url.contains(LONG_HORIZONTAL_PARAMS)
                    || url.contains(LONG_VERTICAL_PARAMS)) {
                url = ImageUrlUtil.toLargeImageUrl(url);
            }

            if (isLocalFile) {
                this.originUrl = url;
            } else {
                this.originUrl = ImageUrlUtil.toOriginalImageUrl(url);
                this.position = getArguments().getParcelable(EXTRA_POSITION);

                this.originLeft = getArguments().getInt("left");
                this.originTop = getArguments().getInt("top");
                this.originWidth = getArguments().getInt("width");
                this.originHeight = getArguments().getInt("height");
                // originWidth is a float, so the halving does not truncate; for example, left 100
                // and width 300 give a centre of 250.0.
                this.originCenterX = this.originLeft + this.originWidth / 2;
                this.originCenterY = this.originTop + this.originHeight / 2;

                float mTargetWidth = DensityUtil.getScreenWidth(getContext());
                // The target keeps the thumbnail's aspect: a 300x200 thumbnail on a 1080-px screen
                // gives 720, so scaleX and scaleY both come out at about 0.278.
                float mTargetHeight = mTargetWidth * originHeight / originWidth;

                scaleX = originWidth / mTargetWidth;
                scaleY = originHeight / mTargetHeight;

                Logger2.debug(TAG, "originWidth = " + originWidth + " originHeight = "
                        + originHeight + " mTargetWidth = " + mTargetWidth + " mTargetHeight = "
                        + mTargetHeight + " scaleX = " + scaleX + " scaleY = " + scaleY
                        + " originLeft = " + originLeft + " originTop = " + originTop
                        + " originCenterX = " + originCenterX + " originCenterY = "
                        + originCenterY);

                shouldMoveToOrigin = getArguments().getBoolean("extra_should_move_to_origin");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_image_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rooView = (RelativeLayout) findViewById(R.id.root_view);
        imageView = (DragSubsamplingScaleImageView) findViewById(R.id.pic);
        defaultImageView = (ImageView) findViewById(R.id.small_pic);
        imageFailed = (ImageView) findViewById(R.id.failed);

        gifImageView = (GifImageView) findViewById(R.id.gif);
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDismiss();
                }
            }
        });

        // The minimum defaults set here are replaced in showImage by the fit-to-width scale once a
        // bitmap is known.
        imageView.setMinimumScaleType(3);

        imageView.setMinScale(DEFAULT_MIN_SCALE);
        imageView.setMaxScale(DEFAULT_MAX_SCALE);
        imageView.setDoubleTapZoomDuration(200);
        imageView.setDoubleTapZoomScale(DEFAULT_TAP_ZOOM_SCALE);
        imageView.setmOriginLeft(originLeft);
        imageView.setmOriginTop(originTop);
        imageView.setmOriginWidth(originWidth);
        imageView.setmOriginHeight(originHeight);
        imageView.setmOriginCenterX(originCenterX);
        imageView.setmOriginCenterY(originCenterY);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does not dismiss while the image is at its minimum scale.
                if (actionListener != null && imageView.getScale() != imageView.getMinScale()) {
                    actionListener.onDismiss();
                }
            }
        });

        // When a drag ends in an exit, the drag view plays its finish animation if the thumbnail
        // position is known; otherwise the page is dismissed right away.
        imageView.setOnExitListener(new DragSubsamplingScaleImageView.ExitListener() {
            @Override
            public void onExit(DragSubsamplingScaleImageView view, float endLeft, float endTop, float endScale, float duration) {
                if (shouldMoveToOrigin) {
                    performExitAnimation(view, endLeft, endTop, endScale, duration);
                } else {
                    if (actionListener != null) {
                        actionListener.onDismiss();
                    }
                }
            }
        });

        // Dismisses whether the finish ended off the vertical edge or not.
        imageView.setOnAnimationFinishListener(new DragSubsamplingScaleImageView.AnimationFinishListener() {
            @Override
            public void onFinish(boolean isYOut) {
                if (actionListener != null) {
                    actionListener.onDismiss();
                }
            }
        });
        // With a known origin a tap closes the page through the exit animation; otherwise the tap
        // is passed to the listener.
        imageView.setOnTapListener(new DragSubsamplingScaleImageView.TapListener() {
            @Override
            public void onTap(DragSubsamplingScaleImageView view) {
                if (shouldMoveToOrigin){
                    performExitAnimation(view,0,0,view.getWidth(),view.getHeight());
                } else {
                    if (null != actionListener) {
                        actionListener.onTap();
                    }
                }
            }
        });

        // The thumbnail's width-to-height ratio, for example 1.5 for a 300x200 thumbnail.
        imageView.setOriginScale(originWidth / originHeight);

        // The 500 ms delay applies only when this page is not the one opened by default.
        if (isDefault) {
            rooView.post(new Runnable() {
                @Override
                public void run() {
                    beginLoad();
                }
            });
        } else {
            rooView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginLoad();
                }
            }, 500);
        }
    }

    /**
     * A local path serves as both the URL and the original URL, decoded by PicUtil.
     */
    private void showLocalImage() {
        this.originUrl = url;
        bitmap = PicUtil.loadBitmap(getContext(), originUrl);
        showImage(bitmap);
    }

    /**
     * The flag is set as soon as the request starts, not when it completes, so every later call
     * does nothing even if this load fails.
     */
    public void showImage() {
        if (isOriginDone) {
            return;
        }
        loadOriginalImage();
        isOriginDone = true;
    }

    /**
     * A remote image is looked up in the disk cache by its original URL. With no cached file, the
     * placeholder comes from url. If the cached file decodes to a small picture, it is shown
     * directly as the final image. Otherwise it is shown as the placeholder first. If decoding
     * fails, nothing is shown.
     */
    private void beginLoad() {
        if (isLocalFile) {
            showLocalImage();
            isOriginDone = true;
            return;
        }
        ImageLoader imageLoader = ImageLoader.getInstance();
        File cache = imageLoader.getDiskCache().get(originUrl);
        // Cleared so that showDefaultImage accepts the placeholder that follows.
        isOriginDone = false;
        if (cache == null) {
            loadSmallImage(url);
        } else {
            bitmap = BitmapFactory.decodeFile(cache.toString());
            if (null == bitmap) {
                return;
            }
            boolean isSmallPic = ImageUrlUtil.isSmallPic(new PicSize(bitmap.getWidth(), bitmap.getHeight()));
            if (isSmallPic) {
                showImage(bitmap);
                isOriginDone = true;
            } else {
                loadSmallImage(originUrl);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the reference is dropped; the bitmap is not recycled here.
        if (bitmap == null) {
            return;
        } else {
            bitmap = null;
        }
    }

    /**
     * IM images skip the placeholder and go straight to the original, the only request that
     * carries the cookie header. A failed placeholder load also falls back to the original.
     */
    private void loadSmallImage(String url) {
        if (isIMUrl(url)) {
            loadOriginalImage();
            return;
        }

        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                bitmap = loadedImage;
                showDefaultImage(bitmap);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                loadOriginalImage();
            }
        });
    }

    private void loadOriginalImage() {
        // Every callback below returns early when the layout has no progress bar, and that
        // includes the one that shows the loaded image.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        DisplayImageOptions options;
        HashMap<String, String> headers = new HashMap<>();
        // The session token is sent as a cookie, but only with IM URLs over HTTPS.
        if (originUrl != null && originUrl.startsWith("https://")) {
            // The header carries the current session token, for example "xq_a_token=abc" for token
            // "abc".
            headers.put("Cookie", String.format("xq_a_token=%s", UserSession.getInstance().getToken()));
        }
        // ImageScaleType.NONE makes the loader decode at full size, so the zoomable view receives
        // every pixel.
        if (isIMUrl(originUrl)) {
            options = ImageCacheUtil.defaultOptionsBuilder()
                    .extraForDownloader(headers)
                    .imageScaleType(ImageScaleType.NONE)
                    .build();
        } else {
            options = ImageCacheUtil.defaultOptionsBuilder()
                    .imageScaleType(ImageScaleType.NONE)
                    .build();
        }

        ImageLoader.getInstance().loadImage(originUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressBar == null) {
                    return;
                }
                handleViewVisibility(false, progressBar);
                showFailed();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar == null) {
                    return;
                }
                handleViewVisibility(false, progressBar);
                bitmap = loadedImage;
                showImage(bitmap);
                isOriginDone = true;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressBar == null) {
                    return;
                }
                handleViewVisibility(false, progressBar);
            }
        });
    }

    private void handleViewVisibility(boolean visible, View view) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the smaller image while the original loads. It is skipped once the original is showing
     * or the view is gone, and it hides the zoomable view and the GIF view so that only the
     * placeholder is visible.
     */
    private void showDefaultImage(Bitmap bitmap) {
        if (getContext() == null || defaultImageView == null || bitmap == null || bitmap.isRecycled() || isOriginDone) {
            return;
        }

        defaultImageView.setVisibility(View.VISIBLE);
        defaultImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDismiss();
                }
            }
        });
        gifImageView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);

        // Tall images, or pages with no thumbnail position, are shown where the layout puts them
        // with no animation; with isDefault set, the original loads at once.
        if (isLargeImage(bitmap) || position == null) {
            defaultImageView.setImageBitmap(bitmap);
            if (isDefault) {
                loadOriginalImage();
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) defaultImageView.getLayoutParams();
            layoutParams.width = (int) originWidth;
            // The height keeps the bitmap's aspect, so a 300-px width and a 600x400 bitmap give
            // 200. The top margin centres it on the thumbnail: for top 500 and thumbnail height
            // 300, it is 500 + 150 - 100 = 550.
            layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();

            layoutParams.leftMargin = originLeft;
            layoutParams.topMargin = (int) (originTop + originHeight / 2 - layoutParams.height / 2);
            if (isFromStatus) {
                // For status images the bottom margin fills the rest of the screen: 1920 - 200 -
                // 550 = 1170.
                layoutParams.bottomMargin = DensityUtil.getScreenHeight(getContext()) - layoutParams.height - layoutParams.topMargin;
            }
            defaultImageView.setLayoutParams(layoutParams);

            defaultImageView.setImageBitmap(bitmap);

            animateIn(this.originCenterX, this.originCenterY);
        }

        rooView.setBackgroundColor(ResourceUtils.getColor(R.color.black));
    }

    /**
     * Moves the placeholder's centre from the thumbnail's centre to the screen's centre while
     * scaling it by 1/scaleX and 1/scaleY over 200 ms. For a centre of 250 on a 1080-px screen, it
     * shifts right by 290. When a navigation bar is present and the root has been measured, half
     * the root's height replaces half the screen height.
     */
    private void animateIn(final float originCenterX, final float originCenterY) {
        int xEnd = DensityUtil.getScreenWidth(getContext()) / 2;
        int yEnd = DensityUtil.getScreenHeight(getContext()) / 2;

        if (DensityUtil.hasNavigationBar(getResources()) && rooView.getHeight() != 0) {
            yEnd = rooView.getHeight() / 2;
        }

        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(defaultImageView, "translationX", 0, xEnd - originCenterX);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(defaultImageView, "translationY", 0, yEnd - originCenterY);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(defaultImageView, "scaleX", 1, 1 / scaleX);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(defaultImageView, "scaleY", 1, 1 / scaleY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXAnimator,
                translationYAnimator,
                scaleXAnimator,
                scaleYAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(200);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without isDefault, the page keeps the placeholder until showImage() is called.
                if (isDefault) {
                    loadOriginalImage();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void showFailed() {
        // Guarded because getResources needs the fragment to be attached.
        if (isAdded()) {
            rooView.setBackgroundColor(getResources().getColor(R.color.black));
            imageView.setVisibility(View.GONE);
            defaultImageView.setVisibility(View.GONE);
            imageFailed.setVisibility(View.VISIBLE);
            imageFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * Returns early when the view is gone or the bitmap is unusable. For a GIF, the bitmap only
     * passes that check: the frames are read from the local file or the disk-cached original, and
     * any failure shows the failure view.
     */
    private void showImage(Bitmap bitmap) {
        if (getContext() == null || imageView == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        if (isGifImage) {
            gifImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            defaultImageView.setVisibility(View.GONE);

            try {
                File file = null;
                if (isLocalFile) {
                    file = new File(originUrl);
                } else {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    file = imageLoader.getDiskCache().get(originUrl);
                }
                GifDrawable gifFromFile = new GifDrawable(file);
                gifImageView.setImageDrawable(gifFromFile);
            } catch (Throwable e) {
                // Without the decoder's native part GifDrawable throws an Error, not an
                // Exception; either way the failure view is shown.
                e.printStackTrace();
                showFailed();
            }
            rooView.setBackgroundColor(ResourceUtils.getColor(R.color.black));

        } else {
            gifImageView.setVisibility(View.GONE);
            defaultImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            imageView.setImageWidth(bitmapWidth);
            imageView.setImageHeight(bitmapHeight);

            int screenWidthPix = DensityUtil.getScreenWidth(getContext());

            // Fit-to-width scale: a 540x1200 bitmap on a 1080-px screen gives initialScale 2 and
            // targetHeight 2400, then a double-tap scale of 3 and a maximum of 6.
            float initialScale = screenWidthPix / bitmapWidth;
            float targetHeight = screenWidthPix * bitmapHeight / bitmapWidth;
            scaleX = originWidth / screenWidthPix;
            scaleY = originHeight / targetHeight;

            imageView.setMinScale(initialScale);

            // Sets how far a drag may shrink the image, using the thumbnail's proportions. Square
            // thumbnails take the larger factor. Otherwise portrait bitmaps, and bitmaps whose
            // width-to-height ratio is below the thumbnail's, take scaleX; the rest take scaleY.
            // For example, a 1000x500 bitmap with a 300x200 thumbnail has ratio 2 against 1.5 and
            // takes scaleY.
            if (shouldMoveToOrigin) {
                // 时间线图片保持正方形
                if (originHeight == originWidth) {
                    imageView.setMinScaleForDrag((scaleX >= scaleY ? scaleX : scaleY));
                } else {
                    if (bitmapHeight > bitmapWidth || bitmapWidth / bitmapHeight < originWidth / originHeight) {
                        imageView.setMinScaleForDrag(scaleX);
                    } else {
                        imageView.setMinScaleForDrag(scaleY);
                    }
                }
            } else {
                // Without a thumbnail position, a drag may shrink the image to a fixed half of its
                // size.
                imageView.setMinScaleForDrag(0.5f);
            }

            imageView.setDoubleTapZoomScale(initialScale * DEFAULT_TAP_ZOOM_SCALE);

            imageView.setMaxScale(initialScale * DEFAULT_MAX_SCALE);

            ImageSource imageSource = ImageSource.bitmap(bitmap);
            // The requested state is the fit-to-width scale, centred on source point (0, 0), with
            // orientation 0.
            ImageViewState imageViewState = new ImageViewState(initialScale, new PointF(0, 0), 0);
            imageView.setImage(imageSource, imageViewState);
            // After 10 ms, the black background set earlier is replaced by a transparent one.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    rooView.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
                }
            }, 10);
        }
    }

    /**
     * Returns true when the bitmap is taller relative to its width than the screen. On a 1080x1920
     * screen (ratio about 1.78), a 500x1000 bitmap (ratio 2) counts as large. With no context it
     * also returns true, so the placeholder is shown without the enter animation.
     */
    private boolean isLargeImage(@NonNull Bitmap bitmap) {

        Context context = getContext();
        if (context == null) {
            return true;
        }
        final float screenW = DensityUtil.getScreenWidth(getContext());
        final float screenH = DensityUtil.getScreenHeight(getContext());
        final float screenRatio = screenH / screenW;

        final float bmRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();

        // 如果是长图，且超过全屏显示范围，返回true
        if (bmRatio > screenRatio) {
            return true;
        }

        return false;
    }

    /**
     * Matches either the fixed image host prefix or the app's own URL built for "/im/image/"; an
     * empty URL is never an IM URL.
     */
    private boolean isIMUrl(@NonNull String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("http://images.example/im/image/") || url.startsWith(UrlBuilder.buildUrl("/im/image/")));
    }

    public void setActionListener(ImageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Both exit paths end in the drag view's own finish animation.
     */
    private void performExitAnimation(DragSubsamplingScaleImageView view, float endLeft, float endTop, float endScale, float duration) {
        view.animateFinish();
    }

    /**
     * onDismiss asks the host to close the viewer; onTap receives taps when no thumbnail position
     * was given.
     */
    interface ImageActionListener {
        void onDismiss();

        void onTap();
    }

}
