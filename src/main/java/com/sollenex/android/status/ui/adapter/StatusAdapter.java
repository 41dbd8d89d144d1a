package com.sollenex.android.status.ui.adapter;

import com.sollenex.android.common.BaseActivity;

/**
 * The status list adapter under the name its callers use; all the work is StatusListAdapter's.
 */
public class StatusAdapter extends StatusListAdapter {

    public StatusAdapter(BaseActivity activity) {
        super(activity);
    }

}
