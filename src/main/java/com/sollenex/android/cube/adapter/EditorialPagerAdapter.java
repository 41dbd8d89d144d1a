/*
 * Pager adapter for the editorial banner. Each page is a single ImageView built on demand, and
 * that view itself serves as the page key. A tap on the view opens the editorial's URL through
 * UrlOpener.
 */
package com.sollenex.android.cube.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.cube.model.Editorial;

import java.util.List;

/**
 * The editorial banner: one image per editorial; a tap opens its page.
 */
public class EditorialPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<Editorial> editorials;

    public EditorialPagerAdapter(Context context, List<Editorial> editorials) {
        this.context = context;
        this.editorials = editorials;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager shows nothing instead of failing.
        return editorials == null ? 0 : editorials.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Editorial editorial = editorials.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A missing or failed image URL falls back to the default logo, so no page is left blank.
        ImageLoader.getInstance().displayImage(editorial.getImage(), imageView,
                ImageCacheUtil.createOptionsBuilder().showImageOnFail(R.drawable.default_logo)
                        .showImageForEmptyUri(R.drawable.default_logo).build());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(editorial.getUrl(), context);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the ImageView that instantiateItem returned.
        container.removeView((View) object);
    }
}
