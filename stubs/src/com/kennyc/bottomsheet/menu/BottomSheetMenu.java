// Stand-in for the BottomSheet library's BottomSheetMenu (com.kennyc, not served).
package com.kennyc.bottomsheet.menu;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;

/** Stand-in for the BottomSheet library's BottomSheetMenu (com.kennyc, not served): a menu a MenuInflater fills. */
public class BottomSheetMenu extends MenuBuilder {

    public BottomSheetMenu(Context context) {
        super(context);
    }
}
