package com.dalvoza.googleship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.mivovel.service.GameNoticeService;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
    @Test
    public void launchShowsTheGameAndBindsTheNoticeService() {
        seawar_2_1_5_android activity = GameLaunch.launch().get();
        assertTrue(activity.isResumed());
        // Layout order matters: root's child 0 is the layer holding the edit text, and child 1 is
        // the GL surface view.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup editorLayer = (ViewGroup) root.getChildAt(0);
        assertTrue(editorLayer.getChildAt(0) instanceof Cocos2dxEditText);
        assertTrue(root.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
        // peekNextStartedService does not take the intent off the queue, so launch's own peek left
        // it here.
        assertEquals(GameNoticeService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        assertNotNull(activity.connection.getAppBinder());
    }

    @Test
    public void backgroundLoopRunsOnlyWhilePaused() throws InterruptedException {
        ActivityController<seawar_2_1_5_android> game = GameLaunch.launch();
        // For 250 ms while resumed, the loop must not log once.
        Thread.sleep(250);
        assertEquals(0, ShadowLog.getLogsForTag("game").stream().filter(l -> l.msg.startsWith("BackgroundLoopCall")).count());
        game.pause();
        Thread.sleep(350);
        game.resume();
        // Waiting 150 ms after resume lets an iteration already in flight finish before counting.
        Thread.sleep(150);
        long loops = ShadowLog.getLogsForTag("game").stream().filter(l -> l.msg.startsWith("BackgroundLoopCall")).count();
        assertTrue(loops > 0);
        Thread.sleep(250);
        // 250 ms later the count is unchanged, so resume stopped the loop.
        assertEquals(loops, ShadowLog.getLogsForTag("game").stream().filter(l -> l.msg.startsWith("BackgroundLoopCall")).count());
    }

    @Test
    public void backgroundLoopEndsWhenTheGameIsDestroyed() throws InterruptedException {
        ActivityController<seawar_2_1_5_android> game = GameLaunch.launch();
        game.pause().stop().destroy();
        // The count taken after destroy must not grow over the next 350 ms.
        Thread.sleep(250);
        long loops = ShadowLog.getLogsForTag("game").stream().filter(l -> l.msg.startsWith("BackgroundLoopCall")).count();
        Thread.sleep(350);
        assertEquals(loops, ShadowLog.getLogsForTag("game").stream().filter(l -> l.msg.startsWith("BackgroundLoopCall")).count());
    }
}
