/*
 * Shows a caller-supplied array of prebuilt views as ViewPager pages, using each view itself as
 * the page key. instantiateItem attaches views[position] and destroyItem detaches it, so a view
 * stays attached only while its page exists.
 */
package com.sollenex.android.stock.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class QuoteCenterMarketPagerAdapter extends PagerAdapter {
    private View[] views;

    public QuoteCenterMarketPagerAdapter(View[] views) {
        this.views = views;
    }

    /**
     * 更新
     */
    public void update(View[] views) {
        this.views = views;
        // getItemPosition is not overridden, so pages already created are kept under the default
        // rule after this call.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that was attached for this position.
        container.removeView((View) object);
    }

}
