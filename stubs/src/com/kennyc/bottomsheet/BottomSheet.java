// Stand-in for the BottomSheet library's BottomSheet (com.kennyc:bottomsheet, not served on Maven Central).
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the BottomSheet library's BottomSheet (com.kennyc:bottomsheet, not served on Maven Central):
 * a dialog at the bottom of the screen listing the menu's visible items; choosing one tells the listener
 * and closes the sheet.
 */
public class BottomSheet extends Dialog {

    public static final int DISMISS_EVENT_MANUAL = -1;
    public static final int DISMISS_EVENT_ITEM_SELECTED = 1;

    private int dismissEvent = DISMISS_EVENT_MANUAL;

    BottomSheet(Context context, int style, Menu menu, final BottomSheetListener listener) {
        super(context, style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        for (int i = 0; menu != null && i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(context);
            // Each row shows only the title and enabled state, where the library's rows also show
            // the item's icon.
            row.setText(item.getTitle());
            row.setEnabled(item.isEnabled());
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
                    if (listener != null) {
                        listener.onSheetItemSelected(BottomSheet.this, item);
                    }
                    dismiss();
                }
            });
            list.addView(row);
        }
        setContentView(list);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (listener != null) {
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    listener.onSheetShown(BottomSheet.this);
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onSheetDismissed(BottomSheet.this, dismissEvent);
                }
            });
        }
    }

    public static class Builder {

        private final Context context;
        private final int style;
        private Menu menu;
        private BottomSheetListener listener;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the sheet and shows it. */
        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, style, menu, listener);
            sheet.show();
            return sheet;
        }
    }
}
