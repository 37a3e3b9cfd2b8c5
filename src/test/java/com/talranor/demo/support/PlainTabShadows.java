package com.talranor.demo.support;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The real TabHost and TabSpec, in place of Robolectric's stand-ins (ShadowTabHost), which
 * keep their own tab list and put the tab labels beside the TabWidget, where RedeemHome
 * looks for them.
 */
public final class PlainTabShadows {

    private PlainTabShadows() {
    }

    /** Leaves TabHost real. */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    /** Leaves TabHost.TabSpec real. */
    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }
}
