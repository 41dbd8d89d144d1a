/*
 * Shows a titleless dialog for opening an account, which a cancel button or a touch outside
 * closes. The open button closes the dialog, opens the URL from TraderConfig.buildOpenAccountUrl
 * through UrlOpener and records a tracking event.
 */
package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.trade.TraderConfig;

public class OpenAccountDialog extends Dialog implements View.OnClickListener {

    /**
     * Held so onClick can pass it to UrlOpener.
     */
    private Context context;

    public OpenAccountDialog(Context context) {
        super(context, R.style.DialogTransTheme);
        this.context = context;

        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        int screenWidth = wm.getDefaultDisplay().getWidth();

        //左右两边都留出来1/8屏的宽度
        int dialogWidth = screenWidth - screenWidth / 4;

        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.cube_open_account_dialog);

        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.openAccountBtn).setOnClickListener(this);
        findViewById(R.id.dialogWrapper).setMinimumWidth(dialogWidth);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.openAccountBtn:
                // The dialog is closed first, then the URL is opened.
                dismiss();
                UrlOpener.open(TraderConfig.buildOpenAccountUrl("snb_from=realcube"), this.context);
                EventTracker.track(new TrackEvent(3300, 2));
                break;
        }
    }
}
