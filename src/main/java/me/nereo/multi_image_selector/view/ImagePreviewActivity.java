/*
 * Full-screen image pager with two modes: browsing images to pick from, with a checkbox and a
 * strip of thumbnails of the current picks, or paging through already-picked paths with a delete
 * action and a position counter. Callers launch it through the two static starters. onCreate then
 * runs initViews, which reads the intent extras and an image list stored as JSON in shared
 * preferences, and then bindListeners, which wires the pager, checkbox, done, back and delete
 * controls. selectedPaths is the shared state: the checkbox, thumbnail strip, done label, counter
 * and adapter all read it, and finishWithResult returns it to the caller. initViews must run
 * before bindListeners, because the listeners attach to views that initViews looks up.
 */
package me.nereo.multi_image_selector.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.R;
import me.nereo.multi_image_selector.utils.DisplayUtils;
import me.nereo.multi_image_selector.bean.Image;
import me.nereo.multi_image_selector.widget.PreviewViewPager;

public class ImagePreviewActivity extends AppCompatActivity {

    ///////////////////////////////////////////////////////////////////////////
    // 模式
    // 预览想选择的单张或多张图片 或者 预览已经选好的多张图片删除图片
    ///////////////////////////////////////////////////////////////////////////

    private static final int MODEL_PREVIEW = 0;
    private static final int MODEL_DELETE_SELECTED = 1;
    /**
     * Set from the EXTRA_MODEL extra in initViews; decides whether the pager pages through images
     * or selectedPaths, and which bar controls are visible.
     */
    private int mode = MODEL_PREVIEW;

    private static final String EXTRA_ALL_SELECTED_IMAGE_PATHS = "extra_all_selected_image_paths";
    private static final String EXTRA_MODEL = "extra_model";
    /**
     * Source list for preview mode, deserialized from shared preferences; pager positions in
     * preview mode index into it.
     */
    private List<Image> images = new ArrayList<>();
    /**
     * Paths the user has picked, in pick order; that order gives the number drawn on the checkbox
     * and the order of the thumbnails.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private HashMap<String, ImagePreviewFragment> fragmentCache = new HashMap<>();

    private int currentPosition;
    private TextView itemInFolderText;
    private TextView doneText;
    private LinearLayout thumbList;
    private HorizontalScrollView thumbContainer;
    private PreviewViewPager previewPager;
    private RelativeLayout actionBackLayout;
    private LinearLayout bottomBarLayout;
    private LinearLayout selectBarLayout;
    private ImageView checkboxSelect;
    private TextView deleteImage;
    private SimpleFragmentAdapter pagerAdapter = new SimpleFragmentAdapter(getSupportFragmentManager());
    /**
     * A limit of 1 switches to single-pick behaviour: no thumbnails, no count in the done label,
     * and a new pick replaces the old one.
     */
    private int maxSelectNum;
    private boolean barsVisible = true;

    /**
     * Thumbnail decoding options: cached in memory and on disk, EXIF rotation honoured, RGB_565
     * bitmaps (half the memory of ARGB_8888), and an error drawable when loading fails.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.mis_default_error)
            .build();

    /**
     * 预览想选择的单张或多张图片
     *
     * @param activity
     * @param images
     * @param selectedList
     * @param maxSelectNum
     * @param position
     */
    public static void startPreview(Activity activity, List<Image> images, ArrayList<String> selectedList,
                                    int maxSelectNum, int position) {
        // The pager's image list is read back in initViews from shared preferences, not carried in
        // this intent; the fixed request code 68 is what the caller receives in onActivityResult.
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("maxSelectNum", maxSelectNum);
        intent.putExtra(EXTRA_ALL_SELECTED_IMAGE_PATHS, selectedList);
        activity.startActivityForResult(intent, 68);
    }

