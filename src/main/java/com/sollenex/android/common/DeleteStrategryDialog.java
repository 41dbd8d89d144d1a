/*
 * Builds a two-button confirmation dialog with no title, a transparent window background and a
 * message text. The constructor inflates the layout and wires both buttons, so the message and
 * button labels can be changed afterwards through the setters. Each button click goes to the
 * optional ButtonClickListener and then always dismisses the dialog. Touches outside the dialog do
 * not close it.
 */
package com.sollenex.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollenex.android.R;

public class DeleteStrategryDialog extends Dialog {

    private TextView contentView;
    private TextView leftButton;
    private ButtonClickListener clickListener;
    private TextView rightButton;

    public DeleteStrategryDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView, because the framework rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.delete_strategry_dialog);
        contentView = (TextView) findViewById(R.id.dialog_content);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener may be unset; the dialog still closes.
                if (clickListener != null) {
                    clickListener.onLeftClick(v);
                }
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRightClick(v);
                }
                dismiss();
            }
        });
        // Only outside touches are ignored; the dialog stays cancelable, so the back key can still
        // close it without either listener method running.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Can be set at any time before a click, because each click handler reads this field when it
     * runs.
     */
    public void setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setLeftText(String leftText) {
        this.leftButton.setText(leftText);
    }

    public void setRightText(String rightText) {
        this.rightButton.setText(rightText);
    }

    public interface ButtonClickListener {
        public void onLeftClick(View v);

        public void onRightClick(View v);

    }

}
