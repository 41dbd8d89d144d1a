package com.sollenex.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost: in place of Robolectric's ShadowTabHost and ShadowTabSpec (which keep the
 * indicators in the tab host, not its TabWidget), TabHost runs its own code, so the tabs show in
 * the TabWidget and a tap on one switches to it.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** In place of ShadowTabHost's ShadowTabSpec: a tab spec keeps its own indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
