package com.dalvoza.googleship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.mivovel.service.GameNoticeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game activity in its host, Robolectric, and prints what it shows:
 * {@code mvn -B test -Dtest=GameLaunch}. The host's part: the notice service the activity starts
 * and binds is created, started with the activity's intent and bound through its own binder.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLaunch {
    /**
     * Static so tests can reach the service; each launch replaces it.
     */
    public static ServiceController<GameNoticeService> notices;

    public static ActivityController<seawar_2_1_5_android> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GameNoticeService.class);
        // Created before the activity, so the bind the activity makes during setup already finds
        // this binder.
        notices = Robolectric.buildService(GameNoticeService.class, intent).create();
        // The activity's bind gets the service's own onBind binder, so its connection holds the
        // real one.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, GameNoticeService.class), notices.get().onBind(intent));
        // setup runs create, start, postCreate, resume and visible.
        ActivityController<seawar_2_1_5_android> game = Robolectric.buildActivity(seawar_2_1_5_android.class).setup();
        // The activity's startService is only recorded, so this delivers that intent to
        // onStartCommand with startId 1. peek leaves the intent queued for later checks.
        notices.withIntent(shadowOf(app).peekNextStartedService()).startCommand(0, 1);
        return game;
    }

    @Test
    public void run() throws InterruptedException {
        ActivityController<seawar_2_1_5_android> game = launch();
        seawar_2_1_5_android activity = game.get();
        System.out.println("title: " + activity.getTitle());
        print(activity.findViewById(android.R.id.content), "");
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started service: " + shadowOf(app).peekNextStartedService().getComponent().getClassName());
        System.out.println("bound to its binder: " + (activity.connection.getAppBinder() != null));
        game.pause();
        // Gives the background loop time to run while the game is paused.
        Thread.sleep(350);
        game.resume();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game"))
            System.out.println("game log: " + item.msg);
    }

    static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
