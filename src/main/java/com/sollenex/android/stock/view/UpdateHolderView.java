package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.AppUpdateManager;
import com.sollenex.android.common.UrlOpener;

/**
 * Stands in for a page that this version of the app can no longer show, while the server asks for
 * it (show_update_holder): the update title and text, and a button to the download. Otherwise it
 * stays hidden.
 */
public class UpdateHolderView extends LinearLayout {

    public UpdateHolderView(Context context) {
        this(context, null);
    }

    public UpdateHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_update_holder, this, true);
        setVisibility(GONE);
    }

    /**
     * page and category tell where the holder stands ("market", "selected"; 1 stock, 2 fund).
     */
    public void bind(final Activity activity, String page, int category) {
        final AppUpdateManager manager = AppUpdateManager.getInstance();
        if (!manager.isUpdateHolderShown()) {
            hide();
            return;
        }
        setVisibility(VISIBLE);
        setTag(page + "_" + category);
        ((TextView) findViewById(R.id.update_holder_title)).setText(manager.getUpdateTitle());
        ((TextView) findViewById(R.id.update_holder_content)).setText(manager.getUpdateContent());
        TextView button = (TextView) findViewById(R.id.update_holder_button);
        if (!TextUtils.isEmpty(manager.getUpdateButton())) {
            button.setText(manager.getUpdateButton());
        }
        button.setOnClickListener(v -> UrlOpener.open(manager.getUpdateDownloadUrl(), activity));
    }

    public void hide() {
        setVisibility(GONE);
    }
}
