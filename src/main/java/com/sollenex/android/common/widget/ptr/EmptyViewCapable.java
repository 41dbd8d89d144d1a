package com.sollenex.android.common.widget.ptr;

import android.view.View;

/**
 * A refreshable view that sets its empty view itself, so setEmptyView can be overridden
 * without losing the plain call.
 */
public interface EmptyViewCapable {

    void setEmptyView(View emptyView);

    void applyEmptyView(View emptyView);
}
