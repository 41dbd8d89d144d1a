package com.sollenex.android.stock.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sollenex.android.R;

/**
 * The list footer while more rows load: a spinner, a retry text after a failure, and an end text
 * once nothing is left.
 */
public class LoadMoreFooterView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_footer;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
