package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A portfolio list whose content is supplied by the screen: the view given to addView takes the
 * place of the plain list, under an optional title. showContent and showError switch between that
 * content and the error message.
 */
public class NewPortfolioListView extends SNBPullToRefreshListView {

    private TextView titleView;
    private View contentView;

    public NewPortfolioListView(Context context) {
        super(context);
    }

    public NewPortfolioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        contentView = child;
        getRefreshableView().setVisibility(GONE);
        addView(child, indexOfChild(getRefreshableView()) + 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public void setTitle(CharSequence title) {
        if (titleView == null) {
            titleView = new TextView(getContext());
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            titleView.setPadding(padding, padding / 2, padding, padding / 2);
            addView(titleView, indexOfChild(getRefreshableView()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        titleView.setText(title);
    }

    @Override
    public void showContent() {
        super.showContent();
        if (contentView != null) {
            getRefreshableView().setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
        }
    }

    public void showContent(View content) {
        showContent();
        content.setVisibility(VISIBLE);
    }

    public void showError(Throwable error, View content) {
        showError(error);
        content.setVisibility(GONE);
    }
}
