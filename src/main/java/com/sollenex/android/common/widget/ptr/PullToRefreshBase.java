/*
 * Header, refreshable view and footer are stacked vertically, and negative top and bottom padding
 * equal to the header and footer heights holds them just out of sight. A vertical drag is
 * intercepted when the view is at its start (pull down) or its end (pull up) and the mode allows
 * that direction. pullEvent then scrolls this layout by half the finger distance and switches from
 * the pull state to the release state once the header or footer is fully shown. Releasing in the
 * release state starts a refresh and calls the refresh listener, and the caller's
 * onRefreshComplete hides the header or footer again.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A vertical LinearLayout holding a loading header, the refreshable view and a loading footer.
 * Header and footer sit outside the padding; pulling scrolls this layout to reveal them.
 * Mode 1 pulls down from the top, mode 2 pulls up from the bottom, 3 allows both.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * These are bit flags: MODE_BOTH holds both bits, and onInterceptTouchEvent tests each
     * direction with a bitwise and.
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
    public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
    public static final int MODE_BOTH = 0x3;

    static final int STATE_RESET = 0;
    static final int STATE_PULL_TO_REFRESH = 1;
    static final int STATE_RELEASE_TO_REFRESH = 2;
    static final int STATE_REFRESHING = 3;

    /**
     * Finger distance is divided by this, so a 100 px drag scrolls the layout 50 px.
     */
    private static final float FRICTION = 2.0f;

    protected T refreshableListView;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    private int headerHeight;
    private int footerHeight;
    private int mode = MODE_PULL_DOWN_TO_REFRESH;
    /**
     * Direction of the current pull or refresh, either pull down or pull up and never MODE_BOTH;
     * it picks between header and footer.
     */
    private int currentMode;
    private int state = STATE_RESET;
    private boolean pullToRefreshEnabled = true;
    private boolean disableScrollingWhileRefreshing = true;
    private boolean beingDragged;
    /**
     * initialY is where the touch went down and is the base for the pull distance; lastY and lastX
     * are the latest positions accepted.
     */
    private float initialY, lastY, lastX;
    private int touchSlop;

    private OnRefreshListener onRefreshListener;
    private OnRefreshCompleteListener onRefreshCompleteListener;
    private OnPullToRefreshEventListener onPullToRefreshEventListener;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Built before the header and footer exist; the addView override keeps it in this layout
        // because it is refreshableListView itself.
        refreshableListView = createRefreshableView(context, attrs);
        // Built from the same attributes, it would share this view's id and its saved state.
        if (refreshableListView.getId() == getId()) {
            // Also taken when neither view has an id, since both then report NO_ID.
            refreshableListView.setId(android.R.id.list);
        }
        // Height 0 with weight 1 lets the view fill whatever the header and footer leave.
        addView(refreshableListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        // Index 0 puts the header above the refreshable view, and the footer is appended below it.
        addView(headerLayout, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Must run after both layouts are added, as it sets the padding that hides them.
        updateHeaderHeight();
    }

    /**
     * Children declared inside this view in XML go into the refreshable view, as its content. A
     * list takes no children, so a list's empty view stays in this layout.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The three own children are checked by identity, so they stay in this layout even though
        // they arrive through this override.
        if (child != refreshableListView && child != headerLayout && child != footerLayout
                && refreshableListView instanceof ViewGroup && !(refreshableListView instanceof AdapterView)) {
            ((ViewGroup) refreshableListView).addView(child, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private void updateHeaderHeight() {
        // Measured without bounds because this can run before any layout, which gives each
        // layout's natural height.
        headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerLayout.getMeasuredHeight();
        footerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        footerHeight = footerLayout.getMeasuredHeight();
        // Example: a 60 px header and a 60 px footer give top and bottom padding of -60, placing
        // both just outside the visible area, where a scroll to -60 or 60 reveals them.
        setPadding(0, -headerHeight, 0, -footerHeight);
    }

    /**
     * Shows the given ad in the header, above the pull label, so it appears while pulling down;
     * null removes it.
     */
    public void setPullDownAd(View adView) {
        headerLayout.adContainer.removeAllViews();
        if (adView != null) {
            headerLayout.adContainer.addView(adView);
        }
        // Re-measures so the padding and the release threshold follow the header's new height.
        updateHeaderHeight();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * The view shown between header and footer. Here that is the refreshable view itself, which
     * init builds through createRefreshableView.
     */
    protected View createContentView(Context context, AttributeSet attrs) {
        // Each call builds a new view through createRefreshableView, and the result is not stored
        // in refreshableListView.
        return createRefreshableView(context, attrs);
    }

    protected abstract boolean isReadyForPullStart();

    public abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableListView;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // Read on each drag in onInterceptTouchEvent, so a change applies from the next drag.
        this.mode = mode;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshCompleteListener(OnRefreshCompleteListener listener) {
        onRefreshCompleteListener = listener;
    }

    public void setOnPullToRefreshEventListener(OnPullToRefreshEventListener listener) {
        onPullToRefreshEventListener = listener;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * Shows the header as refreshing and calls the refresh listener.
     */
    public void setRefreshing() {
        setRefreshing(true);
    }

    public void setRefreshing(boolean notify) {
        // Ignored while already refreshing, so one refresh does not call the listener twice.
        if (isRefreshing()) {
            return;
        }
        // A refresh started from code always uses the header, whatever the mode.
        currentMode = MODE_PULL_DOWN_TO_REFRESH;
        startRefreshing(notify);
    }

    public void autoRefresh() {
        setRefreshing(true);
    }

    /**
     * Shows (true) or hides (false) the refreshing header; showing it also starts a refresh.
     */
    public void setHeaderRefreshing(boolean refreshing) {
        if (refreshing) {
            setRefreshing(true);
        } else {
            onRefreshComplete();
        }
    }

    public void onRefreshComplete() {
        // This also ends a pull still in progress; once reset it does nothing, so the complete
        // listener is not called twice in a row.
        if (state != STATE_RESET) {
            resetHeader();
            if (onRefreshCompleteListener != null) {
                onRefreshCompleteListener.onRefreshComplete();
            }
        }
    }

    private void startRefreshing(boolean notify) {
        state = STATE_REFRESHING;
        LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
        layout.setState(state);
        // Scrolls so the whole header (-headerHeight) or footer (footerHeight) stays shown during
        // the refresh.
        scrollTo(0, currentMode == MODE_PULL_UP_TO_REFRESH ? footerHeight : -headerHeight);
        // With notify false the header is shown without asking the listener to load anything.
        if (notify && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    protected void resetHeader() {
        state = STATE_RESET;
        beingDragged = false;
        headerLayout.setState(state);
        footerLayout.setState(state);
        // Scroll 0 hides the header and footer again behind the negative padding.
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled) {
            return false;
        }
        // Claims every touch while refreshing with scrolling disabled, so the content cannot be
        // scrolled until the refresh ends.
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // initialY is kept for the whole gesture, and pullEvent measures the pull from it.
            initialY = lastY = event.getY();
            lastX = event.getX();
            beingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !isRefreshing()) {
            float dy = event.getY() - lastY;
            // A drag starts only past the touch slop and when more vertical than horizontal; lastY
            // and lastX move only when that holds, so small movements add up until they pass the
            // slop.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - lastX)) {
                // Example: with slop 16, down at y = 100 and a move to 120 gives dy = 20, so a
                // pull down starts if the mode allows it and the list is at its start.
                if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && dy > 0 && isReadyForPullStart()) {
                    currentMode = MODE_PULL_DOWN_TO_REFRESH;
                    beingDragged = true;
                } else if ((mode & MODE_PULL_UP_TO_REFRESH) != 0 && dy < 0 && isReadyForPullEnd()) {
                    currentMode = MODE_PULL_UP_TO_REFRESH;
                    beingDragged = true;
                }
                lastY = event.getY();
                lastX = event.getX();
            }
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullToRefreshEnabled) {
            return false;
        }
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // A touch that no child took is not claimed here, so pulls arrive only after
                // onInterceptTouchEvent has returned true.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Releasing past the threshold keeps the header or footer shown and starts the
                    // refresh; otherwise it slides back out of sight.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        startRefreshing(true);
                    } else {
                        resetHeader();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent() {
        int scroll;
        // Scroll is clamped to the pull's direction, positive revealing the footer and negative
        // the header, so dragging back past the start stops at zero.
        if (currentMode == MODE_PULL_UP_TO_REFRESH) {
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        } else {
            // Example: down at 100 with the finger now at 230 gives round(min(-130, 0) / 2) = -65.
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        }
        scrollTo(0, scroll);
        if (scroll != 0) {
            // Only in the reset state, so the event fires at the start of a pull and not again
            // until the header is reset.
            if (onPullToRefreshEventListener != null && state == STATE_RESET) {
                onPullToRefreshEventListener.onPullToRefreshEvent();
            }
            // Past the full height of the header or footer means release: with a 60 px header, -65
            // gives release and -50 gives pull.
            int newState = Math.abs(scroll) > (currentMode == MODE_PULL_UP_TO_REFRESH ? footerHeight : headerHeight)
                    ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
            // Layouts are updated only when the state changes, not on every move.
            if (newState != state) {
                state = newState;
                (currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout).setState(state);
            }
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * A listener implements one of the two names; onRefreshComplete hands the end on to
     * onComplete when that is the one implemented.
     */
    public interface OnRefreshCompleteListener {
        default void onRefreshComplete() {
            onComplete();
        }

        default void onComplete() {
        }
    }

    public interface OnPullToRefreshEventListener {
        void onPullToRefreshEvent();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * The header and footer: a spinner while refreshing and a label for each state.
     */
    static class LoadingLayout extends LinearLayout {
        /**
         * The first child of the layout, so an ad set through setPullDownAd shows above the
         * spinner and label.
         */
        final LinearLayout adContainer;
        private final ProgressBar progressBar;
        private final TextView label;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            adContainer = new LinearLayout(context);
            addView(adContainer);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            // 12 dp converted to px by the screen density.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(GONE);
            row.addView(progressBar);
            label = new TextView(context);
            label.setPadding(padding, 0, 0, 0);
            row.addView(label);
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Sets the pull label at once, so updateHeaderHeight measures the layout with its
            // text.
            setState(STATE_RESET);
        }

        void setState(int state) {
            // The spinner shows only while refreshing, and each of the other states shows its own
            // label.
            progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            label.setText(state == STATE_REFRESHING ? R.string.ptr_refreshing_label
                    : state == STATE_RELEASE_TO_REFRESH ? R.string.ptr_release_label : R.string.ptr_pull_label);
        }
    }
}
