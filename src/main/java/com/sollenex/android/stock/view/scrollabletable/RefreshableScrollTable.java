package com.sollenex.android.stock.view.scrollabletable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;

/**
 * A ScrollableTable inside a pull-to-refresh layout, with a footer below the rows, an empty view in
 * the rows' place under the column titles and a loading spinner laid over it.
 */
public class RefreshableScrollTable extends FrameLayout {

    private final SmartRefreshLayout smartRefreshLayout;
    private final ScrollableTable table;
    private final FrameLayout footerContainer;
    private final ProgressBar loadingView;
    private int emptyViewResId = R.layout.empty_view;
    private View emptyView;

    public RefreshableScrollTable(Context context) {
        this(context, (AttributeSet) null);
    }

    public RefreshableScrollTable(Context context, ScrollableTableAdapter adapter) {
        this(context, (AttributeSet) null);
        setTableAdapter(adapter);
    }

    public RefreshableScrollTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated, so that the refresh layout takes the rows as its content.
        LayoutInflater.from(context).inflate(R.layout.view_refreshable_scroll_table, this, true);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.scroll_table_refresh_layout);
        table = (ScrollableTable) findViewById(R.id.scroll_table_rows);
        footerContainer = (FrameLayout) findViewById(R.id.scroll_table_footer);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        addView(loadingView, lp);
    }

    public SmartRefreshLayout getSmartRefreshLayout() {
        return smartRefreshLayout;
    }

    public void setTableAdapter(ScrollableTableAdapter adapter) {
        table.setTableAdapter(adapter);
    }

    public void setRowClickListener(ScrollableTable.OnRowClickListener listener) {
        table.setRowClickListener(listener);
    }

    public void setHeaderClickListener(ScrollableTable.OnHeaderClickListener listener) {
        table.setHeaderClickListener(listener);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        table.addItemDecoration(decoration);
    }

    public void scrollToPosition(int position) {
        table.scrollToPosition(position);
    }

    public void notifyDataChanged() {
        table.notifyDataChanged();
    }

    public void notifyDataSetChanged() {
        table.notifyDataChanged();
    }

    public void notifyHeaderChanged() {
        table.notifyHeaderChanged();
    }

    public void refreshHeader() {
        table.notifyHeaderChanged();
    }

    public void updateHeader() {
        table.notifyHeaderChanged();
    }

    public void clearSelection() {
        table.clearSelection();
    }

    /**
     * The layout shown instead of the rows when showEmptyView(true) is called next.
     */
    public void setEmptyViewResId(int layoutResId) {
        if (emptyView != null) {
            table.removeView(emptyView);
            emptyView = null;
        }
        emptyViewResId = layoutResId;
    }

    public void showEmptyView(boolean show) {
        if (show && emptyView == null) {
            // in the rows' place, under the column titles
            emptyView = LayoutInflater.from(getContext()).inflate(emptyViewResId, table, false);
            table.addView(emptyView, 1);
        }
        if (emptyView != null) {
            emptyView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setEmptyState(boolean empty) {
        showEmptyView(empty);
    }

    public void setEmptyViewVisible(boolean visible) {
        showEmptyView(visible);
    }

    /**
     * Puts the given layout below the rows; 0 removes the footer.
     */
    public void setFooter(int layoutResId) {
        footerContainer.removeAllViews();
        if (layoutResId != 0) {
            LayoutInflater.from(getContext()).inflate(layoutResId, footerContainer, true);
        }
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Ends the loading state and shows the rows the adapter holds now (some screens fill its list
     * and call only this).
     */
    public void finishLoading() {
        loadingView.setVisibility(GONE);
        table.notifyDataChanged();
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }
}
