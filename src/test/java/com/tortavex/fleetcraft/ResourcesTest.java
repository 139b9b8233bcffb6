package com.tortavex.fleetcraft;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaged resources keep the ids the committed R.java holds, and names resolve to them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsResolveByName() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        // Both names must resolve to the ids compiled into R.java. An unknown name gives 0, so a
        // missing resource fails here as well.
        assertEquals(R.string.app_name, res.getIdentifier("app_name", "string", context.getPackageName()));
        assertEquals(R.drawable.ic_launcher, res.getIdentifier("ic_launcher", "drawable", context.getPackageName()));
        assertEquals(R.raw.pushsound, res.getIdentifier("pushsound", "raw", context.getPackageName()));
        // The app name text is pinned too.
        assertEquals("Fleetcraft", res.getString(R.string.app_name));
    }
}
