package com.sollenex.android.common.imagepicker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.SNBViewPager;

import java.util.ArrayList;

/**
 * Full-screen pager over the image paths passed as "extra_images". The title shows the 1-based
 * page over the total, and the send item closes the screen with RESULT_OK.
 */
public class PreviewActivity extends BaseActivity {

    private PreviewFragment previewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_preview);

        // setImages dereferences mAdapter, which only the fragment's onCreateView creates, so the
        // fragment's view must already exist at this point.
        previewFragment = (PreviewFragment) getSupportFragmentManager().findFragmentById(R.id.preview);
        ArrayList<String> images = getIntent().getStringArrayListExtra("extra_images");
        previewFragment.setImages(images);
        previewFragment.setOnPageSelectedListener(new PreviewFragment.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the "current/total" title in step with each swipe.
                updateTitle();
            }
        });

        // Sets the title for the first page, because the pager fires no page-selected event for
        // its initial item.
        updateTitle();
    }

    @Override
    protected void initSwipeBack() {
        disableSwipeBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id onOptionsItemSelected matches, so change both together.
        MenuItem send = menu.add(0, 1, 0, R.string.send).setIcon(R.drawable.icon_tool_send_now);
        MenuItemCompat.setShowAsAction(send, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Only a result code is returned, with no data attached.
            setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        // Swipe-back is allowed only while the first image is showing.
        return previewFragment.currentPage() == 0;
    }

    private void updateTitle() {
        // Example: the third of five images gives "3/5". count() needs a non-null image list here.
        setTitle(String.format("%d/%d", (previewFragment.currentPage() + 1), previewFragment.count()));
    }

    /**
     * Pager of ZoomImageFragment pages. The images come from ARG_IMAGES or from setImages.
     */
    public static class PreviewFragment extends BaseFragment {

        public static final String ARG_IMAGES = "arg_images";

        protected SNBViewPager mPager;

        protected ArrayList<String> mImages;

        protected OnPageSelectedListener mListener;

        protected FragmentPagerAdapter mAdapter;

        public static PreviewFragment newInstance(ArrayList<String> images) {
            PreviewFragment fragment = new PreviewFragment();
            Bundle args = new Bundle();
            args.putStringArrayList(PreviewFragment.ARG_IMAGES, images);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Only valid after onCreateView, since mAdapter is created there. The list is kept by
         * reference, not copied.
         */
        public void setImages(ArrayList<String> images) {
            this.mImages = images;
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            // When arguments exist, they replace whatever list setImages stored before the view
            // was created.
            if (args != null) {
                mImages = args.getStringArrayList(ARG_IMAGES);
            }

            // getItem reads mImages when it is called, so a list swapped in by setImages is used
            // for pages built afterwards.
            mAdapter = new FragmentPagerAdapter(getFragmentManager()) {

                @Override
                public Fragment getItem(int position) {
                    return ZoomImageFragment.newInstance(mImages.get(position));
                }

                @Override
                public int getCount() {
                    // A null list shows an empty pager instead of failing.
                    return mImages != null ? mImages.size() : 0;
                }
            };

            View view = inflater.inflate(R.layout.fragment_common_preview, container, false);
            mPager = (SNBViewPager) view.findViewById(R.id.pager);
            mPager.setAdapter(mAdapter);
            mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (mListener != null) {
                        mListener.onPageSelected(position);
                    }
                }
            });

            return view;
        }

        public int currentPage() {
            return mPager.getCurrentItem();
        }

        public int count() {
            // Unlike getCount, this has no null guard and throws if no list was ever set.
            return mImages.size();
        }

        public void setOnPageSelectedListener(OnPageSelectedListener listener) {
            mListener = listener;
        }

        public interface OnPageSelectedListener {
            public void onPageSelected(int index);
        }
    }

    /**
     * One page showing a single image path in a SubsamplingScaleImageView.
     */
    public static class ZoomImageFragment extends BaseFragment {

        public static final String ARG_IMAGE = "arg_image";

        private String mImage;

        public static ZoomImageFragment newInstance(String image) {
            ZoomImageFragment fragment = new ZoomImageFragment();
            Bundle args = new Bundle();
            args.putString(ARG_IMAGE, image);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                mImage = args.getString(ARG_IMAGE);
            }

            View view = inflater.inflate(R.layout.common_image_view, container, false);
            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.pic);
            // A null or empty path leaves the view with no image.
            if (!NumberFormatter.isNullOrEmpty(mImage)) {
                imageView.setImage(ImageSource.uri(mImage));
            }

            return view;
        }
    }
}
