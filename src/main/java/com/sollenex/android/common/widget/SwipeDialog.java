/*
 * Shows a centred dialog with one swipeable page per entry of two string-array resources plus a
 * dot indicator, opening on the page index passed in arguments under EXTRA_CURRENT. onCreate loads
 * the titles and messages and builds one SwipeItemFragment per title. onViewCreated puts those
 * fragments in a ViewPager through an adapter backed by the child fragment manager. onResume fixes
 * the window size. Callers must supply arguments, because onCreate reads them without a null
 * check.
 */
package com.sollenex.android.common.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.cube.fragment.SwipeItemFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横滑翻页的 dialog
 *
 */
public class SwipeDialog extends DialogFragment {

    /**
     * Argument key for the starting page; a missing key reads as 0.
     */
    public static final String EXTRA_CURRENT = "extra_current";

    private SNBViewPager mViewPager = null;

    private CirclePageIndicator mIndicator = null;

    View content;

    private int current = 0;

    private List<Fragment> fragments;

    private String[] titles;

    private String[] messages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = ResourceUtils.getStringArray(R.array.top_list_pop_title);
        messages = ResourceUtils.getStringArray(R.array.top_list_pop_description);
        current = getArguments().getInt(EXTRA_CURRENT);
        // If either array is missing, the host activity is finished instead of pages being built.
        if (titles == null ||  messages == null) {
            getActivity().finish();
        } else {
            initFragments();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        content = inflater.inflate(R.layout.common_swipe_view_pager, container, false);
        return content;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (SNBViewPager) content.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) content.findViewById(R.id.indicator);

        SwipeDialogAdapter adapter = new SwipeDialogAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // Keeping every page alive means each fragment is created once and is not torn down while
        // swiping.
        mViewPager.setOffscreenPageLimit(titles.length);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setFillColor(ResourceUtils.getColor(R.color.blk_level4));
        mIndicator.setPageColor(ResourceUtils.getColor(R.color.blk_level4));
        mIndicator.setStrokeWidth(0f);

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must come after setViewPager, because the indicator moves the bound pager to the
        // requested page.
        mIndicator.setCurrentItem(current);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Converts 270 by 290 dp to pixels and reapplies the size and centring on every resume.
        getDialog().getWindow().setLayout((int) DensityUtil.dpToPx(270.0F), (int) DensityUtil.dpToPx(290.0F));
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * messages must be at least as long as titles, because index i reads both; the list is cleared
     * first so repeated calls do not duplicate pages.
     */
    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        for (int i = 0; i < titles.length; i ++) {
            SwipeItemFragment fragment = SwipeItemFragment.newInstance(messages[i], i, titles[i]);
            fragments.add(fragment);
        }
    }

    class SwipeDialogAdapter extends FragmentPagerAdapter {

        public SwipeDialogAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Because getCount equals titles.length, the modulo maps each position to itself.
            return fragments.get(position % titles.length);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
