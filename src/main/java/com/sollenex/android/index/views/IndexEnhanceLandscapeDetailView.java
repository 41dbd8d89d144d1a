/*
 * Hosts two SmartIndexDetailView pages in a ViewPager tied to a TabPageIndicator, and opens on
 * page 1. setDetailData splits an IndexEnhanceDetailRsp into smart-index items, sent to page 0,
 * and extra-gain items, sent to page 1, keeping copies of each list. Both pages report selected
 * codes back through onCodeSelected, which forwards non-empty codes to the EnhanceDetailListener.
 * Page changes are passed to an optional PageSelectListener.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.index.model.ExtraGainRsp;
import com.sollenex.android.index.model.IndexEnhanceDetailRsp;
import com.sollenex.android.index.model.SmartIndexItemRsp;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.protocols.DetailPageCallback;

import java.util.ArrayList;
import java.util.List;

public class IndexEnhanceLandscapeDetailView extends DetailPage implements SmartIndexDetailView.ItemCallback {

    List<ExtraGainRsp.ItemsBean> extraGains = new ArrayList<>();
    List<SmartIndexItemRsp.ItemsBean> smartItems = new ArrayList<>();

    Context context;
    TabPageIndicator tabIndicator;
    ViewPager pager;
    EnhanceDetailListener callback;
    EnhanceLandscapeAdapter pagerAdapter;
    DetailPage [] pages;
    PageSelectListener pageListener;
    /**
     * A callback that is not an EnhanceDetailListener makes this cast throw ClassCastException.
     */
    @Override
    public void setCallback(DetailPageCallback callback) {
        this.callback = (EnhanceDetailListener) callback;
    }

    public void setPageListener(PageSelectListener pageListener){
        this.pageListener = pageListener;
    }

    /**
     * Moves the pager and the indicator together. The call is ignored until the pages exist.
     */
    public void setSecondTab(int index){
        if (pager != null && pages != null && pages.length != 0){
            pager.setCurrentItem(index);
            tabIndicator.setCurrentItem(index);
        }
    }

    public IndexEnhanceLandscapeDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.enhance_landscape_detail_view,this,false);
        this.addView(view);
        // The pages are built before the adapter is attached because getCount reads the pages
        // array.
        initDetailPages();
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new EnhanceLandscapeAdapter();
        pager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById (R.id.tab_layout);

        tabIndicator.setViewPager(pager);
        setShowTabLine(false);
        // The listener is added after this call, so the initial move to page 1 is not reported to
        // pageListener.
        pager.setCurrentItem(1);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null){
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setShowTabLine(boolean showLine){
        tabIndicator.setShowBottomLine(showLine);
    }

    private void initDetailPages(){
        pages = new DetailPage[2];
        pages[0] = new SmartIndexDetailView(context);
        pages[0].setViewOriention(1001);
        pages[1] = new SmartIndexDetailView(context);
        pages[1].setViewOriention(1001);
        // Both pages use this view as their ItemCallback, so row selections arrive at
        // onCodeSelected.
        pages[0].setCallback(this);
        pages[0].setHostActivity(hostActivity);
        pages[1].setCallback(this);
        pages[1].setHostActivity(hostActivity);
    }

    @Override
    public void setDetailData(DetailData index) {

        if (index != null){
            if (index instanceof IndexEnhanceDetailRsp){
                IndexEnhanceDetailRsp detailRsp = (IndexEnhanceDetailRsp) index;
                ExtraGainRsp extraGain = detailRsp.getExtraGainRsp();
                SmartIndexItemRsp smartItem = detailRsp.getSmartIndexItemRsp();
                if (extraGain != null){
                    extraGains.clear();
                    extraGains.addAll(extraGain.items);
                    pages[1].setDetailData(extraGain);
                }
                if (smartItem != null){
                    smartItems.clear();
                    smartItems.addAll(smartItem.items);
                    pages[0].setDetailData(smartItem);
                }

            }
        }
    }

    @Override
    public void onCodeSelected(final String code) {
        if (NumberFormatter.isNullOrEmpty(code)){
            return;
        }

        if (callback!=null){
            callback.onItemClick(code);
        }
    }

    public interface EnhanceDetailListener extends SmartIndexDetailView.ItemCallback {
        public void onItemClick(String code);
    }

    public interface PageSelectListener {
        void onPageSelected(int position);
    }


    /**
     * The page views themselves serve as the keys, which is why isViewFromObject compares by
     * identity.
     */
    public class EnhanceLandscapeAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (pages == null){
                return 0;
            }
            return pages.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            // Positions other than 0 and 1 fall back to PagerAdapter's default title, which is
            // null.
            switch (position){
                case 0:
                    return "收益";
                case 1:
                    return "超额收益";
            }

            return super.getPageTitle(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (pages == null || pages.length <= 0) {
                return super.instantiateItem(container, position);
            }
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (pages == null || pages.length <= 0) {
                return;
            }
            container.removeView(pages[position]);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }
}
