package com.norratia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.common.core.base.BaseFragment;

import com.norratia.android.ui.views.NorratiaTab.TabType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import webapi.WebApiServer;

/** The hub opens with its tab set for the mode, tabs switch pages, back pops then closes. */
@RunWith(RobolectricTestRunner.class)
public class NorratiaActivityTest {

    @Test
    public void opensTabsSwitchesAndBackPopsThenCloses() throws Exception {
        WebApiServer server = HubLaunch.startWebApi();
        NorratiaActivity watchOnly = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        assertEquals(2, watchOnly.getTabBar().size());
        assertEquals(TabType.WATCH, watchOnly.getTabBar().get(0).getType());
        assertEquals(1, watchOnly.indexOfTabType(TabType.PROFILE));

        NorratiaActivity hub = HubLaunch.open(NorratiaActivity.DEFAULT_MODE);
        assertEquals(3, hub.getViewPager().getAdapter().getCount());
        assertEquals(0, hub.indexOfTabType(TabType.SHARE));
        hub.getTabBar().get(2).getDisplayView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, hub.getViewPager().getCurrentItem());
        assertTrue(hub.getTabBar().get(2).getDisplayView().isSelected());
        assertFalse(hub.getTabBar().get(0).getDisplayView().isSelected());

        BaseFragment detail = new BaseFragment();
        hub.getTabFragmentManager().push(detail);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isAdded());
        assertEquals(View.INVISIBLE, hub.getViewPager().getVisibility());

        hub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(detail.isAdded());
        assertNull(detail.getActivity());
        assertEquals(View.VISIBLE, hub.getViewPager().getVisibility());
        assertFalse(hub.isFinishing());

        hub.onBackPressed();
        assertTrue(hub.isFinishing());
        server.stop();
    }

    @Test
    public void aHubLaunchedWithoutItsExtrasClosesWithoutCrashing() {
        ActivityController<NorratiaActivity> hub = Robolectric.buildActivity(NorratiaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NorratiaActivity.class)).setup();
        assertTrue(hub.get().isFinishing());
        hub.destroy();
    }
}
