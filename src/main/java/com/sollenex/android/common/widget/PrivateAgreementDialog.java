/*
 * Shows a title-less dialog on a transparent background with a web page of agreement text, a
 * checkbox and agree/back buttons. The constructor inflates the layout, finds the views, starts
 * the page load and wires the click handlers. The checkbox toggles whether the agree button
 * responds, and both buttons report only to the AgreementListener set later through setListener.
 * The dialog itself never dismisses on either button, so closing it is up to the listener.
 */
package com.sollenex.android.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.Logger2;

public class PrivateAgreementDialog extends Dialog {
    private static final String TAG = PrivateAgreementDialog.class.getSimpleName();

    private TextView agreeButton;
    private TextView backButton;
    private CheckBox checkBox;
    private AgreementListener listener;
    private WebView webView;

    public PrivateAgreementDialog(Context context) {
        super(context);

        // This must come before setContentView, because Android rejects window feature requests
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.stock_private_fund_agreement);

        agreeButton = (TextView) findViewById(R.id.agree);
        backButton = (TextView) findViewById(R.id.back);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        webView = (WebView) findViewById(R.id.wv_agreement_content);
        // The client returns false for every URL, so links open inside this WebView rather than in
        // another app, and each one is logged.
        webView.setWebViewClient(new AgreementWebViewClient());
        webView.loadUrl("https://stocks.example/f/subscribe-confirm/app");

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before setListener is called does nothing, because the listener is still
                // null.
                if(listener != null) {
                    listener.onAgree();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onBack();
                }
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this handler changes the agree button, so until the first tap it keeps the
                // colour and clickability from the layout. After that, unchecking swaps its colour
                // and stops it taking taps.
                if(checkBox.isChecked()){
                    agreeButton.setTextColor(ResourceUtils.getColor(R.color.blk_level1));
                    agreeButton.setClickable(true);
                } else {
                    agreeButton.setTextColor(ResourceUtils.getColor(R.color.blk_level1_night));
                    agreeButton.setClickable(false);
                }
            }
        });
        // A touch outside the dialog will not close it, but the back key can still cancel it,
        // because cancelable is left at its default.
        setCanceledOnTouchOutside(false);
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    private class AgreementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.debug(TAG, "shouldOverrideUrlLoading view = " + view + " url = " + url);
            return false;
        }
    }

    public interface AgreementListener {
        public void onBack();

        public void onAgree();
    }
}
