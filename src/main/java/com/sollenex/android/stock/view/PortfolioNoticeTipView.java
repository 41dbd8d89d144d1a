/*
 * Shows a tappable update tip over the portfolio list and starts fetching the update when it is
 * tapped. The tip is visible only when the tab index is 1, the update holder is shown, and at
 * least one held stock has a supported type. bindStocks makes that choice and stores the activity
 * and stock list, and refresh repeats it with the stored list. A tap reads the download URL and
 * takes one of three paths: it opens the store page for the "play" channel, it opens the system
 * download provider's settings when that provider is disabled, or it queues a DownloadManager
 * request into the public Downloads folder, falling back to a browser view intent on any
 * exception.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.base.AppInfo;
import com.sollenex.android.base.DownloadRecordManager;
import com.sollenex.android.base.util.AppUpdateManager;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.stock.model.PortfolioStock;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PortfolioNoticeTipView extends FrameLayout {
    private TextView tipText;
    private int requestCode = 1001;
    /**
     * Null until bindStocks runs. Both download and openMarketPage start activities through it, so
     * a tap needs bindStocks to have run first.
     */
    private Activity activity;
    /**
     * Holds the stock list last given to bindStocks, which refresh passes back in unchanged.
     */
    private List<PortfolioStock> downloadApk;

    public PortfolioNoticeTipView(Context context) {
        this(context, null);
    }

    public PortfolioNoticeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_portfolio_notice_tip, this);
        tipText = (TextView) findViewById(R.id.tips);
        // The tracking call and the toast run after download returns, whichever path download
        // took, including the settings and store paths.
        tipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppUpdateManager.getInstance().getUpdateDownloadUrl();
                download(url);
                EventTracker.track(1200, 41);
                ToastUtil.show("下载中...");
            }
        });
    }

    /**
     * Stores its arguments before deciding visibility, so a later tap or refresh uses this
     * activity and list even when the tip ends up hidden.
     */
    public void bindStocks(Activity activity, int mCurrentTabIndex, List<PortfolioStock> portfolioStocks) {
        this.activity = activity;
        this.downloadApk = portfolioStocks;
        boolean hasUpdate = AppUpdateManager.getInstance().isUpdateHolderShown();
        String updateTips = AppUpdateManager.getInstance().getUpdateTips();
        // Example: tab 1 with the update shown and stock types [unsupported, supported] makes the
        // loop stop at the second stock and show the tip. A null list or any other tab hides it.
        if (mCurrentTabIndex == 1 && portfolioStocks != null && hasUpdate) {
            // Show only if any held stock has a supported type
            boolean show = false;
            for (PortfolioStock portfolioStock : portfolioStocks) {
                if (PriceFormatter.isSupportedType(portfolioStock.getType())) {
                    show = true;
                    break;
                }
            }
            if (show) {
                setVisibility(View.VISIBLE);
                // The text is set only on the visible branch, so a hidden tip keeps whatever text
                // it had before.
                tipText.setText(updateTips);
            } else {
                setVisibility(View.GONE);
            }
        } else {
            setVisibility(View.GONE);
        }
        // Tracked on every call, whether the tip ends up visible or gone.
        EventTracker.track(1200, 40);
    }

    /**
     * Takes a new activity but reuses the stored list. Before any bindStocks call that list is
     * null, so the tip is hidden.
     */
    public void refresh(Activity activity, int mCurrentTabIndex) {
        bindStocks(activity, mCurrentTabIndex, downloadApk);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void download(String newUpdateInfo) {
        if ("play".equals(AppInfo.getInstance().getChannelInfo().getChannelId())) {
            openMarketPage();
        } else {
            String url = newUpdateInfo;
            final String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
            File downloadsFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + "/" + filename);
            // Reads the enabled state of the system download provider package. Any of the three
            // disabled states leads to settings instead of a download.
            int state = activity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)) {
                try {
                    // Opens that provider's app details screen so the user can re-enable it;
                    // nothing is queued on this path.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // If the details screen cannot be resolved, the general application list is
                    // opened instead.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    activity.startActivity(intent);
                }
            } else {
                try {
                    DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
                    req.setDescription("www.stockforum.example");
                    // The media-scanner and completion-notification settings are applied only on
                    // API 11 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        req.allowScanningByMediaScanner();
                        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                    // The file is saved in public Downloads under the file name derived above.
                    req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(req);
                    // The file name is recorded only after enqueue returns. Any exception skips
                    // the record and opens the URL in a browser instead.
                    DownloadRecordManager.getInstance().addRecord(filename);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The fallback hands the same URL to any app that can view it; if none
                        // exists, the failure is only logged.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private void openMarketPage() {
        // Opens the store listing for this app's own package through the market scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.sollenex.android"));
        activity.startActivity(intent);
    }
}
