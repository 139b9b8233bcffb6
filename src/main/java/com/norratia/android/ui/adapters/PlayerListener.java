package com.norratia.android.ui.adapters;

/**
 * A screen that hosts a player and hides its video surface while the player is not ready.
 */
public interface PlayerListener {
    /**
     * Called while the player is not ready; showSurface reverses it once the player is ready.
     */
    void hideSurface();

    void showSurface();
}
