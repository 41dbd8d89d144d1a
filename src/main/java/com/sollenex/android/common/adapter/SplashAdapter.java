/*
 * Pages through SplashModel entries in a ViewPager. Each page shows an image looked up by drawable
 * name and two lines of text. Only the last page shows the enter control, whose click calls
 * OnSplashActionListener.onEnterApp, and the same callback fires if loading a page's image throws.
 * Pages are inflated and added to the container on demand and removed in destroyItem. The page
 * view itself is returned as the key object.
 */
package com.sollenex.android.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.common.model.SplashModel;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashAdapter extends PagerAdapter {
    private Activity mHostActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * May be null; every callback site checks it before calling.
     */
    private OnSplashActionListener mListener;
    private List<SplashModel> mData;
    public interface OnSplashActionListener {
        void onEnterApp();
    }

    public SplashAdapter(List<SplashModel> data, Activity hostActivity) {
        mData = data;
        mHostActivity = hostActivity;
        mLayoutInflater = (LayoutInflater) mHostActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        }

        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity, because instantiateItem returns the page layout itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.common_splash_view, container,
                false);

        SplashModel splashModel = mData.get(position);

        GifImageView splashImage = (GifImageView) layout.findViewById(R.id.splash_image);
        TextView splashTitle = (TextView) layout.findViewById(R.id.splash_title);
        TextView splashContent = (TextView) layout.findViewById(R.id.splash_content);
        TextView splashEnter = (TextView) layout.findViewById(R.id.splash_click);
        // Only the final page gets the enter control. For example, with three entries only
        // position 2 shows it.
        if (position == mData.size() - 1) {
            splashEnter.setVisibility(View.VISIBLE);
            splashEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onEnterApp();
                    }

                }
            });
        } else {
            // INVISIBLE keeps the control's space, so layouts match across pages.
            splashEnter.setVisibility(View.INVISIBLE);
        }

        // Resolves the drawable id at runtime from the model's name. Resources.getIdentifier
        // returns 0 when no such drawable exists.
        int identifier = ResourceUtils.getResources().getIdentifier(
                splashModel.getDrawableName(), "drawable", mHostActivity.getPackageName());
        try {
            // A null GifDrawable falls back to loading the id as an ordinary image. Any Throwable
            // calls onEnterApp, and the page is still filled and added.
            GifDrawable drawable = GifDrawable.createFromResource(mHostActivity.getResources(), identifier);
            if (drawable != null) {
                splashImage.setImageDrawable(drawable);
            } else {
                splashImage.setImageResource(identifier);
            }
        } catch (Throwable r) {
            if (mListener != null) {
                mListener.onEnterApp();
            }
        }

        splashTitle.setText(splashModel.getHighlightText());
        splashContent.setText(splashModel.getFootText());
        // The page is added to the container before it is returned, as PagerAdapter expects.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view, which is the same object instantiateItem returned.
        container.removeView((View) object);
    }

    public void setListener(OnSplashActionListener listener) {
        mListener = listener;
    }
}
