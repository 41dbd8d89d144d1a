/*
 * Fluent builder that collects options and launches MultiImageSelectorActivity with them as intent
 * extras. Start with create(context), chain the setters in any order, then call start; build
 * returns the same object and changes nothing. The defaults are camera shown, up to 9 images and
 * multi mode. The context given to create only forms the intent, and the result arrives through
 * the activity passed to start.
 */
package com.sollenex.android.common.multiImageSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Opens the multi image selector. The chosen local paths come back to onActivityResult as the
 * string list "select_result".
 */
public class ImageSelectorBuilder {
    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;

    private Context context;
    private boolean showCamera = true;
    private int maxCount = 9;
    private int selectMode = MODE_MULTI;
    private ArrayList<String> selectedPaths;

    private ImageSelectorBuilder(Context context) {
        this.context = context;
    }

    public static ImageSelectorBuilder create(Context context) {
        return new ImageSelectorBuilder(context);
    }

    public ImageSelectorBuilder showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImageSelectorBuilder count(int count) {
        this.maxCount = count;
        return this;
    }

    /**
     * Alias of count; both write maxCount.
     */
    public ImageSelectorBuilder maxCount(int maxCount) {
        return count(maxCount);
    }

    /**
     * Switches back to multi mode; there is no single-mode shortcut, so single selection needs
     * setSelectMode(0).
     */
    public ImageSelectorBuilder multi() {
        return setSelectMode(MODE_MULTI);
    }

    public ImageSelectorBuilder setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public ImageSelectorBuilder origin(List<String> paths) {
        // Copies the list so that later changes by the caller do not reach the intent; null clears
        // any earlier selection.
        this.selectedPaths = paths == null ? null : new ArrayList<>(paths);
        return this;
    }

    public ImageSelectorBuilder selectedPaths(List<String> paths) {
        return origin(paths);
    }

    public ImageSelectorBuilder build() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxCount);
        intent.putExtra("select_count_mode", selectMode);
        // default_list is left out of the intent when no paths were given.
        if (selectedPaths != null) {
            intent.putStringArrayListExtra("default_list", selectedPaths);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
