package com.rallalin.clstoeng;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ShadowTabHost keeps the tabs in a list of its own and never fills the
 * TabWidget, so TabHistoryFragment's getChildTabViewAt(..) finds no tab. These shadows implement
 * nothing: the real TabHost and TabSpec run (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
