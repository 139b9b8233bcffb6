package com.norratia.android.ui.views;

import android.view.View;

/**
 * One tab of the tab bar: its type, label, position, whether it needs the network, and its view.
 */
public class NorratiaTab {
    public enum TabType {
        SHARE, WATCH, PROFILE
    }

    private TabType type;
    private String text;
    /**
     * Only stored here. Nothing in this class checks the network.
     */
    private boolean requiresInternet;
    /**
     * Position in the tab bar. It is not checked against the other tabs.
     */
    private int index;
    /**
     * Null until setDisplayView is called.
     */
    private View displayView;

    public TabType getType() {
        return type;
    }

    public void setType(TabType type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean requiresInternet() {
        return requiresInternet;
    }

    public void setRequiresInternet(boolean requiresInternet) {
        this.requiresInternet = requiresInternet;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public View getDisplayView() {
        return displayView;
    }

    public void setDisplayView(View displayView) {
        this.displayView = displayView;
    }
}
