// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served on Maven Central).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served on Maven Central), with the
 * library's names for what the code calls. It holds one content view, and optionally a header
 * ({@link RefreshHeader}) and a footer ({@link RefreshFooter}) from its children. Pulling the content down past the
 * header's height refreshes, pulling it up at its end loads more: the layout calls the listener, keeps
 * the header or footer open until finishRefresh / finishLoadMore, then closes it. An app bar in the
 * content expands before a pull down refreshes, which it does only once the bar is fully expanded.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean noMoreData;
    private float dragRate = 0.5f;
    private RefreshState state = RefreshState.None;
    /** The content's offset: above 0 the header shows, below 0 the footer. */
    private int spinner;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    /** The id of the view inside the content that moves up with the footer instead of the whole content; 0 for none. */
    protected int mFooterTranslationViewId;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && footer == null) {
                footer = (RefreshFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        View footerTranslation = content == null || mFooterTranslationViewId == 0 ? null
                : content.findViewById(mFooterTranslationViewId);
        if (footerTranslation != null) {
            footerTranslation.setTranslationY(Math.min(spinner, 0));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = child == content ? (footerTranslation != null ? Math.max(spinner, 0) : spinner)
                    : child == header ? spinner - child.getMeasuredHeight()
                    : child == footer ? height + spinner : 0;
            child.layout(0, top, child == content ? width : child.getMeasuredWidth(),
                    top + (child == content ? height : child.getMeasuredHeight()));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && !state.isOpening) {
            float dy = ev.getY() - downY;
            dragging = dy > touchSlop && enableRefresh && !canScroll(-1)
                    || dy < -touchSlop && enableLoadMore && !noMoreData && !canScroll(1);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!state.isOpening) {
                    int s = (int) ((ev.getY() - downY) * dragRate);
                    if (s > 0 && enableRefresh) {
                        moveSpinner(s, s >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    } else if (s < 0 && enableLoadMore && !noMoreData) {
                        moveSpinner(s, -s >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad) {
                    startLoadMore();
                } else if (!state.isOpening) {
                    moveSpinner(0, RefreshState.None);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canScroll(int direction) {
        // a CoordinatorLayout never scrolls itself: its collapsed app bar expands before a pull refreshes
        for (int i = 0; direction < 0 && content instanceof ViewGroup && i < ((ViewGroup) content).getChildCount(); i++) {
            if (((ViewGroup) content).getChildAt(i) instanceof AppBarLayout && ((ViewGroup) content).getChildAt(i).getTop() < 0) {
                return true;
            }
        }
        return content != null && content.canScrollVertically(direction);
    }

    private int headerHeight() {
        return header != null && ((View) header).getMeasuredHeight() > 0
                ? ((View) header).getMeasuredHeight() : DensityUtil.dp2px(60);
    }

    private int footerHeight() {
        return footer != null && ((View) footer).getMeasuredHeight() > 0
                ? ((View) footer).getMeasuredHeight() : DensityUtil.dp2px(60);
    }

    private void moveSpinner(int s, RefreshState newState) {
        spinner = s;
        setState(newState);
        requestLayout();
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    private void startRefresh() {
        moveSpinner(headerHeight(), RefreshState.Refreshing);
        if (header != null) {
            header.onStartAnimator(this, headerHeight(), headerHeight());
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        moveSpinner(-footerHeight(), RefreshState.Loading);
        if (footer != null) {
            footer.onStartAnimator(this, footerHeight(), footerHeight());
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /** Closes the header (refresh) or footer after the delay, once the one that is open has shown its result. */
    private void finish(final boolean refresh, int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                RefreshState open = refresh ? RefreshState.Refreshing : RefreshState.Loading;
                if (state != open) {
                    return;
                }
                int stay = refresh ? (header != null ? header.onFinish(SmartRefreshLayout.this, true) : 0)
                        : (footer != null ? footer.onFinish(SmartRefreshLayout.this, true) : 0);
                setState(refresh ? RefreshState.RefreshFinish : RefreshState.LoadFinish);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveSpinner(0, RefreshState.None);
                    }
                }, stay);
            }
        }, delay);
    }

    public RefreshState getState() {
        return state;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    public SmartRefreshLayout finishRefresh(int delay) {
        finish(true, delay);
        return this;
    }

    public SmartRefreshLayout finishLoadMore(int delay) {
        finish(false, delay);
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** The footer shows that nothing is left and pulling up stops loading. */
    public SmartRefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) {
            footer.setNoMoreData(noMore);
        }
        return this;
    }

    /** Opens the header and calls the refresh listener, as a pull would. */
    public boolean autoRefresh() {
        return autoRefresh(0, 0, dragRate);
    }

    public boolean autoRefresh(int delayed, int duration, float rate) {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        }, delayed);
        return true;
    }

    /** How far the content moves per pixel pulled. */
    public SmartRefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    /**
     * Trigger-rate and switch settings of the library's (bounce, auto load-more, ...) that this stand-in does not
     * vary. Which setting each of these stands for does not show in its use, so they keep the shrunk names.
     */
    public SmartRefreshLayout d(float rate) {
        return this;
    }

    public SmartRefreshLayout c(boolean enabled) {
        return this;
    }

    public SmartRefreshLayout e(boolean enabled) {
        return this;
    }

    public SmartRefreshLayout f(boolean enabled) {
        return this;
    }

    public SmartRefreshLayout g(boolean enabled) {
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Turns load-more on, as the library does. */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }
}
