/*
 * Builds a tabbed screen whose setup order matters: onCreate reads mode and orientation from the
 * launch intent or from saved state, then builds the tab bar, the pager adapter, the view pager
 * and the ClassRegistry in that order, since each later object takes the earlier ones.
 * onSaveInstanceState writes mode, orientation, the current pager page and the session key, secret
 * and app name under the same keys that the restore branch of onCreate reads. Back presses go to
 * the ClassRegistry first and fall through to the default only when it returns false. Any
 * exception in onCreate is logged with the number of steps completed, and the activity finishes.
 * onDestroy releases the registry and tab bar and drops the references.
 */
package com.norratia.android.ui;

import a.a.a.a.KC_e;
import a.a.a.a.KC_f;
import a.a.a.a.KC_h;
import a.a.a.a.KC_k;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.res.NorratiaUtils;

import com.c.a.KC_t;
import com.norratia.android.DeviceTokenProvider;
import com.norratia.android.Norratia;
import com.norratia.android.SessionConfig;
import com.norratia.android.fonts.FontManager;
import com.norratia.android.server.client.tabs.ClassRegistry;
import com.norratia.android.ui.account.FeedFragment;
import com.norratia.android.ui.account.ProfileFragment;
import com.norratia.android.ui.account.ShareFragment;
import com.norratia.android.ui.views.CustomViewPager;
import com.norratia.android.ui.views.NorratiaTab;
import com.norratia.android.ui.views.NorratiaTabBar;

public class NorratiaActivity extends KC_f {
    /**
     * Values of the "mode" extra; TabPagerAdapter maps them to 3 and 2, and any other value to 0.
     */
    public static final int DEFAULT_MODE = 0;
    public static final int WATCH_ONLY_MODE = 1;
    private ClassRegistry tabFragmentManager;
    private CustomViewPager viewPager;
    private NorratiaTabBar tabBar;
    private NorratiaActivity.TabPagerAdapter tabPagerAdapter;
    /**
     * orientation is handed straight to setRequestedOrientation, and both values are persisted in
     * onSaveInstanceState.
     */
    private int mode, orientation;
    /**
     * Initial tab given to NorratiaTabBar; it stays 0 on a fresh launch and is restored from
     * "tab_index" on recreation.
     */
    private int tabIndex = 0;
    /**
     * Counts completed onCreate steps so the error log shows how far setup got; for example, an
     * exception while looking up or casting the pager view logs progress = 9.
     */
    private int progress;

    public NorratiaTabBar getTabBar() {
        return tabBar;
    }

    public ClassRegistry getTabFragmentManager() {
        return tabFragmentManager;
    }

