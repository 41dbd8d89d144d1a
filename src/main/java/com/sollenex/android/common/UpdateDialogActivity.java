/*
 * Update prompt built from intent extras: a title, the content, an optional button label and an
 * optional image. The update button hands the package URL to the system DownloadManager and closes
 * the screen, while the close icon only closes it. Download progress then shows in the system
 * notification, not in this activity.
 */
package com.sollenex.android.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;

/**
 * The new-version prompt. Its button downloads the package in "extra_download_url" through the
 * system download manager; the close button only dismisses the prompt.
 */
public class UpdateDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_update_dialog);

        final String downloadUrl = getIntent().getStringExtra("extra_download_url");
        final String version = getIntent().getStringExtra("extra_version");
        String title = getIntent().getStringExtra("extra_update_title");
        String button = getIntent().getStringExtra("extra_update_button");
        String imageUrl = getIntent().getStringExtra("extra_update_image_url");

        ((TextView) findViewById(R.id.tv_update_title)).setText(title);
        ((TextView) findViewById(R.id.tv_update_content)).setText(getIntent().getStringExtra("extra_update_content"));
        TextView updateButton = (TextView) findViewById(R.id.tv_update);
        // An empty or missing label keeps the layout's default text.
        if (!TextUtils.isEmpty(button)) {
            updateButton.setText(button);
        }
        ImageView imageView = (ImageView) findViewById(R.id.iv_update_image);
        // Without an image URL the image view is hidden rather than left blank.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs even when download returns early on an empty URL, so a missing URL
                // just closes the prompt.
                download(downloadUrl, version);
                finish();
            }
        });
    }

    private void download(String url, String version) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The title is the app name plus the version when one is given, e.g. version "2.1" appends
        // " 2.1"; a null version appends nothing.
        request.setTitle(getString(R.string.app_name) + (version == null ? "" : " " + version));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file keeps the URL's last path segment, e.g. ".../files/app.apk" is saved as
        // "app.apk" in the public Downloads folder.
        String fileName = Uri.parse(url).getLastPathSegment();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        ToastUtil.show(getString(R.string.download_message, fileName));
    }

    @Override
    protected Boolean isSwipeBackAllowed() {
        // Answers false to the base class's swipe-back check for this prompt.
        return false;
    }
}
