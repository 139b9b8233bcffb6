package com.norratia.android.ui.legal;

import com.norratia.android.ui.views.NorratiaTab;

/**
 * Told when a tab of the tab bar is tapped.
 */
public interface TabSelectedListener {
    /**
     * The tab passed is the one tapped, with its type and index.
     */
    void onTabSelected(NorratiaTab tab);
}