    public CustomViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Scans the tab bar in order and returns the first matching tab's own index, or -1 when none
     * matches or iteration throws, for example once onDestroy has set tabBar to null.
     */
    public int indexOfTabType(NorratiaTab.TabType type) {
        try {
            for (NorratiaTab tab : tabBar) {
                if (tab.getType() == type) {
                    return tab.getIndex();
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        Norratia.Logger.log("onBackPressed");
        // The registry gets the first claim on back; only when it reports the press as unhandled
        // does the activity do its default back handling.
        if (!tabFragmentManager.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            progress = 0;
            super.onCreate(savedInstanceState);
            // Fresh launch: mode defaults to 0 when the extra is absent, but getExtras() itself
            // must be non-null, otherwise the catch below finishes the activity.
            if (savedInstanceState == null) {
                mode = getIntent().getExtras().getInt("mode", DEFAULT_MODE);
                orientation = Norratia.getActivityOrientation();
            } else {
                // Recreation: session config and key, secret and app name are reinitialised from
                // what onSaveInstanceState stored, before mode, orientation and tab index are
                // read.
                SessionConfig.init(this);
                Norratia.initKeyAndSecret(savedInstanceState.getString("dev_key"), savedInstanceState.getString("dev_secret"), savedInstanceState.getString("app_name"));
                mode = savedInstanceState.getInt("mode", DEFAULT_MODE);
                orientation = savedInstanceState.getInt("orientation", 0);
                tabIndex = savedInstanceState.getInt("tab_index", 0);
            }
            progress++;
            // Window features must be requested before setContentView, so this call has to stay
            // ahead of it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            progress++;
            setRequestedOrientation(orientation);
            progress++;
            int contentViewLayoutId = NorratiaUtils.getResourceId("layout", "z_norratia_activity");
            progress++;
            setContentView(contentViewLayoutId);
            progress++;

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            progress++;
            // The back control calls finish() directly rather than onBackPressed, so the
            // registry's back handling is skipped for this button.
            View back = findViewById(NorratiaUtils.getResourceId("id", "tabbar_back"));
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            progress++;

            // The tab bar is built first because both the pager adapter and the registry take it.
            tabBar = new NorratiaTabBar(this, mode, tabIndex);
            progress++;
            tabPagerAdapter = new TabPagerAdapter(
                    getSupportFragmentManager(), tabBar, mode);
            progress++;
            viewPager = (CustomViewPager) findViewById(NorratiaUtils.getResourceId("id", "pager"));
            progress++;
            // A limit of 2 with at most three pages means no page is ever further than the limit
            // from the current one.
            viewPager.setOffscreenPageLimit(2);
            progress++;
            viewPager.setAdapter(tabPagerAdapter);
            progress++;
            Norratia.Logger.log("Initializing mTabFragmentManager...");
            progress++;
            // The registry comes last because it takes both the pager and the tab bar.
            tabFragmentManager = new ClassRegistry(
                    this.getSupportFragmentManager(), viewPager, tabBar);
            progress++;
            FontManager.setFont("SANS_SERIF", "proximanova_light.otf");
            // The view-appeared notification is sent from here only on recreation.
            if (savedInstanceState != null) {
                Norratia.notifyViewDidAppear();
            }
            progress++;
            DeviceTokenProvider.setState(1);
        } catch (Exception e) {
            Norratia.Logger.error("NorratiaActivity", "There was an error in onCreate, progress = " + progress);
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // These fields are null if onCreate failed before creating them.
        super.onDestroy();
        if (tabFragmentManager != null) {
            tabFragmentManager.release();
        }
        if (tabBar != null) {
            tabBar.cleanUp();
        }
        com.c.a.KC_f.KC_a.a(KC_t.a(this.getApplicationContext()));
        Norratia.notifyViewDidDisappear();

        // Clean up all the references to allow for GC.
        tabPagerAdapter = null;
        viewPager = null;
        tabFragmentManager = null;
        tabBar = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mode", mode);
        outState.putInt("orientation", orientation);
        // Saves the pager's current page rather than the tabIndex field, so the tab being shown,
        // not the one opened with, is restored.
        outState.putInt("tab_index", viewPager.getCurrentItem());
        // These three values let the restore branch of onCreate reinitialise the session before
        // anything else uses it.
        outState.putString("dev_key", SessionConfig.getDevKey());
        outState.putString("dev_secret", SessionConfig.getDevSecret());
        outState.putString("app_name", SessionConfig.getAppName());
        super.onSaveInstanceState(outState);
    }

    /**
     * a() returns 3, 2 or 0 depending on the mode, and a(position) returns a new fragment chosen
     * by the type of the tab bar's entry at that position.
     */
    public static final class TabPagerAdapter extends KC_k {
        private NorratiaTabBar tabBar;
        private int tabMode = DEFAULT_MODE;

        public TabPagerAdapter(KC_h fm, NorratiaTabBar tabbar, int tabMode) {
            super(fm);
            this.tabBar = tabbar;
            this.tabMode = tabMode;
        }

        @Override
        public final int a() {
            // For example, tabMode 1 returns 2; any value other than 0 or 1 returns 0.
            if (tabMode == DEFAULT_MODE) {
                return 3;
            } else if (tabMode == WATCH_ONLY_MODE) {
                return 2;
            }
            return 0;
        }

        @Override
        public final KC_e a(int position) {
            // Stays null when the tab type matches none of the three cases, and that null is
            // returned.
            KC_e fragment = null;
            // A bundle is allocated on every call, but only the WATCH case uses it.
            Bundle bundle = new Bundle();
            // Watch gets the feed fragment with type 0, profile the profile fragment; share gets
            // no arguments.
            switch (tabBar.get(position).getType()) {
                case WATCH:
                    fragment = new FeedFragment();
                    bundle.putInt("type", 0);
                    fragment.f(bundle);
                    break;
                case SHARE:
                    fragment = new ShareFragment();
                    break;
                case PROFILE:
                    fragment = new ProfileFragment();
                    break;
            }
            return fragment;
        }
    }
}
