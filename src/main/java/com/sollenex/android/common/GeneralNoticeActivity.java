/*
 * Loads the web page of the notice whose id arrives in the intent, full screen with the action bar
 * hidden. Tapping the close image finishes the activity with RESULT_OK, and isSwipeBackAllowed
 * answers false to BaseActivity.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;

/**
 * Shows the general notice "extra_notice_id" over the timeline until the user closes it.
 */
public class GeneralNoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_general_notice);

        // The id is read with get, so any extra type becomes text through string concatenation; an
        // int 42 loads the path "/notice/42" through buildWebUrl.
        Object noticeId = getIntent().getExtras().get("extra_notice_id");
        WebView webView = (WebView) findViewById(R.id.wv_notice);
        webView.loadUrl(UrlBuilder.buildWebUrl("/notice/" + noticeId));
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK tells the caller that the close image was used; leaving by back keeps
                // the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        return false;
    }
}
