/*
 * Supplies shared behaviour for the app's fragments: analytics events tagged with a millisecond
 * session id, one loading dialog at a time, Rx subscription cleanup, and activity launches with
 * slide animations. onCreate sets the session id and reads the source page info from the host
 * activity's intent. When page info has been set through setPageInfo, onResume and onPause each
 * send an event built from it, and the pause event also carries a duration measured from the
 * session id. startActivityForResult passes this fragment's page info to targets in the same
 * package, so the next screen can report where it was opened from. Subscriptions registered
 * through addSubscription are all unsubscribed together in onDestroy.
 */
package com.sollenex.android.common;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.SNBPageInfo;
import com.sollenex.android.common.widget.LoadingDialog;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

public abstract class BaseFragment extends Fragment implements HostLiveness {
    /**
     * Intent extra key under which a page's SNBPageInfo travels to the screen it opens; onCreate
     * reads it back from the host activity's intent.
     */
    public final static String EXTRA_SOURCE_PAGE_INFO = "extra_source_page_info";
    private static final String TAG = "BaseFragment";
    protected Dialog mProgressDialog;
    /**
     * Holds every subscription passed to addSubscription so that onDestroy can cancel them all in
     * one call.
     */
    private final SubscriptionList subscriptionList = new SubscriptionList();
    private SNBPageInfo pageInfo;
    private SNBPageInfo sourcePageInfo;
    /**
     * Millisecond timestamp that serves both as the session identifier on events and as the start
     * point for the duration sent from onPause.
     */
    private long sessionId;
    // 记录页面多久
    private long mPageStartTime = 0;
    /**
     * Set only by enableLogTimeOnActivity; while it is false, onPause sends no time-on-page event.
     */
    private boolean mEnableLogTimeOnPage = false;
    private TrackEvent mLogTimeOnPageEvent = null;

    public void setPageInfo(int pageType, String pageTitle, String pageId) {
        pageInfo = new SNBPageInfo(pageType, pageTitle, pageId);
    }

    public void setPageInfo(SNBPageInfo info) {
        pageInfo = info;
    }

    /**
     * Every event built here carries the current session id as a string, so events from one visit
     * share the same value.
     */
    public TrackEvent getSNBEvent(int action, int reaction) {
        TrackEvent event = new TrackEvent(action, reaction);
        event.addProperty("session_id", String.valueOf(sessionId));
        return event;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial session id; onResume may replace it.
        sessionId = System.currentTimeMillis();

        // Only startActivityForResult in this class puts this extra; when it is absent,
        // sourcePageInfo stays null and trackPageEvent leaves out source_page_info.
        if (getActivity() != null && getActivity().getIntent() != null) {
            sourcePageInfo = getActivity().getIntent().getParcelableExtra(EXTRA_SOURCE_PAGE_INFO);
        }

        Logger2.info(String.format("%1$s @%2$s", getClass().getSimpleName(), Integer.toHexString(hashCode())),
                String.format("onCreate() {tag: %s}", getTag()));
    }

    @Override
    public void onResume() {
        super.onResume();

        long timeStamp = System.currentTimeMillis();

        // Keeps the onCreate session id when the first resume follows within one second, and
        // otherwise starts a new session. Example: created at 10000 and resumed at 10400, the id
        // stays 10000; a later resume at 25000 sets it to 25000, so the next pause duration is
        // counted from 25000.
        if (timeStamp - sessionId > 1000) {
            sessionId = timeStamp;
        }

        // Reaction 50 is sent here and reaction 51 from onPause; only 51 gets a duration property.
        trackPageEvent(50);

        UmengAnalyticsHelper.onFragmentResume(this);

        Logger2.info(String.format("%1$s @%2$s", getClass().getSimpleName(), Integer.toHexString(hashCode())),
                "onResume()");
        // 保证每个Fragment获取到ImageLoader的配置对象
        ImageLoader sImageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so init runs once, with whichever fragment
        // resumes first supplying the activity context.
        if (!sImageLoader.isInited()) {
            sImageLoader.init(ImageCacheUtil.createImageLoaderConfig(getActivity()));
        }

        // Start time for the optional time-on-page event sent in onPause; it is kept apart from
        // sessionId and is reset on every resume.
        mPageStartTime = System.currentTimeMillis();
    }

    /**
     * Sends nothing until page info is set. Otherwise it builds an event with action 1000 through
     * getSNBEvent and attaches page info, and source page info when present, as Gson JSON.
     * Example: with session 25000 and a pause at 31000, reaction 51 adds duration "6000".
     */
    private void trackPageEvent(int reaction) {
        if (pageInfo != null) {
            TrackEvent event = getSNBEvent(1000, reaction);
            event.addProperty("page_info", GsonUtil.getGson()
                    .toJson(pageInfo));

            if (sourcePageInfo != null) {
                event.addProperty("source_page_info", GsonUtil.getGson()
                        .toJson(sourcePageInfo));
            }

            // The sessionId > 0 check keeps a duration from being computed against an unset id.
            if (reaction == 51 && sessionId > 0) {
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - sessionId));
            }

