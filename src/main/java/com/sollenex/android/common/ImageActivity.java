/*
 * Shows a set of images full screen in a ViewPager, one ImageFragment per URL, starting at the URL
 * that was tapped, with an "n/total" counter when there is more than one. Each fragment gets the
 * thumbnail bounds at its own index, if any, and the from-status flag. The fragments report
 * dismiss and tap back through ImageActionListener, and both close the activity.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.ImageViewPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen pager over the comma-joined image URLs in "extra_urls", opened at
 * "extra_current_url". "extra_image_position" holds the on-screen bounds of each thumbnail, in the
 * same order, so an image can fly in from and back to its thumbnail.
 */
public class ImageActivity extends BaseActivity implements ImageFragment.ImageActionListener {

    private List<String> urls;
    private ArrayList<ImageViewPosition> positions;
    private boolean isFromStatus;
    private TextView numberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_image);

        String joined = getIntent().getStringExtra("extra_urls");
        String currentUrl = getIntent().getStringExtra("extra_current_url");
        // With no joined list the pager holds only the current URL; "a,b,c" gives three pages.
        urls = TextUtils.isEmpty(joined) ? Arrays.asList(currentUrl) : Arrays.asList(joined.split(","));
        positions = getIntent().getParcelableArrayListExtra("extra_image_position");
        isFromStatus = getIntent().getBooleanExtra("extra_is_from_status", false);
        // A current URL that is not in the list makes indexOf return -1, which falls back to the
        // first page.
        final int current = Math.max(urls.indexOf(currentUrl), 0);

        numberView = (TextView) findViewById(R.id.tv_image_number);
        boolean showNumber = getIntent().getBooleanExtra("extra_show_number", true) && urls.size() > 1;
        numberView.setVisibility(showNumber ? View.VISIBLE : View.GONE);

        ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The positions list may be missing or shorter than the URL list; pages past its
                // end get null bounds.
                ImageViewPosition imagePosition = positions != null && position < positions.size()
                        ? positions.get(position) : null;
                ImageFragment fragment = ImageFragment.newInstance(urls.get(position), imagePosition, isFromStatus);
                // Only the page the pager opens at is marked as default.
                fragment.setDefault(position == current);
                fragment.setActionListener(ImageActivity.this);
                return fragment;
            }

            @Override
            public int getCount() {
                return urls.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });
        pager.setCurrentItem(current);
        showNumber(current);
    }

    private void showNumber(int position) {
        // The counter is 1-based: position 2 of 5 URLs shows "3/5".
        numberView.setText((position + 1) + "/" + urls.size());
    }

    @Override
    public void onDismiss() {
        finish();
        // Dismiss also drops the window's exit animation, while a tap keeps the default one.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onTap() {
        finish();
    }

    @Override
    protected void initSwipeBack() {
        // Swipe-back is turned off for this screen, leaving horizontal swipes to the image pager.
        disableSwipeBack();
    }
}
