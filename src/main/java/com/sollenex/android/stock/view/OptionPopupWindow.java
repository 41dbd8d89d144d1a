/*
 * Builds a full-width popup whose content is a dimmed mask holding a scrollable column of option
 * rows, one TextView per option. A tap on the mask dismisses the popup; a tap on a row reports its
 * index and text to the listener, which can be set after construction because each row reads the
 * field only when clicked. A row tap does not dismiss the popup by itself, so the listener has to
 * call dismiss when it should close.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;

import java.util.List;

/**
 * A drop-down list of options over a dimmed mask of the given height; the option at
 * initPosition is shown selected.
 */
public class OptionPopupWindow extends PopupWindow {

    public interface OnOptionClickListener {
        void onItemClick(int position, String option);
    }

    /**
     * Null until setItemClickListener is called; row taps before then do nothing.
     */
    private OnOptionClickListener itemClickListener;

    public OptionPopupWindow(Context context, List<String> options, int initPosition, int maskHeight) {
        super(context);
        LinearLayout mask = new LinearLayout(context);
        mask.setOrientation(LinearLayout.VERTICAL);
        // The 0x66 alpha over black gives the dim shown below the list.
        mask.setBackgroundColor(0x66000000);
        // Row taps never reach this listener, since each row handles its own click; only the mask
        // area outside the list dismisses.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ScrollView scrollView = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_bg_color, context.getTheme()));
        // Rows are a fixed 44 dp tall, so the list is 44 dp times the option count, scrolling once
        // that exceeds the room it is given.
        int itemHeight = (int) DensityUtil.dpToPx(44);
        for (int i = 0; i < options.size(); i++) {
            // Copied into finals so that each row's click listener keeps its own index and text.
            final int position = i;
            final String option = options.get(i);
            TextView item = new TextView(context);
            item.setText(option);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding((int) DensityUtil.dpToPx(16), 0, (int) DensityUtil.dpToPx(16), 0);
            // Only the row at initPosition gets the fixed highlight colour; an initPosition
            // outside the list highlights no row.
            item.setTextColor(i == initPosition ? 0xFF06A6F7 : ResourceUtils.getColorFromTheme(R.attr.attr_nav_text_color, context.getTheme()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, option);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        scrollView.addView(list);
        mask.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mask);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A maskHeight of zero or less makes the popup wrap its content instead.
        setHeight(maskHeight > 0 ? maskHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with focusable and outside-touchable lets outside touches
        // and the back key dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setItemClickListener(OnOptionClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