    /**
     * 预览选好的图片
     *
     * @param activity
     * @param selectedList
     */
    public static void startSelectedPreview(Activity activity, ArrayList<String> selectedList, int position, int requestCode) {
        // No maxSelectNum extra is set here, so initViews falls back to 9; the mode extra switches
        // the screen to delete mode.
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_ALL_SELECTED_IMAGE_PATHS, selectedList);
        intent.putExtra("position", position);
        intent.putExtra(EXTRA_MODEL, MODEL_DELETE_SELECTED);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.mis_activity_image_preview);
        initViews();
        bindListeners();
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // On SDK 19 and above the height comes from the platform's status_bar_height dimen; below
        // that 0 is returned, so the placeholder view gets no height.
        if (Build.VERSION.SDK_INT >= 19) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void initViews() {
        // On Lollipop and above the content is laid out behind the status bar; the fake status bar
        // view sized just below reserves that strip so the top bar sits under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        final View fakeStatusBarView = findViewById(R.id.fake_status_bar);
        ViewGroup.LayoutParams layoutParams = fakeStatusBarView.getLayoutParams();
        layoutParams.height = getStatusBarHeight(this);
        fakeStatusBarView.setLayoutParams(layoutParams);

        // mode still holds its field default at this point, because the intent extra is read a few
        // lines later, so this branch runs in both modes.
        if (mode == MODEL_PREVIEW) {
            images = getImagesFromPreference();
        }
        // The caller's list becomes the live selection that the checkbox and deletes change and
        // that finishWithResult sends back.
        selectedPaths = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_ALL_SELECTED_IMAGE_PATHS);
        createFragmentCache();
        maxSelectNum = getIntent().getIntExtra("maxSelectNum", 9);
        currentPosition = getIntent().getIntExtra("position", 1);
        mode = getIntent().getIntExtra(EXTRA_MODEL, MODEL_PREVIEW);

        bottomBarLayout = (LinearLayout) findViewById(R.id.bar_layout);
        actionBackLayout = (RelativeLayout) findViewById(R.id.rl_action_back);
        selectBarLayout = (LinearLayout) findViewById(R.id.select_bar_layout);
        doneText = (TextView) findViewById(R.id.done_text);
        thumbContainer = (HorizontalScrollView) findViewById(R.id.thumb_container);
        thumbList = (LinearLayout) findViewById(R.id.thumb_list);
        deleteImage = (TextView) findViewById(R.id.delete_image);
        itemInFolderText = (TextView) findViewById(R.id.tv_item_in_folder);
        checkboxSelect = (ImageView) findViewById(R.id.checkbox_select);

        // Preview mode builds the thumbnail strip, done label and checkbox state for the start
        // position; delete mode hides the picking controls and shows the delete button and the
        // position counter.
        if (mode == MODEL_PREVIEW) {
            initThumbnails();
            updateDoneButton();
            setCurrentPage(currentPosition);
        } else {
            selectBarLayout.setVisibility(View.GONE);
            checkboxSelect.setVisibility(View.GONE);

            deleteImage.setVisibility(View.VISIBLE);
            itemInFolderText.setVisibility(View.VISIBLE);
            updateCounter(currentPosition);
        }

        previewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
        previewPager.setAdapter(pagerAdapter);
        // The start page is set before bindListeners adds the page-change listener, so no callback
        // fires for it; its state was already drawn above.
        previewPager.setCurrentItem(currentPosition);
    }

    private List<Image> getImagesFromPreference() {
        Gson gson = new Gson();
        SharedPreferences preferences = getSharedPreferences("pref_preview_image", Context.MODE_PRIVATE);
        String json = preferences.getString("key_preview_image", "");
        // Gson returns null for an empty string, which is the default when the key is absent, so
        // the null check below turns that case into an empty list.
        List<Image> imageList = gson.fromJson(json, new TypeToken<List<Image>>() {
        }.getType());
        if (imageList == null) {
            imageList = new ArrayList<>();
        }
        return imageList;
    }

    private void createFragmentCache() {
        for (String selectedPath : selectedPaths) {
            fragmentCache.put(selectedPath, ImagePreviewFragment.getInstance(selectedPath));
        }
    }

    public void bindListeners() {
        // Each newly selected page refreshes the checkbox in preview mode, or the counter in
        // delete mode, through setCurrentPage.
        previewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ImagePreviewActivity.this.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        actionBackLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back still returns the current selection, flagged with isDone false.
                finishWithResult(false);
            }
        });

        checkboxSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // select is the state the tap asks for: true picks the current image, false
                // unpicks it.
                boolean select = !checkboxSelect.isSelected();
                // Limit check for multi-pick only: with maxSelectNum 9 and 9 paths picked, a tap
                // to pick shows the toast and changes nothing, while unpicking is still allowed.
                if(selectedPaths.size() >= maxSelectNum && select && maxSelectNum != 1) {
                    Toast toast = Toast.makeText(ImagePreviewActivity.this,
                            getString(R.string.mis_message_max_num, maxSelectNum), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    return;
                }
                if (selectedPaths == null){
                    selectedPaths = new ArrayList<>();
                }
                // Single-pick mode: with maxSelectNum 1 and one path already picked, the old pick
                // is cleared so the new one replaces it.
                if (selectedPaths.size() >= maxSelectNum && maxSelectNum == 1){
                    selectedPaths.clear();
                }
                // The pager position indexes images here, as in preview mode, the only mode where
                // the checkbox is shown.
                Image image = images.get(previewPager.getCurrentItem());
                if(!select) {
                    for (String path : selectedPaths) {
                        if (path.equals(image.path)) {
                            // The break right after the removal ends the for-each before its
                            // iterator advances again, which would otherwise throw
                            // ConcurrentModificationException.
                            selectedPaths.remove(path);
                            if(maxSelectNum > 1) removeThumb(image);
                            break;
                        }
                    }
                } else {
                    selectedPaths.add(image.path);
                    if(maxSelectNum > 1) addThumb(image);
                }
                // Both refreshes come after the list changes, so the count and the pick number
                // reflect the new selection.
                updateDoneButton();
                updateCheckbox(select, image, true);
            }
        });

        doneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithResult(true);
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    public void updateDoneButton() {
        // Done is enabled only with at least one pick; in multi-pick mode its label carries the
        // count, so three picks format mis_done_num with 3.
        boolean hasSelected = selectedPaths.size() != 0;
        doneText.setEnabled(hasSelected);
        if(hasSelected) {
            doneText.setTextColor(getResources().getColor(R.color.mis_white));
        } else {
            doneText.setTextColor(getResources().getColor(R.color.mis_opacity_white));
        }
        if(hasSelected && maxSelectNum > 1) {
            doneText.setText(getString(R.string.mis_done_num, selectedPaths.size()));
        } else {
            doneText.setText(R.string.mis_done);
        }
    }

    public void setCurrentPage(int position) {
        // The stored position is what deleteCurrentImage later removes.
        currentPosition = position;
        if (mode == MODEL_PREVIEW) {
            Image image = images.get(position);
            boolean isSelected = isImageSelected(image);
            updateCheckbox(isSelected, image, false);
        } else {
            updateCounter(position);
        }
    }


    private void updateCounter(int position) {
        // Shows a 1-based position over the total, so position 0 of 3 paths reads 1/3.
        itemInFolderText.setText(String.format(Locale.CHINA, "%d/%d",
                position + 1, selectedPaths.size()));
    }

    @Override
    public void onBackPressed() {
        if (mode == MODEL_DELETE_SELECTED) {
            finishWithResult(false);
        }
        super.onBackPressed();
    }

    private void deleteCurrentImage() {
        // lastItem must be computed before the removal, while the size still counts the deleted
        // path.
        final boolean lastItem = currentPosition == selectedPaths.size() - 1;
        String path = selectedPaths.get(currentPosition);
        fragmentCache.remove(path);
        selectedPaths.remove(currentPosition);
        // Removing the final path leaves nothing to show, so the screen closes through
        // onBackPressed.
        if (selectedPaths.size() == 0) {
            onBackPressed();
            return;
        }
        // Raising the adapter's id base before notifyDataSetChanged gives every page a fresh
        // fragment; the old fragments are stored under the old ids and would otherwise be
        // reattached showing their old paths.
        pagerAdapter.notifyChangeInPosition(1);
        pagerAdapter.notifyDataSetChanged();

        // Away from the ends the position steps back one: with 5 paths and page 2 deleted, the
        // pager moves to page 1.
        if (currentPosition > 0 && !lastItem) {
            currentPosition--;
        }
        previewPager.setCurrentItem(currentPosition);
        updateCounter(currentPosition);
    }

    private void showDeleteDialog() {
        // Only the positive button's callback deletes; cancelling leaves the list untouched.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("要删除这张图片吗？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteCurrentImage();
                    }
                })
                .show();
    }

    /////////////////////////////////////////////////////////////////
    //
    // Thumbnails Operation
    //
    /////////////////////////////////////////////////////////////////

    private void initThumbnails() {
        // The strip shows only in multi-pick mode with at least one pick; each picked path gets
        // one thumbnail, in selection order, and the one for the starting image is outlined.
        if(selectedPaths.size() > 0 && maxSelectNum > 1) {
            thumbContainer.setVisibility(View.VISIBLE);
            thumbList.removeAllViews();
            Image selectedImage = images.get(currentPosition);
            for(String path : selectedPaths) {
                ViewGroup thumbWrapper = createThumbView(path, selectedImage);
                thumbList.addView(thumbWrapper);
            }
            // Scrolling is deferred because the new thumbnails are not laid out yet and would
            // report a left edge of 0.
            scheduleThumbScroll(selectedImage);
        } else {
            thumbContainer.setVisibility(View.GONE);
        }
    }

    private ViewGroup createThumbView(String path, Image highlightImage) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.mis_thumb_image, thumbList, false);
        ImageView thumb = (ImageView) layout.findViewById(R.id.thumb_image);
        ImageLoader.getInstance().displayImage("file://" + path, thumb, displayOptions);

        if (highlightImage != null && highlightImage.path.equals(path)) {
            layout.findViewById(R.id.selected_border).setVisibility(View.VISIBLE);
        }

        // The path is kept as the view tag; highlightThumb, removeThumb and scrollThumbIntoView
        // find a thumbnail by comparing against this tag.
        layout.setTag(path);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String imagePath = (String) v.getTag();
                // A tap moves the pager to the image with the same path in images; the resulting
                // page change then redraws the checkbox and the highlight.
                for (Image image : images) {
                    if (imagePath.equals(image.path)) {
                        previewPager.setCurrentItem(images.indexOf(image));
                        highlightThumb(image);
                    }
                }
            }
        });
        return layout;
    }

    /**
     * Only the thumbnail whose tag matches the image's path keeps its border, all others are
     * hidden, and the strip then scrolls that one into view.
     */
    private void highlightThumb(Image image) {
        for(int i = 0; i < thumbList.getChildCount(); i++) {
            ViewGroup thumbWrapper = (ViewGroup) thumbList.getChildAt(i);
            View highlighter = thumbWrapper.findViewById(R.id.selected_border);
            highlighter.setVisibility(View.GONE);
            if(((String)thumbWrapper.getTag()).equals(image.path)) {
                highlighter.setVisibility(View.VISIBLE);
            }
        }
        scrollThumbIntoView(image);
    }

    private void removeThumb(Image image) {
        for(int i = 0; i < thumbList.getChildCount(); i++) {
            ViewGroup thumbWrapper = (ViewGroup) thumbList.getChildAt(i);
            if(((String)thumbWrapper.getTag()).equals(image.path)) {
                thumbList.removeViewAt(i);
                break;
            }
        }
        // The strip is hidden once its last thumbnail is gone.
        if(thumbList.getChildCount() == 0) {
            thumbContainer.setVisibility(View.GONE);
        }
    }

    private void addThumb(Image image) {
        if(image == null) return;
        thumbContainer.setVisibility(View.VISIBLE);
        ViewGroup thumbWrapper = createThumbView(image.path, image);
        thumbList.addView(thumbWrapper);
        scheduleThumbScroll(image);
    }

    private void scheduleThumbScroll(final Image image) {
        // The Handler is bound to the calling thread's looper, here the main thread, so the scroll
        // runs there about 100 ms later, after layout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollThumbIntoView(image);
            }
        }, 100);
    }

    private void scrollThumbIntoView(final Image image) {
        int offset = 0;
        for(int i = 0; i < thumbList.getChildCount(); i++) {
            ViewGroup thumbWrapper = (ViewGroup) thumbList.getChildAt(i);
            if (((String) thumbWrapper.getTag()).equals(image.path)) {
                // A 6 dp margin is kept on both sides. With a 1080 px screen, scroll 0, an 18 px
                // margin and a thumbnail at left 1000 with width 150, right is 1168, past 1080, so
                // the strip scrolls to 88; a thumbnail left of the scroll position instead scrolls
                // to its left edge minus the margin.
                offset = (int) (thumbWrapper.getLeft() - DisplayUtils.dpToPx(this,6));
                int right = (int) (thumbWrapper.getLeft() + thumbWrapper.getWidth() + DisplayUtils.dpToPx(this,6));
                int screenWidth = DisplayUtils.getScreenSize(ImagePreviewActivity.this).x;
                int scrollX = thumbContainer.getScrollX();
                if (offset - scrollX < 0) {
                    thumbContainer.smoothScrollTo(offset, 0);
                }
                if (scrollX + screenWidth < right) {
                    thumbContainer.smoothScrollTo(right - screenWidth, 0);
                }
                break;
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    //
    // Checkbox Utils
    //
    /////////////////////////////////////////////////////////////////

    private void updateCheckbox(boolean selected, Image image, boolean animation) {
        // The selected flag is also the state the click listener reads back to decide between pick
        // and unpick.
        checkboxSelect.setSelected(selected);
        if(selected) {
            if (maxSelectNum == 1) {
                checkboxSelect.setImageResource(R.drawable.mis_checkbox_selected_large);
            } else {
                // In multi-pick mode the drawable shows the pick's 1-based order: the third path
                // in selectedPaths loads mis_checkbox_selected_large_3 by name.
                int number = selectedPaths.indexOf(image.path);
                String resName = String.format(Locale.CHINA, "mis_checkbox_selected_large_%d", number + 1);
                int resId = getResources().getIdentifier(resName, "drawable", getPackageName());
                checkboxSelect.setImageResource(resId);
                // The zoom plays only for taps, not for page changes that only redraw the state.
                if (animation) playZoomAnimation(checkboxSelect);
            }
        } else {
            checkboxSelect.setImageResource(R.drawable.mis_checkbox_large);
        }
        if(maxSelectNum > 1) {
            highlightThumb(image);
        }
    }

    private void playZoomAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.mis_zoom_out);
        // A repeat count of 1 plays the animation twice.
        anim.setRepeatCount(1);
        view.startAnimation(anim);
    }

    public boolean isImageSelected(Image image) {
        // Linear scan over the picked paths; a null list counts as nothing picked.
        if(selectedPaths == null) return false;
        for(String path : selectedPaths) {
            if(path.equals(image.path)) return true;
        }
        return false;
    }

    /////////////////////////////////////////////////////////////////
    //
    // FullScreen
    //
    /////////////////////////////////////////////////////////////////

    private void enterFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN hides the status bar; exitFullScreen clears the same bit to bring it
        // back.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    private void exitFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    public void toggleBars() {
        // barsVisible is flipped only at the end, so every branch reads the state before the
        // toggle: from visible, the bars hide and the window goes fullscreen.
        bottomBarLayout.setVisibility(barsVisible ? View.GONE : View.VISIBLE);
        if (mode == MODEL_PREVIEW) {
            selectBarLayout.setVisibility(barsVisible ? View.GONE : View.VISIBLE);
        }

        if (barsVisible) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
        barsVisible = !barsVisible;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 选择结果返回
    ///////////////////////////////////////////////////////////////////////////

    public void finishWithResult(boolean returnData) {
        Intent data = new Intent();
        // RESULT_OK is sent in every case; the caller tells Done from back by isDone and reads the
        // selection from outputList.
        data.putExtra("outputList", selectedPaths);
        data.putExtra("isDone", returnData);

        this.setResult(RESULT_OK, data);
        this.finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // ViewPager Adapter
    ///////////////////////////////////////////////////////////////////////////

    public class SimpleFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Offset added to every item id. Example: after one of 5 paths is deleted, getCount is 4,
         * so notifyChangeInPosition(1) raises the base from 0 to 5 and the new ids 5 to 8 never
         * match the old ids 0 to 4.
         */
        private long baseId = 0;
        public SimpleFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment; FragmentPagerAdapter calls getItem only when it has
            // no fragment stored under the item's id.
            String path = mode == MODEL_DELETE_SELECTED ? selectedPaths.get(position) : images.get(position).path;
            return ImagePreviewFragment.getInstance(path);
        }

        @Override
        public int getCount() {
            return mode == MODEL_DELETE_SELECTED ? selectedPaths.size() : images.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names its fragments by this id, so a larger baseId makes it
            // create new fragments instead of reattaching old ones.
            return baseId + position;
        }

        /**
         * Notify that the position of a fragment has been changed.
         * Create a new ID for each position to force recreation of the fragment
         *
         */
        public void notifyChangeInPosition(int n) {
            // shift the ID returned by getItemId outside the range of all previous fragments
            baseId += getCount() + n;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged,
            // so it asks the adapter for all of them again.
            return POSITION_NONE;
        }
    }
}
