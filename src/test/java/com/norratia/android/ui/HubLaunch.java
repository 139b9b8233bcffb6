package com.norratia.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norratia.android.Norratia;
import com.norratia.android.SessionConfig;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.ui.views.NorratiaTab;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.WebApiServer;

/**
 * Opens the video hub in its host, Robolectric, against the web API stand-in, and prints its tabs:
 * {@code mvn -B test -Dtest=HubLaunch -Dhub.mode=1} (mode 0: Share, Watch, Profile; 1: Watch,
 * Profile).
 */
@RunWith(RobolectricTestRunner.class)
public class HubLaunch {

    /** Starts the web API stand-in and points the SDK at it, as the game does before opening the hub. */
    public static WebApiServer startWebApi() throws Exception {
        WebApiServer server = new WebApiServer(0, Collections.singletonMap("devkey", "devsecret"));
        System.setProperty(DeviceConfigStore.HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
        SessionConfig.init(RuntimeEnvironment.getApplication());
        Norratia.initKeyAndSecret("devkey", "devsecret", "Fleetcraft");
        return server;
    }

    public static NorratiaActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NorratiaActivity.class).putExtra("mode", mode);
        NorratiaActivity hub = Robolectric.buildActivity(NorratiaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /** Runs the main looper until done holds, for at most a minute of wall time (a busy machine is slow). */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.call();
    }

    @Test
    public void run() throws Exception {
        WebApiServer server = startWebApi();
        NorratiaActivity hub = open(Integer.getInteger("hub.mode", NorratiaActivity.DEFAULT_MODE));
        for (NorratiaTab tab : hub.getTabBar()) {
            System.out.println("tab " + tab.getIndex() + ": " + tab.getType() + (tab.getDisplayView().isSelected() ? " (shown)" : ""));
        }
        server.stop();
    }
}
