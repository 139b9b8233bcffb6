package com.norratia.android.ui.account;

import static com.norratia.android.ui.HubLaunch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norratia.android.Norratia;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.feed.SdkPostRequest;
import com.norratia.android.server.model.sdk.VideoMetadataModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.HubLaunch;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.loaders.CreateProfileTask;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webapi.WebApiServer;

/** The Watch tab lists featured and recent videos from the web API stand-in, pages, refreshes. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    private WebApiServer server;

    @Before
    public void start() throws Exception {
        server = HubLaunch.startWebApi();
    }

    @After
    public void stop() {
        System.clearProperty(DeviceConfigStore.HOST_PROPERTY);
        server.stop();
    }

    private void upload(String title) {
        SdkPostRequest reserve = new SdkPostRequest("", new ArrayList<VideoMetadataModel>(), new ArrayList<String>(), "", title);
        String id = DeviceConfigStore.<VideoModel>execute(reserve, VideoModel.class).response.video_id;
        DeviceConfigStore.execute(new SdkPostRequest(id, true, null), VideoModel.class);
    }

    private static void touch(FeedFragment feed, int action, float y) {
        long now = SystemClock.uptimeMillis();
        feed.listView.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void listsFeaturedAndRecentPagesAndRefreshes() throws Exception {
        final CreateProfileTask create = new CreateProfileTask(new CreateProfileTask.Callback() {
            public void onSuccess(com.norratia.android.server.model.sdk.UserModel user, String name, String token) {
                Norratia.getSharedPreferences().edit().putString("NorratiaUserToken", token).apply();
            }
            public void onError(com.norratia.android.server.model.sdk.StatusModel status) {
            }
        });
        create.execute("maker", "secret1", "maker@example.org");
        assertTrue(waitFor(() -> create.getStatus() == android.os.AsyncTask.Status.FINISHED));
        for (int i = 0; i < 12; i++) {
            upload("clip " + i);
        }

        NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        final FeedFragment feed = (FeedFragment) hub.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + hub.getViewPager().getId() + ":0");
        assertTrue(waitFor(() -> feed.featuredVideos.size() == 12 && feed.recentVideos.size() == 10));
        assertEquals("clip 11", feed.recentVideos.get(0).title);

        // Scrolling to the last row fetches the next page, and the end of the feed stops paging.
        feed.listView.setSelection(feed.listView.getCount() - 1);
        assertTrue(waitFor(() -> feed.recentVideos.size() == 12 && feed.endReached));

        // Pulling down past the limit at the top reloads both feeds from the first page.
        upload("clip 12");
        feed.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        touch(feed, MotionEvent.ACTION_DOWN, 10);
        touch(feed, MotionEvent.ACTION_MOVE, 20);
        touch(feed, MotionEvent.ACTION_MOVE, 1000);
        assertTrue(waitFor(() -> feed.featuredVideos.size() == 13 && feed.recentVideos.size() == 10
                && feed.recentVideos.get(0).title.equals("clip 12")));

        // With no network, opening the Watch tab shows the no-connection dialog.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
