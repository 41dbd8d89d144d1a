/*
 * A sub-page that hides by setting its root view to GONE; it does nothing while that view is null.
 */
package com.sollenex.android.stock.fragment.subpage;

import android.view.View;

public class HideableSubPage extends SubPageBase {

    private View rootView;

    public void hide() {
        if (rootView != null) rootView.setVisibility(View.GONE);
    }
}
