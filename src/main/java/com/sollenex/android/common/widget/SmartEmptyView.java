/*
 * An empty-state placeholder that inflates an image-and-text layout filling this frame and binds
 * both views through SmartEmptyView_ViewBinding. It starts with the default description and a day
 * or night default image. The two setters replace the text or the image later.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;

public class SmartEmptyView extends FrameLayout {
    @BindView(R.id.cmy_smart_empty_layout_image_id)
    ImageView emptyImageView;
    @BindView(R.id.cmy_smart_empty_layout_text_id)
    TextView emptyTextView;
    private String emptyDesc;
    private int imageRes;

    public SmartEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public SmartEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own params are dropped and MATCH_PARENT
        // is supplied when adding it.
        View contentView = factory.inflate(R.layout.cmy_smart_empty_layout, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, layoutParams);
        // Binding has to follow addView, because the bound ids are looked up among the children
        // just added.
        ButterKnife.bind(this);
        // Night mode is checked only here; a later theme switch leaves the image as it is until
        // setImageResId is called.
        if (ThemeManager.getInstance().isNightMode()) {
            imageRes = R.drawable.empty_default_night;
        } else {
            imageRes = R.drawable.empty_default;
        }
        emptyDesc = getResources().getString(R.string.empty_desc_default);
        emptyImageView.setImageResource(imageRes);
        emptyTextView.setText(emptyDesc);
    }

    public void setEmptyViewDesc(String desc) {
        this.emptyDesc = desc;
        emptyTextView.setText(desc);

    }

    public void setImageResId(int imageResId) {
        this.imageRes = imageResId;
        emptyImageView.setImageResource(imageResId);
    }
}
