/*
 * Builds one 14dp ImageView per recognised verification type and hides itself when no icon
 * results. The last list is kept so setShowRealName can rebuild the row with the real-name icon
 * added or dropped. onMeasure caps the width offered by the parent at the value from setMaxWidth.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.community.model.UserVerifiedType;

import java.util.List;

/**
 * A row of small icons, one per verification a user holds. The real-name mark shows only after
 * setShowRealName(true).
 */
public class UserVerifiedIconsView extends LinearLayout {
    /**
     * The last list passed to setVerifiedTypes, possibly null.
     */
    private List<UserVerifiedType> verifiedTypes;
    private boolean showRealName = false;
    /**
     * Integer.MAX_VALUE means no cap.
     */
    private int maxWidth = Integer.MAX_VALUE;

    public UserVerifiedIconsView(Context context) {
        this(context, null);
    }

    public UserVerifiedIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setVerifiedTypes(List<UserVerifiedType> types) {
        verifiedTypes = types;
        // The row is rebuilt from scratch, so calling again never duplicates icons.
        removeAllViews();
        if (types != null) {
            // Icon side in px: at density 3 that is 42 px, with a left margin of 10 px (42 / 4,
            // rounded down).
            int size = (int) (14 * getResources().getDisplayMetrics().density);
            for (UserVerifiedType type : types) {
                int icon = getIcon(type.getVerifiedType());
                // Zero marks a type with no icon, which covers unknown values and the real-name
                // type while showRealName is false.
                if (icon == 0) {
                    continue;
                }
                ImageView image = new ImageView(getContext());
                image.setImageResource(icon);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LayoutParams lp = new LayoutParams(size, size);
                lp.leftMargin = size / 4;
                addView(image, lp);
            }
        }
        // GONE for a null or empty list, or for one whose types all map to zero.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    public void setShowRealName(boolean showRealName) {
        this.showRealName = showRealName;
        // Re-runs setVerifiedTypes with the stored list, since the real-name icon is chosen only
        // while the row is built.
        setVerifiedTypes(verifiedTypes);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    private int getIcon(int type) {
        switch (type) {
            case UserVerifiedType.VERIFIED_TYPE_USER:
            case UserVerifiedType.VERIFIED_TYPE_USER_MEDIA:
                return R.drawable.icon_verified_user;
            case UserVerifiedType.VERIFIED_TYPE_COMPANY:
            case UserVerifiedType.VERIFIED_TYPE_COMPANY_MEDIA:
                return R.drawable.icon_verified_company;
            case UserVerifiedType.VERIFIED_TYPE_EXPERT:
                return R.drawable.icon_verified_expert;
            case UserVerifiedType.VERIFIED_TYPE_REAL:
                return showRealName ? R.drawable.icon_verified_real : 0;
            case UserVerifiedType.VERIFIED_TYPE_TRADE:
                return R.drawable.icon_verified_trade;
            case UserVerifiedType.VERIFIED_TYPE_STAFF:
                return R.drawable.icon_verified_staff;
            default:
                return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: the parent offers EXACTLY 500 px with maxWidth 300, so the spec becomes AT_MOST
        // 300; an UNSPECIFIED spec with no cap stays UNSPECIFIED.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
