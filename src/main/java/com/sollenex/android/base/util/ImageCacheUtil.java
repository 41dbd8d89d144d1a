/*
 * Builds the image loader's configuration and the display options that the loader and the lists
 * start from. It also supplies a listener that fades each address in the first time it is shown.
 * createImageLoaderConfig bakes defaultOptions into the configuration. Every builder getter
 * returns a new defaultOptions builder, so a caller can add settings without changing anyone
 * else's. The record of shown addresses is one static set shared by every listener instance,
 * including those of the subclass.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The image loader's setup: its configuration and the display options the lists start from
 * (memory and disk cache, scaled to the view, RGB_565 to save memory).
 */
public class ImageCacheUtil {

    /**
     * Both sizes are in bytes: 8 MiB of decoded bitmaps in memory and 50 MiB of files on disk.
     */
    private static final int MEMORY_CACHE_SIZE = 8 * 1024 * 1024;
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static ImageLoaderConfiguration createImageLoaderConfig(Context context) {
        // Takes the application context, so the configuration holds no activity. Three threads
        // load at once, and only one decoded size per address stays in memory; a new size replaces
        // the old one.
        return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .diskCacheSize(DISK_CACHE_SIZE)
                .defaultDisplayImageOptions(defaultOptions().build())
                .build();
    }

    public static DisplayImageOptions.Builder defaultOptions() {
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and has no alpha. EXACTLY
        // scales the image down so that its width or height matches the target view.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions.Builder defaultOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder getDefaultOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder createDefaultOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder newOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder newDisplayOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder getDisplayOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder displayOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder getOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder createOptionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder optionsBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder getBuilder() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder getInstance() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder newOptions() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder newBitmapOptions() {
        return defaultOptions();
    }

    public static DisplayImageOptions.Builder getDisplayOptions() {
        return defaultOptions();
    }

    /**
     * Fades an image in the first time its address is shown.
     */
    public static class ImageLoadListener extends SimpleImageLoadingListener {

        static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // add returns false for an address already in the set, so a reloaded or recycled image
            // shows at once without the 500 ms fade. Nothing here ever removes an address, so this
            // holds for the life of the process.
            if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 500);
            }
        }
    }

    public static class LoadingListener extends ImageLoadListener {
    }
}