            EventTracker.track(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Before any view is built, a MainActivity host gets to run a task it had queued;
        // subclasses reach this step only if they call super.onCreateView.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.hasPendingTask()) {
                activity.runPendingTask();
            }

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected Application getApplication() {
        if (getActivity() != null) {
            return getActivity().getApplication();
        }

        return null;
    }

    /**
     * 便捷的从fragment布局中获取到指定的view
     */
    protected <T extends View> T findViewById(int resId) {
        // Null before onCreateView has produced a view and after the view is destroyed, so callers
        // must check the result.
        View view = getView();
        if (view != null) {
            return view.findViewById(resId);
        }

        return null;
    }

    /**
     * @return returns the support action bar(support v7.app ActionBar); null if it's not present
     */
    protected ActionBar getSupportActionBar() {
        // The cast throws ClassCastException when the host is not an AppCompatActivity; the catch
        // turns that into a null result.
        try {
            if (getActivity() != null) {
                return ((AppCompatActivity) getActivity()).getSupportActionBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void setTitle(CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    protected void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void startActivity(Intent intent) {
        // Default launch uses push animations; unlike startActivityForResult, this path does not
        // attach source page info.
        startActivity(intent, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivity(Intent intent, int enterAnim, int exitAnim) {
        super.startActivity(intent);
        // Calling overridePendingTransition right after the launch makes the given animations
        // apply to this transition.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only intents with an explicit component in this app's package, and with no source info
        // yet, get this page's info; a value set by the caller is left untouched.
        if (intent.getComponent() != null
                && intent.getComponent().getPackageName()
                .equals(getActivity().getPackageName())
                && intent.getParcelableExtra(EXTRA_SOURCE_PAGE_INFO) == null) {
            intent.putExtra(EXTRA_SOURCE_PAGE_INFO, pageInfo);
        }

        startActivityForResult(intent, requestCode, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivityForResult(Intent intent, int requestCode, int enterAnim, int exitAnim) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Null when detached from an activity; otherwise it makes sure the ApiSession singleton exists
     * before asking it for its HTTP client.
     */
    public ApiService getSnowBallClient() {
        if (getApplication() != null) {
            ApiSession.getOrCreateInstance();
            return ApiSession.getHttpClient();
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();

        trackPageEvent(51);

        UmengAnalyticsHelper.onFragmentPause(this);

        // The event made by enableLogTimeOnActivity is reused: each pause overwrites its duration
        // with the time since the last onResume and tracks it again.
        if (mEnableLogTimeOnPage && this.mLogTimeOnPageEvent != null) {
            mLogTimeOnPageEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - mPageStartTime));
            EventTracker.track(this.mLogTimeOnPageEvent);
        }
    }

    public void addSubscription(Subscription subscription) {
        subscriptionList.add(subscription);
    }

    /**
     * Null while there is no view; otherwise it shows the dialog with the default requesting
     * message.
     */
    public Dialog showProgressDialog() {
        if (getView() == null) {
            return null;
        }
        return showProgressDialog(getString(R.string.requesting));
    }

    protected Dialog showProgressDialog(String msg) {
        if (getView() == null) {
            return null;
        }
        // Keeps a single loading dialog: any earlier one is dismissed before the new one replaces
        // the field.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new LoadingDialog(getContext(), msg);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void dismissProgressDialog() {
        // The field is cleared only when the dialog was showing and dismiss succeeded; if dismiss
        // throws IllegalArgumentException, the reference is kept.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            } catch (IllegalArgumentException ex) {
                // ignore exception when trying to dismiss progress dialog in
                // fragment
            }
        }
    }

    public boolean isShowingProgress() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing before super.onDestroy stops pending Rx callbacks from reaching a fragment
        // that is being torn down.
        subscriptionList.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean isAlive() {
        // Liveness follows the view, so it is true only while getView returns a view.
        return getView() != null;
    }

    /**
     * Turns on a second event on each pause, with action 1000, reaction 23, the given id as pageId
     * and the time since the last onResume.
     */
    public void enableLogTimeOnActivity(int id) {
        mEnableLogTimeOnPage = true;
        mLogTimeOnPageEvent = new TrackEvent(1000, 23);
        mLogTimeOnPageEvent.addProperty("pageId", String.valueOf(id));
    }

    /**
     * Returns true by default; subclasses override it to change the answer.
     */
    protected Boolean shouldSupportSwipeBack() {
        return true;
    }

    /**
     * Returns false by default; an overriding subclass uses the return value to say whether it
     * handled the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Empty hook for subclasses that need to react to a login.
     */
    public void onUserLogin() {
    }

    /**
     * Single-method callback for asking a screen to reload its data; nothing in this class calls
     * it.
     */
    public interface RefreshListener {
        void refreshData();
    }
}
