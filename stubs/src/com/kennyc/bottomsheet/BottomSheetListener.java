// Stand-in for the BottomSheet library's BottomSheetListener (com.kennyc:bottomsheet, not served).
package com.kennyc.bottomsheet;

import android.view.MenuItem;

/** Stand-in for the BottomSheet library's BottomSheetListener (com.kennyc:bottomsheet, not served). */
public interface BottomSheetListener {

    void onSheetShown(BottomSheet bottomSheet);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item);

    /** dismissEvent is one of BottomSheet's DISMISS_EVENT_ values. */
    void onSheetDismissed(BottomSheet bottomSheet, int dismissEvent);
}
