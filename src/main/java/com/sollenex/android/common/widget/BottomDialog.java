/*
 * Bottom sheet dialog that applies its drag and hide flags in onStart. The setters only store
 * these flags, so they take effect at the next start. Each start opens the sheet fully expanded.
 * When draggable is false, the sheet cannot be hidden, and any drag snaps it back to expanded.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

/**
 * A bottom sheet dialog that can be kept from being dragged or swiped away, so that it closes
 * only through its own buttons.
 */
public class BottomDialog extends BottomSheetDialog {
    private boolean draggable = true;
    private boolean hideable = true;

    public BottomDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without the design library's sheet view, the flags cannot be applied.
        View sheet = findViewById(android.support.design.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        // A sheet that is not draggable is never hideable, even when hideable is true, so a swipe
        // cannot close it.
        behavior.setHideable(hideable && draggable);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (!draggable) {
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // The drag itself is not blocked; as soon as it starts, the sheet is set back
                    // to expanded.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        }
    }
}
