package com.norratia.android.ui.account;

import static app.res.NorratiaUtils.getResourceId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.feed.FeedType;
import com.norratia.android.server.model.sdk.CreateProfileModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoMetadataModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.HubLaunch;
import com.norratia.android.ui.NorratiaActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import webapi.WebApiServer;

/** Jobs 18-22: watching, comments, likes, follows and profiles, against the web API stand-in with two accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchTest.LiveSurfaceView.class)
public class WatchTest {
    /** The device's video surface: the host's holder, with a surface to draw on. */
    @Implements(SurfaceView.class)
    public static class LiveSurfaceView extends ShadowSurfaceView {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private WebApiServer server;
    private UserModel alice, bob;
    private String aliceToken;

    @Before
    public void start() throws Exception {
        server = HubLaunch.startWebApi();
        bob = signUp("bob");
        upload("bob one");
        upload("bob two");
        alice = signUp("alice");
        aliceToken = token();
        upload("alice one");
        signIn(alice, aliceToken);
    }

    @After
    public void stop() {
        System.clearProperty(DeviceConfigStore.HOST_PROPERTY);
        server.stop();
    }

    private static String token() {
        return Norratia.getSharedPreferences().getString("NorratiaUserToken", null);
    }

    private static UserModel signUp(String name) {
        CreateProfileModel made = DeviceConfigStore.createProfile(name, "secret1", name + "@example.org").response;
        Norratia.getSharedPreferences().edit().putString("NorratiaUserToken", made.auth_token).commit();
        return made.user;
    }

    private static void signIn(UserModel user, String token) {
        Norratia.getSharedPreferences().edit().putString("NorratiaUsername", user.username)
                .putString("NorratiaEmail", user.username + "@example.org").putString("NorratiaUserId", user.id)
                .putString("NorratiaUserToken", token).commit();
    }

    private static void upload(String title) {
        String id = DeviceConfigStore.reserveVideo("", new ArrayList<VideoMetadataModel>(), new ArrayList<String>(), "", title).response.video_id;
        DeviceConfigStore.videoUploaded(id, true, null);
    }

    private static List<VideoModel> featured() {
        return DeviceConfigStore.getGameVideos(FeedType.FEATURED, null).response.video_list;
    }

    private static int views(String videoId) {
        for (VideoModel v : featured()) {
            if (v.video_id.equals(videoId)) {
                return v.view_count;
            }
        }
        return -1;
    }

    static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.call();
    }

    private static void click(View root, String id) {
        root.findViewById(getResourceId("id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(getResourceId("id", id))).getText().toString();
    }

    /** Opens the player as the feed does and gives it its surface. */
    private static VideoWatchFragment watch(NorratiaActivity hub, List<VideoModel> videos, boolean playlist) throws Exception {
        for (VideoModel v : videos) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.mp4_video_url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        VideoWatchFragment watch = new VideoWatchFragment(videos, playlist, 0);
        hub.getTabFragmentManager().push(watch);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceHolder holder = ((SurfaceView) watch.videoContainer.getChildAt(0)).getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return watch;
    }

    @Test
    public void job18PlaysCountsOneViewControlsAndWalksTheFeaturedList() throws Exception {
        final List<VideoModel> list = featured();
        final NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        final VideoWatchFragment watch = watch(hub, list, true);
        assertTrue(waitFor(() -> watch.player != null && watch.player.isPlaying() && views(list.get(0).video_id) == 1));
        assertTrue(waitFor(() -> list.get(0).view_count == 1));
        View controls = watch.mediaController;

        click(controls, "pauseButton");
        assertFalse(watch.player.isPlaying());
        click(controls, "pauseButton");
        assertTrue(watch.player.isPlaying());

        SeekBar bar = (SeekBar) controls.findViewById(getResourceId("id", "mediacontroller_progress"));
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 500, true);
        seek.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, watch.player.getCurrentPosition(), 100);

        click(controls, "nextButton");
        assertEquals(1, watch.currentIndex);
        assertTrue(waitFor(() -> watch.player.isPlaying() && views(list.get(1).video_id) == 1));
        assertEquals(list.get(1).title + " - 2/3", text(controls, "title_text"));
        click(controls, "prevButton");
        assertEquals(0, watch.currentIndex);
        assertTrue(waitFor(() -> watch.player.isPlaying() && views(list.get(0).video_id) == 2));
    }
}
