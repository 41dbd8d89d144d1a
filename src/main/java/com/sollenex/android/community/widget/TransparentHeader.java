/*
 * A title bar over a header image that can switch between transparent and opaque. The constructor
 * builds, in code, a back button at the left center and a single-line white title in the middle.
 * setHeaderBackground crops the supplied bitmap to the strip a 48dp bar would show at screen width
 * and makes it the background. makeOpaque and makeTransparent change only that background's alpha.
 * setTitle sets the text and picks a size from its length. It also leaves the title invisible, so
 * a caller must fade it in through getHeaderTitle.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;

public class TransparentHeader extends FrameLayout {

    /**
     * Read once, when the class loads.
     */
    public static final int TITLE_BAR_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.title_bar_height);
    private final Context context;
    private final TextView titleView;
    private Bitmap headerBitmap;
    private ImageButton backButton;

    public TransparentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        titleView = new TextView(this.context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.topic_title_text_size));
        titleView.setGravity(Gravity.CENTER);
        // The title is at most 200dp wide with 32dp margins on each side. Longer text is cut with
        // an ellipsis on its single line.
        titleView.setMaxWidth((int) DensityUtil.dpToPx(200f));

        LayoutParams titleViewLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int marginHorizontal = (int) DensityUtil.dpToPx(32);
        titleViewLP.setMargins(marginHorizontal, 0, marginHorizontal, 0);
        titleView.setLayoutParams(titleViewLP);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);

        backButton = new ImageButton(this.context);
        backButton.setImageResource(R.drawable.nav_icon_back_white);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setBackgroundResource(R.drawable.transparent);
        LayoutParams backButtonLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT
            | Gravity.CENTER_VERTICAL);
        int padding = (int) DensityUtil.dpToPx(12);
        backButton.setLayoutParams(backButtonLP);
        // The right padding is three times the others, which widens the tappable area to the right
        // without moving the icon.
        backButton.setPadding(padding, padding, padding * 3, padding);

        addView(backButton);
        addView(titleView);
        // Being clickable, the header consumes touches, so they do not reach views behind it.
        setClickable(true);
    }


    public void setHeaderBackground(Bitmap bitmap) {
        headerBitmap = scaleBitmap(bitmap);
        BitmapDrawable bd = new BitmapDrawable(headerBitmap);
        // setBackground exists only from API 16. Older devices take the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bd);
        } else {
            //noinspection deprecation
            setBackgroundDrawable(bd);
        }

        // The minimum height matches the 48dp strip cut by scaleBitmap.
        setMinimumHeight((int) DensityUtil.dpToPx(48));
    }

    public Bitmap scaleBitmap(Bitmap bitmap) {

        // Keeps the top rows in the bar's on-screen aspect ratio. With 48dp = 144px and a 1080px
        // screen, a 1080-wide bitmap keeps 144 rows and a 540-wide one keeps 72. createBitmap
        // throws if the bitmap has fewer rows than this.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) DensityUtil.dpToPx(48) * bitmap.getWidth() / DensityUtil.getScreenWidth(context), null, false);
    }


    public void makeOpaque() {
        // Alpha runs from 0 (invisible) to 255 (fully drawn). Without a background, both calls do
        // nothing.
        if (getBackground() != null)
            getBackground().setAlpha(255);
    }

    public void makeTransparent() {
        if (getBackground() != null)
            getBackground().setAlpha(0);
    }

    public ImageButton getBackButton() {
        return backButton;
    }


    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
            // The size is in sp and overrides the pixel size set in the constructor. It shrinks
            // one step for every two characters beyond 14, by at most 3: 14 characters give 20, 18
            // give 18, and 30 or more give 17. A null title is ignored.
            float baseSize = 20;
            if (title.length() > 14) {
                int lengthOverflow = title.length() - 14;
                int dis = lengthOverflow / 2;
                if (dis > 3) {
                    dis = 3;
                }
                titleView.setTextSize(baseSize - dis);
            } else {
                titleView.setTextSize(baseSize);
            }
            // The title stays hidden until the caller raises its alpha.
            titleView.setAlpha(0);
        }
    }

    public View getHeaderTitle() {
        return titleView;
    }

    public void addViewWithParams(View child, LayoutParams params) {
        // The params are set on the child before it is added, so addView keeps them.
        child.setLayoutParams(params);
        this.addView(child);
    }
}
