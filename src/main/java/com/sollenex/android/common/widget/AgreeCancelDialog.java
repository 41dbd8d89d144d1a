/*
 * Shows a title-less dialog with a transparent window background built from a caller-supplied
 * layout, and routes clicks on its agree and cancel views, plus the back key, to one
 * AgreeCancelListener. The listener is read when each event happens, so setListener may be called
 * before or after the dialog is shown. No click handler here dismisses the dialog; that is left to
 * the listener.
 */
package com.sollenex.android.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.sollenex.android.R;

public class AgreeCancelDialog extends Dialog {

    private View agreeButton;
    private View cancelButton;
    private AgreeCancelListener listener;

    public AgreeCancelDialog(Context context, int layoutId) {
        super(context);

        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(layoutId);

        agreeButton = findViewById(R.id.agree);
        cancelButton = findViewById(R.id.cancel);

        // Either button may be missing from the layout. findViewById then returns null, and that
        // button is simply not wired.
        if (agreeButton != null) {
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAgree();
                    }
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setListener(final AgreeCancelListener listener) {
        this.listener = listener;
    }

    public interface AgreeCancelListener {
        void onAgree();

        void onCancel();
    }
}
