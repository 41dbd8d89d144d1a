/*
 * Downloads a PDF from a URL into a temp folder, shows it in an embedded viewer, and offers a
 * bottom-sheet menu to save a copy or open it in another app. onCreate derives the cache file name
 * and prepares the folder. onViewCreated then either shows a file left by an earlier download or
 * starts downloadPdf. The download runs on an IO worker and reports back through messages that
 * handleMsg turns into progress text, a mobile-data size warning, or the request to show the file.
 * showPdfView loads the file once, guarded by hadShowedPdfView, and analytics durations are
 * measured from startTimestamp.
 */
package com.sollenex.android.common.pdf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.AssetUtil;
import com.sollenex.android.base.util.ClipboardUtil;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.MessageReceiver;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.chart.util.ChartUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Shows one PDF by URL. The file is downloaded into a temp folder under the public Downloads
 * directory and named after the URL's last path segment (and its query's hash, if any). The worker
 * thread never touches views; it posts MSG_* messages that handleMsg runs.
 */
public class PDFViewerFragment extends BaseFragment implements MessageReceiver {

    /**
     * Argument keys that newInstance writes and onCreate reads back, so both must use the same
     * keys.
     */
    private static final String ARG_URL = "arg_url";
    private static final String ARG_STATUS_ID = "arg_status_id";
    private static final String ARG_SOURCE = "arg_source";
    /**
     * 1MB
     */
    private static final int MAX_DOWNLOAD_PDF_SIZE = 1024 * 1024;
    /**
     * Once the temp folder holds more than this many entries, clearTempFiles deletes the whole
     * folder; it counts entries, not bytes.
     */
    private static final int MAX_TEMP_FILES_SIZE = 100;

    /**
     * Message codes posted by the download worker and dispatched in handleMsg; MSG_UPDATE_PROGRESS
     * and MSG_SHOW_DIALOG carry an Integer in obj.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_SHOW_PDF = 2;
    private static final int MSG_SHOW_DIALOG = 3;

    @BindView(R.id.pdf_view)
    PDFView pdfView;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.progress_value)
    TextView progressValue;

    private String fileUrl;
    private String fileName;
    private long statusId;
    /**
     * Start of the current timed span; it is set in onResume and by the dialog's continue button,
     * and reset after each trackEvent so each reported duration covers only the span since the
     * last report.
     */
    private long startTimestamp;
    private String source;
    /**
     * Temp folder under the public Downloads directory that holds the cached file; every file
     * operation here resolves fileName against it.
     */
    private File baseDirectory;
    /**
     * Stroke paint for the page separators drawn in onDraw; it is built once in onCreate so
     * drawing allocates nothing.
     */
    private Paint paint;
    boolean hasDownload = false;//暂时用来表示文件是否已经打开过（无论是不是使用第三方app),

    private boolean hadShowedPdfView = false; //用来标识已经显示过PdfView.

    /**
     * Carries the worker's messages to handleMsg; it is created in onCreate, so downloadPdf must
     * not run before that.
     */
    private WeakMessageHandler msgWeakDispatcher = null;

    @Override
    public void handleMsg(Message message) {
        // Messages can still arrive after the fragment is detached, when the view fields and
        // getString are no longer usable, so they are dropped.
        if (!isAdded()) return;
        switch (message.what) {
            case MSG_UPDATE_PROGRESS:
                // obj is a boxed Integer and the cast unboxes it; only even percentages are
                // posted, so the values 0, 2, 4 ... 100 arrive here.
                int percent = (int) message.obj;
                progressValue.setText(String.format(Locale.CHINA, "加载中...(%d%%)", percent));
                break;
            case MSG_SHOW_PDF:
                showPdfView();
                break;
            case MSG_SHOW_DIALOG:
                showFileTooLargeDialog((int) message.obj);
                break;
        }
    }


