package com.norratia.android.ui.legal;

/**
 * A tab page told when a detail screen pushed over it has been closed.
 */
public interface DetailListener {
    /**
     * Called on the tab page underneath once the detail screen over it has closed.
     */
    void onDetailClosed();
}
