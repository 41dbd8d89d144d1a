/*
 * Builds a popup in code: a vertical container holds a backgrounded list of text rows followed by
 * a small arrow image. Each string becomes a row 88×44 dp, tagged with its index, with a 48 dp by
 * 0.5 dp separator between rows. Rows whose text equals the selected string are drawn in the
 * highlight color. A tap reports the row's text and index to the listener and dismisses the popup,
 * but only if a listener is set.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;

public class TextListPopup extends PopupWindow {

    /**
     * Receives the row text and its zero-based position in the items array.
     */
    public interface OnItemSelectedListener {
        void onSNBFloatListItemClick(String title, int index);
    }

    private Context context;
    private LinearLayout container;
    private LinearLayout itemList;
    private OnItemSelectedListener listener;

    /**
     * Returns the container field directly, which is the same view later passed to setContentView.
     */
    @Override
    public View getContentView() {
        return getContainer();
    }

    public TextListPopup(Context context, String[] items) {
        this(context, items, null);
    }

    public TextListPopup(Context context, String[] items, String selected) {
        // The base popup is created without content. The view tree is built first and attached at
        // the end of this constructor.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;

        container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);
        // The 10 dp horizontal padding is converted to pixels once and applied to the left and
        // right sides only.
        int padding = (int) DensityUtil.dp2px(10.0F);
        container.setPadding(padding, 0, padding, 0);

        itemList = new LinearLayout(context);
        itemList.setGravity(Gravity.CENTER_HORIZONTAL);
        itemList.setOrientation(LinearLayout.VERTICAL);
        itemList.setBackgroundDrawable(ResourceUtils.getDrawable(R.attr.attr_pop_indicator_bg, context.getTheme()));
        // The list is given the row width, so the background wraps the rows exactly.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(this.getItemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        itemList.setLayoutParams(layoutParams);

        container.addView(itemList);

        populateItems(items, selected);
        setContentView(container);
        setOutsideTouchable(true);
    }

    public void setContainerBackground(Drawable drawable) {
        container.setBackgroundDrawable(drawable);
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Sizes are returned in pixels, converted from dp on every call. Both this and getItemHeight
     * are used while the constructor is still running.
     */
    public int getItemWidth() {
        return (int) DensityUtil.dp2px(88.0F);
    }

    public int getItemHeight() {
        return (int) DensityUtil.dp2px(44.0F);
    }

    private void populateItems(String[] items, String selected) {
        int width = this.getItemWidth();
        int height = this.getItemHeight();
        // An empty array produces no rows and only the arrow image.
        for (int i = 0; i < items.length; i++) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setText(items[i]);
            // The index stored as the tag is read back in the click handler to report the
            // position.
            textView.setTag(i);

            textView.setBackgroundDrawable(DensityUtil.getDrawable(R.attr.attr_minute_touch_color, context.getTheme()));
            // TextUtils.equals also accepts null, so a null selected value highlights nothing.
            // Duplicate strings equal to selected are all highlighted.
            if (TextUtils.equals(items[i], selected)) {
                textView.setTextColor(context.getResources().getColor(R.color.blu_level2));
            } else {
                textView.setTextColor(ResourceUtils.getColor(R.attr.attr_text_level2_color, context.getTheme()));
            }
            itemList.addView(textView);

            // Separators go only between rows: 3 items give 2 lines.
            if (i != items.length - 1) {
                View line = new View(context);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((int) DensityUtil.dp2px(48.0F), (int) DensityUtil.dp2px(0.5f));
                line.setLayoutParams(params);
                line.setBackgroundDrawable(ResourceUtils.getDrawable(R.attr.attr_chart_split_color, context.getTheme()));
                itemList.addView(line);
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setOnItemSelectedListener can be
                    // called after construction. Without a listener a tap does not dismiss the
                    // popup.
                    if (listener != null) {
                        int index = (int) v.getTag();
                        String item = ((TextView) v).getText().toString();
                        listener.onSNBFloatListItemClick(item, index);
                        dismiss();
                    }
                }
            });
        }
        // The arrow is added after the list, so it sits below the rows inside the container.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.MarginLayoutParams((int) DensityUtil.dp2px(18.0F), (int) DensityUtil.dp2px(9.0F)));
        imageView.setImageDrawable(ResourceUtils.getDrawable(R.attr.attr_pop_down, context.getTheme()));
        container.addView(imageView);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