    /**
     * Stores the arguments in a Bundle so they survive the fragment being recreated; onCreate
     * reads them back.
     */
    public static PDFViewerFragment newInstance(String url, long statusId, String source) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putLong(ARG_STATUS_ID, statusId);
        args.putString(ARG_SOURCE, source);
        PDFViewerFragment fragment = new PDFViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fileUrl = getArguments().getString(ARG_URL);
            statusId = getArguments().getLong(ARG_STATUS_ID);
            source = getArguments().getString(ARG_SOURCE);
        }

        setPageInfo(1702, String.valueOf(statusId), "公告");
        // The same URL always maps to the same file name, so onViewCreated can reuse an earlier
        // download instead of fetching again. A query's hash goes before the name, so URLs that
        // differ only in their query get different files.
        String query = Uri.parse(fileUrl).getQuery();
        // Example: .../docs/report.pdf?v=3 gives the hex hash of "v=3", then a dash, then
        // report.pdf; without a query the name is just report.pdf.
        fileName = (query == null ? "" : Integer.toHexString(query.hashCode()) + "-") + lastNameComponent(Uri.parse(fileUrl).getLastPathSegment());

        msgWeakDispatcher = new WeakMessageHandler<>(this);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blk_level8));
        paint.setStyle(Paint.Style.STROKE);
        // A 10dp stroke, converted to pixels for the screen density.
        paint.setStrokeWidth(ChartUtils.dpToPx(getContext(), 10.0f));

        baseDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "acmeapp_pdf_temp");
        // Clearing runs before the exists check so that, if the folder was just deleted for
        // holding too many files, it is created again below.
        clearTempFiles(baseDirectory);
        if (!baseDirectory.exists()) {
            // Without the folder no download can be written, so the hosting activity is closed.
            if (!baseDirectory.mkdir()) {
                ToastUtil.show(getString(R.string.pdf_make_directory_failed));
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        // Analytics event logged once per onCreate with the status id.
        TrackEvent event = new TrackEvent(1702, 0);
        event.put("status_id", String.valueOf(statusId));
        EventTracker.track(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A file left by an earlier download of the same URL is shown without any network access;
        // otherwise the first download checks the file size against the mobile-data limit.
        File file = new File(baseDirectory, fileName);
        if (file.exists()) {
            showPdfView();
        } else {
            downloadPdf(fileUrl, true);
        }
    }

    private void downloadPdf(String fileUrl, boolean isCheckSize) {
        // Also called from dialog and viewer callbacks that may fire after detach, when
        // loadingView would no longer be usable.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Network and file IO run on the IO scheduler, and results come back only through
        // msgWeakDispatcher.
        ThreadUtils.ioWorker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    String downloadUrl = fileUrl;
                    URL url = new URL(downloadUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    // getContentLength returns -1 when the server sends no length; the size check
                    // then never triggers and progress stays unknown.
                    int filesize = urlConnection.getContentLength();
                    // On the first attempt, a large file on a non-Wi-Fi connection stops here and
                    // the user is asked. Example: 3,145,728 bytes is over 1,048,576, so the dialog
                    // opens; choosing continue calls downloadPdf with isCheckSize false, which
                    // skips this check.
                    if (filesize > MAX_DOWNLOAD_PDF_SIZE && !DeviceUtil.isWifi() && isCheckSize) {
                        urlConnection.disconnect();
                        Message message = new Message();
                        message.what = MSG_SHOW_DIALOG;
                        message.obj = filesize;
                        msgWeakDispatcher.sendMessage(message);
                        return;
                    }

                    // The probe connection is used only for the length; the body is read through a
                    // second request made by url.openStream.
                    urlConnection.disconnect();
                    inputStream = new BufferedInputStream(url.openStream());
                    // Opening the FileOutputStream creates or truncates the cached file, which is
                    // why the catch block treats a non-null outputStream as a partial file.
                    outputStream = new FileOutputStream(new File(baseDirectory, fileName));
                    byte data[] = new byte[1024];
                    long size = 0;
                    int count = 0;
                    while ((count = inputStream.read(data)) != -1) {
                        size += count;
                        // Example: with filesize 2,000,000 and 1,000,000 bytes read, percent is
                        // 50. With an unknown length the value is -1, which is odd under Java's
                        // remainder, so no progress is posted.
                        int percent = filesize > 0 ? (int) (size * 100 / filesize) : -1;
                        // Only even percentages are posted; the same percent can last across many
                        // 1KB reads, and each of those reads posts it again.
                        if (percent % 2 == 0) {
                            Message message = new Message();
                            message.what = MSG_UPDATE_PROGRESS;
                            message.obj = percent;
                            msgWeakDispatcher.sendMessage(message);
                        }
                        outputStream.write(data, 0, count);
                    }
                    // The streams are closed before MSG_SHOW_PDF so the viewer reads a complete
                    // file; the later closeQuietly calls then have no effect, since Closeable
                    // allows repeated close.
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    msgWeakDispatcher.sendEmptyMessage(MSG_SHOW_PDF);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is deleted; a whole one from an earlier download stays.
                    // Without a file the viewer shows that the download failed.
                    if (outputStream != null) {
                        new File(baseDirectory, fileName).delete();
                    }
                    if (!new File(baseDirectory, fileName).exists()) {
                        msgWeakDispatcher.sendEmptyMessage(MSG_SHOW_PDF);
                    }
                } finally {
                    // Runs on every exit path, including the early return for the size dialog,
                    // where both streams are still null.
                    closeQuietly(outputStream);
                    closeQuietly(inputStream);
                }
            }
        });
    }

    /**
     * Called from handleMsg with the reported length, which the text shows in megabytes; for
     * example, 3,145,728 shows as 3.0.
     */
    private void showFileTooLargeDialog(int filesize) {
        if (getActivity() == null)
            return;
        loadingView.setVisibility(View.GONE);
        new MaterialDialog.Builder(getActivity())
                .title("您正在使用非Wi-Fi网络")
                .content(String.format(Locale.CHINA, "您正在使用移动网络查看较大PDF文件，继续访问将消耗%.1fM流量且需等待下载加载完毕。", filesize / 1024f / 1024f))
                .positiveText("继续访问")
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel closes the hosting activity without downloading.
                        getActivity().finish();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The timer restarts here so the duration later reported by trackEvent
                        // covers the download that follows.
                        startTimestamp = System.currentTimeMillis();
                        downloadPdf(fileUrl, false);
                    }
                })
                .show();
    }

    /**
     * 展示pdf
     */
    private void showPdfView() {
        // The file is shown only once; onError clears the flag so that a reload after a fresh
        // download can get through.
        if (hadShowedPdfView) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        final File file = new File(baseDirectory, fileName);
        // Reached after a failed download; the flag stays false, so a later call can still show a
        // file.
        if (!file.exists()) {
            ToastUtil.show(getString(R.string.pdf_download_failed));
            return;
        }
        try {
            pdfView.fromFile(file).defaultPage(0).swipeHorizontal(false).enableDoubletap(true).enableSwipe(true)
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            // A file the viewer cannot load is fetched again with the size check,
                            // and the flag is cleared so that the resulting MSG_SHOW_PDF is not
                            // ignored.
                            hadShowedPdfView = false;
                            downloadPdf(fileUrl, true);
                            trackEvent("fail");
                        }
                    })
                    .onLoad(new com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int currentPage) {
                            if (DeviceUtil.isTablet()) {
                                pdfView.zoomTo(1.1f);
                            }

                            // When the value passed here is -1, the file is handed to another app
                            // once; hasDownload stops later loads from launching it again, and a
                            // missing app is ignored.
                            if (currentPage == -1 && !hasDownload) {
                                hasDownload = true;
                                try {
                                    Intent pdfLauncher = new Intent(Intent.ACTION_VIEW);
                                    pdfLauncher.setDataAndType(Uri.fromFile(file), "application/pdf");
                                    startActivity(pdfLauncher);
                                } catch (Throwable t) {
                                }
                            }
                            trackEvent("success");
                        }
                    })
                    .onDraw(new com.github.barteksc.pdfviewer.listener.OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float x, float y, int pageNumber) {
                            // Single-page documents get no separator lines.
                            if (pdfView.getPageCount() <= 1)
                                return;
                            // Example: with x 1000, y 1400 and page 2, horizontal lines run from
                            // -2000 to -1000 at heights 2800 and 4200; page 0 gets only its bottom
                            // line, at 1400.
                            float left = -x * pageNumber;
                            float startY = y * pageNumber;
                            float right = left + x;
                            float endY = y * (pageNumber + 1);
                            if (pageNumber > 0) {
                                canvas.drawLine(left, startY, right, startY, paint);
                            }
                            canvas.drawLine(left, endY, right, endY, paint);
                        }
                    })
                    .load();
        } catch (Exception e) {
            // Exceptions thrown while setting up the viewer close the screen; errors during
            // loading go to onError instead.
            ToastUtil.show("pdf文件打开失败");
            trackEvent("fail");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        // This is set even when setup threw, so a later MSG_SHOW_PDF does not retry.
        hadShowedPdfView = true;
    }

    /**
     * Reports the result with the time since startTimestamp, then restarts the timer so the next
     * report does not count the same span twice.
     */
    private void trackEvent(String result) {
        TrackEvent event = new TrackEvent(1702, 1);
        event.put("status_id", String.valueOf(statusId));
        event.put("duration", String.valueOf(System.currentTimeMillis() - startTimestamp));
        event.put("result", result);
        EventTracker.track(event);
        startTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the span that onPause reports as the duration.
        startTimestamp = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Visit event with the time since onResume or since the last trackEvent, plus the source
        // passed to newInstance.
        TrackEvent event = new TrackEvent(1702, 2);
        event.put("status_id", String.valueOf(statusId));
        event.put("duration", String.valueOf(System.currentTimeMillis() - startTimestamp));
        event.put("source", source);
        EventTracker.track(event);
    }

    /**
     * Keeps only the part after the last separator. Uri decodes an escaped slash in the last
     * segment, so a%2Fb.pdf gives a/b.pdf, and this reduces it to b.pdf so the name has no
     * directory part.
     */
    private static String lastNameComponent(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    /**
     * Closes the stream and swallows any IOException, so cleanup in finally never replaces the
     * outcome of the try block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Deletes the whole folder, including any cached PDF, when it holds more than
     * MAX_TEMP_FILES_SIZE entries; onCreate then creates it again.
     */
    private void clearTempFiles(File baseDir) {
        if (baseDir == null || !baseDir.exists() || !baseDir.isDirectory())
            return;
        File[] files = baseDir.listFiles();
        //文件夹内文件数超过阈值则清空
        if (files != null && baseDir.listFiles().length > MAX_TEMP_FILES_SIZE) {
            try {
                AssetUtil.deleteDirectory(baseDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Menu action that needs the cached file to be in the temp folder already; the catch reports
     * that no app can view it.
     */
    public void openPdfByOtherApp() {
        try {
            File file = new File(baseDirectory, fileName);
            if (!file.exists()) {
                ToastUtil.show("文件下载出错, 请重试!");
                return;
            }
            Intent pdfLauncher = new Intent(Intent.ACTION_VIEW);
            pdfLauncher.setDataAndType(Uri.fromFile(file), "application/pdf");
            startActivity(pdfLauncher);
        } catch (Throwable t) {
            ToastUtil.show(R.string.pdf_open_no_support_app);
        }
    }

    /**
     * Copies the cached file into the public Downloads directory under a prefixed name, so the
     * copy outlives temp-folder clearing; a missing cached file or a failed copy shows the failure
     * toast.
     */
    public void savePdfFile() {
        File temp = new File(baseDirectory, fileName);
        if (!temp.exists()) {
            ToastUtil.show(R.string.operation_failed);
            return;
        }
        // This local shadows the field, hence this.fileName for the cached name.
        String fileName = "acmeapp-" + this.fileName;
        File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadDirectory, fileName);
        if (AssetUtil.copyFile(temp.getPath(), file.getPath())) {
            ToastUtil.show(getString(R.string.pdf_save_success, downloadDirectory.getAbsolutePath()));
        } else {
            ToastUtil.show(R.string.operation_failed);
        }
    }

    public void copyUrl() {
        // Html.fromHtml turns HTML entities such as &amp; into plain characters before copying.
        ClipboardUtil.copyToClipboard(getContext(), Html.fromHtml(fileUrl));
        ToastUtil.show("已复制到剪切板");
    }

    /**
     * Builds the save and open bottom sheet from a menu resource, with a style that follows the
     * night-mode setting.
     */
    public void showMoreMenu() {
        if (getContext() == null)
            return;

        BottomSheetMenu menu = new BottomSheetMenu(getContext());
        MenuInflater inflater = new MenuInflater(getContext());
        inflater.inflate(R.menu.pdf_viewer_more_menu, menu);

        BottomSheetListener listener = new BottomSheetListener() {
            @Override
            public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem item) {
                // Only the two menu ids are handled; any other item does nothing.
                switch (item.getItemId()) {
                    case R.id.menu_save:
                        savePdfFile();
                        break;
                    case R.id.menu_open:
                        openPdfByOtherApp();
                        break;
                }
            }

            @Override
            public void onSheetDismissed(@NonNull BottomSheet bottomSheet, int i) {

            }

            @Override
            public void onSheetShown(@NonNull BottomSheet bottomSheet) {

            }
        };

        int sheetStyle = ThemeManager.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle;
        new BottomSheet.Builder(getContext(), sheetStyle).setMenu(menu).setListener(listener).show();
    }
}
