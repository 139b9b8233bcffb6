package com.norratia.android.server.client.tabs;

import a.a.a.a.KC_e;
import a.a.a.a.KC_h;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import app.res.NorratiaUtils;

import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.legal.DetailListener;
import com.norratia.android.ui.legal.TabSelectedListener;
import com.norratia.android.ui.views.CustomViewPager;
import com.norratia.android.ui.views.NorratiaTab;
import com.norratia.android.ui.views.NorratiaTabBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tab manager over the pager: each tab keeps a back stack of fragments pushed over its page, shown
 * in the norratia_main container while the page is hidden. The static calls drop or rebuild the
 * cached fragments of a class in every open hub.
 */
public class ClassRegistry implements TabSelectedListener {
    /**
     * Every hub is registered here so the static calls reach it. release must be called, or the
     * list keeps the hub and its views.
     */
    private static final List<ClassRegistry> registries = new ArrayList<ClassRegistry>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private KC_h fm;
    private CustomViewPager viewPager;
    private NorratiaTabBar tabBar;
    private final int containerId;
    /**
     * There is one stack per tab, indexed like the pager's pages.
     */
    private final List<List<KC_e>> stacks = new ArrayList<List<KC_e>>();
    /** Fragments whose view is rebuilt the next time they are shown. */
    private final Set<Fragment> stale = new HashSet<Fragment>();

    public ClassRegistry(KC_h fm, CustomViewPager viewPager, NorratiaTabBar tabBar) {
        this.fm = fm;
        this.viewPager = viewPager;
        this.tabBar = tabBar;
        containerId = NorratiaUtils.getResourceId("id", "norratia_main");
        for (NorratiaTab tab : tabBar) {
            stacks.add(new ArrayList<KC_e>());
        }
        // The listener is set and the hub registered before the initial selection below runs.
        tabBar.setTabBarListener(this);
        registries.add(this);
        // The bar highlights the tab to open with (the saved one on recreation); the pager follows.
        for (NorratiaTab tab : tabBar) {
            if (tab.getDisplayView().isSelected()) {
                onTabSelected(tab);
            }
        }
    }

    @Override
    public void onTabSelected(NorratiaTab tab) {
        int index = tab.getIndex();
        KC_e oldTop = top();
        // The old top is hidden only when switching to a different page. Reselecting the current
        // tab keeps its top shown.
        if (oldTop != null && index != viewPager.getCurrentItem()) {
            fm.beginTransaction().hide(oldTop).commit();
        }
        viewPager.setCurrentItem(index, false);
        tabBar.selectTab(index);
        showTop(false);
        if (tab.requiresInternet() && !NorratiaUtils.isNetworkAvailable()) {
            // The pager must have been built with an Activity context for this cast.
            new NoConnectionDialog().show(((Activity) viewPager.getContext()).getFragmentManager(), null);
        }
    }

    /** Pushes a fragment over the current tab. */
    public void push(KC_e fragment) {
        List<KC_e> stack = stacks.get(viewPager.getCurrentItem());
        FragmentTransaction ft = fm.beginTransaction();
        // The previous top is hidden and the new fragment added in one transaction.
        if (!stack.isEmpty()) {
            ft.hide(stack.get(stack.size() - 1));
        }
        ft.add(containerId, fragment).commit();
        stack.add(fragment);
        // A pushed fragment covers the page, so the pager is hidden.
        viewPager.setVisibility(View.INVISIBLE);
    }

    public void pushFragment(KC_e fragment) {
        push(fragment);
    }

    public void showFragment(KC_e fragment) {
        push(fragment);
    }

    /** Puts the fragment in place of the current tab's top one. */
    public void replaceFragment(KC_e fragment) {
        List<KC_e> stack = stacks.get(viewPager.getCurrentItem());
        if (!stack.isEmpty()) {
            // push then hides the fragment that was below the removed top.
            fm.beginTransaction().remove(stack.remove(stack.size() - 1)).commit();
        }
        push(fragment);
    }

    /** Closes the current tab's top fragment; false when the tab shows its own page. */
    public boolean pop() {
        List<KC_e> stack = stacks.get(viewPager.getCurrentItem());
        if (stack.isEmpty()) {
            // False lets the caller handle back itself.
            return false;
        }
        fm.beginTransaction().remove(stack.remove(stack.size() - 1)).commit();
        showTop(true);
        return true;
    }

    /** Closes every fragment pushed over the current tab. */
    public void reset() {
        List<KC_e> stack = stacks.get(viewPager.getCurrentItem());
        if (!stack.isEmpty()) {
            FragmentTransaction ft = fm.beginTransaction();
            for (KC_e fragment : stack) {
                ft.remove(fragment);
            }
            ft.commit();
            stack.clear();
        }
        // This runs even on an empty stack, so the page is still told that a detail closed.
        showTop(true);
    }

    public boolean handleBackPress() {
        return pop();
    }

    public void release() {
        // Removed from the list first, so static calls never reach it after its fields are
        // cleared.
        registries.remove(this);
        stacks.clear();
        stale.clear();
        fm = null;
        viewPager = null;
        tabBar = null;
    }

    /** Cached fragments of the class are rebuilt the next time they are shown. */
    public static void invalidate(final Class<?> type) {
        onMainThread(new Runnable() {
            public void run() {
                for (ClassRegistry registry : registries) {
                    registry.drop(type, false);
                }
            }
        });
    }

    /** Cached fragments of the class are closed; a tab page of the class is rebuilt. */
    public static void remove(final Class<?> type) {
        onMainThread(new Runnable() {
            public void run() {
                for (ClassRegistry registry : registries) {
                    registry.drop(type, true);
                }
            }
        });
    }

    public static void clear(Class<?> type) {
        remove(type);
    }

    /**
     * The stacks and the fragment manager are only touched on the main thread.
     */
    private static void onMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    private void drop(Class<?> type, boolean close) {
        for (int i = 0; i < stacks.size(); i++) {
            // "android:switcher:<pager id>:<index>" is the tag FragmentPagerAdapter gives its
            // pages. Pages are only marked stale, never removed.
            Fragment page = fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            if (type.isInstance(page)) {
                stale.add(page);
            }
            List<KC_e> stack = stacks.get(i);
            // Walking backwards lets remove(j) leave unvisited indices in place.
            for (int j = stack.size() - 1; j >= 0; j--) {
                if (!type.isInstance(stack.get(j))) {
                    continue;
                }
                if (close) {
                    fm.beginTransaction().remove(stack.remove(j)).commit();
                } else {
                    stale.add(stack.get(j));
                }
            }
        }
        showTop(false);
    }

    private KC_e top() {
        List<KC_e> stack = stacks.get(viewPager.getCurrentItem());
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Shows the current tab's top fragment, or its page when nothing is pushed, rebuilding it when
     * stale; closed tells a page or fragment that a detail over it was closed.
     */
    private void showTop(boolean closed) {
        KC_e top = top();
        Fragment shown = top != null ? top
                : fm.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        viewPager.setVisibility(top == null ? View.VISIBLE : View.INVISIBLE);
        if (shown == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (top != null) {
            ft.show(top);
        }
        // A stale entry is cleared once it is shown; detach and attach rebuild its view. A page
        // not yet created keeps its mark.
        if (stale.remove(shown)) {
            ft.detach(shown).attach(shown);
        }
        ft.commit();
        if (closed && shown instanceof DetailListener) {
            ((DetailListener) shown).onDetailClosed();
        }
    }
}
