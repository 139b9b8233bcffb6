package com.norratia.android.ui.account;

import static app.res.NorratiaUtils.getResourceId;
import static com.norratia.android.ui.HubLaunch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.norratia.android.ui.loaders.FollowListTask;
import com.norratia.android.ui.views.NorratiaTab;
import com.norratia.android.ui.views.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import webapi.WebApiServer;

/** Watching, comments, likes, follows and profiles, against the web API stand-in with two accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchTest.LiveSurfaceView.class)
public class WatchTest {
    /** The device's video surface: the host's holder, with a surface to draw on. */
    @Implements(SurfaceView.class)
    public static class LiveSurfaceView extends ShadowSurfaceView {
        /**
         * The player draws on the Surface the holder returns; this one is backed by a
         * SurfaceTexture.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        /**
         * Every SurfaceView gets this holder, whose callbacks watch() fires by hand.
         */
        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private WebApiServer server;
    private UserModel alice, bob;
    private String aliceToken, bobToken;

    @Before
    public void start() throws Exception {
        // Order matters: each upload belongs to the account whose token was stored last. Bob's two
        // videos come before alice's one, so featured holds three videos.
        server = HubLaunch.startWebApi();
        bob = signUp("bob");
        bobToken = token();
        upload("bob one");
        upload("bob two");
        alice = signUp("alice");
        aliceToken = token();
        upload("alice one");
        signIn(alice, aliceToken);
    }

    @After
    public void stop() {
        // Clears the unreachable host set in
        // leavingAFollowListWhileItsNextPageFailsKeepsTheHubRunning, so it does not carry over
        // into later tests.
        System.clearProperty(DeviceConfigStore.HOST_PROPERTY);
        server.stop();
    }

    private static String token() {
        return Norratia.getSharedPreferences().getString("NorratiaUserToken", null);
    }

    private static UserModel signUp(String name) {
        // Storing the token makes the new user the account that later DeviceConfigStore calls act
        // as, such as the follow right after each signUp.
        CreateProfileModel made = DeviceConfigStore.createProfile(name, "secret1", name + "@example.org").response;
        Norratia.getSharedPreferences().edit().putString("NorratiaUserToken", made.auth_token).commit();
        return made.user;
    }

    private static void signIn(UserModel user, String token) {
        // Writes username, email, id and token. signUp stores only the token.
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

    /**
     * Returns -1 for a video missing from featured, so a wait for a view count cannot pass by
     * accident.
     */
    private static int views(String videoId) {
        for (VideoModel v : featured()) {
            if (v.video_id.equals(videoId)) {
                return v.view_count;
            }
        }
        return -1;
    }

    private static void as(String token) {
        Norratia.getSharedPreferences().edit().putString("NorratiaUserToken", token).commit();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        // Walks up the superclass chain until some class declares the field. A name no class
        // declares reaches a null class after Object and ends in a NullPointerException.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
    }

    /** The fragment pushed last over the current tab. */
    private static <T> T top(NorratiaActivity hub, Class<T> type) {
        // Runs pending main-looper work so a just-pushed fragment is committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(hub.getSupportFragmentManager().findFragmentById(getResourceId("id", "norratia_main")));
    }

    private static VideoModel byTitle(String title) {
        for (VideoModel v : featured()) {
            if (v.title.equals(title)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Counts only the items and leaves out header and footer rows. The cast holds only while the
     * list has a header or footer wrapping its adapter.
     */
    private static int count(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The row view of the list's first item, as the list shows it. */
    private static View firstRow(ListView list) {
        // Child index is position minus first visible position, and the first item's position is
        // the header count. For example, one header with position 0 first visible gives child 1.
        // Valid only while that row is on screen.
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static void click(View root, String id) {
        root.findViewById(getResourceId("id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(getResourceId("id", id))).getText().toString();
    }

    /** Eleven new users follow bob; alice, signed in, opens his followers list in the hub and sees its first page of ten. */
    private FollowListFragment elevenFollowersOfBob() throws Exception {
        // Eleven followers give a first page of ten and leave one for the next page.
        for (int i = 0; i < 11; i++) {
            signUp("fan" + i);
            DeviceConfigStore.follow(bob.id);
        }
        signIn(alice, aliceToken);
        NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        final FollowListFragment fans = new FollowListFragment(bob.id, FollowListTask.ListType.FOLLOWERS);
        hub.getTabFragmentManager().push(fans);
        final PullToRefreshListView list = (PullToRefreshListView) top(hub, FollowListFragment.class).getView().findViewById(getResourceId("id", "list"));
        // Also waits for loading to clear, so callers start from a settled list.
        assertTrue(waitFor(() -> count(list) == 10 && !(Boolean) get(fans, "loading")));
        return fans;
    }

    /** Opens the player as the feed does and gives it its surface. */
    private static VideoWatchFragment watch(NorratiaActivity hub, List<VideoModel> videos, boolean playlist) throws Exception {
        for (VideoModel v : videos) {
            // Each URL gets a 60000 ms clip so the shadow player can prepare it. The seek check
            // depends on this duration.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.mp4_video_url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        VideoWatchFragment watch = new VideoWatchFragment(videos, playlist, 0);
        hub.getTabFragmentManager().push(watch);
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceHolder holder = ((SurfaceView) watch.videoContainer.getChildAt(0)).getHolder();
        // Copies the callbacks before firing them, so a callback that adds or removes callbacks
        // during surfaceCreated cannot break the loop with a ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return watch;
    }

    @Test
    public void playsCountsOneViewControlsAndWalksTheFeaturedList() throws Exception {
        final List<VideoModel> list = featured();
        final NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        final VideoWatchFragment watch = watch(hub, list, true);
        // Playback start counts one view on the server, and the next wait checks the local model
        // too.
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
        // Progress 500 lands on 30000 ms of the 60000 ms clip registered in watch(), so the bar
        // spans 1000 steps. Allows 100 ms either way.
        assertEquals(30000, watch.player.getCurrentPosition(), 100);

        click(controls, "fullscreenButton");
        assertEquals(View.GONE, watch.intermediateList.getVisibility());
        click(controls, "fullscreenButton");
        assertEquals(View.VISIBLE, watch.intermediateList.getVisibility());

        click(controls, "nextButton");
        assertEquals(1, watch.currentIndex);
        assertTrue(waitFor(() -> watch.player.isPlaying() && views(list.get(1).video_id) == 1));
        // The index shows one-based, out of the three featured videos.
        assertEquals(list.get(1).title + " - 2/3", text(controls, "title_text"));
        click(controls, "prevButton");
        assertEquals(0, watch.currentIndex);
        // Returning to the first video counts a second view, so each play counts again.
        assertTrue(waitFor(() -> watch.player.isPlaying() && views(list.get(0).video_id) == 2));
    }

    @Test
    public void commentsPageAndOwnIsPostedAndDeletedSignedOutAsksToSignIn() throws Exception {
        as(bobToken);
        // Bob comments eleven times on alice's video, so the first page holds ten and one is left
        // for the next page.
        for (int i = 0; i < 11; i++) {
            DeviceConfigStore.addComment(byTitle("alice one").video_id, "comment " + i);
        }
        final VideoModel video = byTitle("alice one");
        signIn(alice, aliceToken);
        NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        final VideoWatchFragment watch = watch(hub, Collections.singletonList(video), false);
        final ListView list = watch.intermediateList;
        assertTrue(waitFor(() -> count(list) == 10));

        View header = get(watch, "headerView");
        ((EditText) header.findViewById(getResourceId("id", "addComment"))).setText("mine");
        click(header, "postComment");
        // Alice's own comment brings the total to 12.
        assertTrue(waitFor(() -> text(header, "commentsCount").equals(" \u00b7 12")));
        // The newest comment comes first.
        assertEquals("mine", DeviceConfigStore.getComments(video.video_id, null).response.comment_list.get(0).text);

        // Builds the row for the first item, alice's own comment, and uses its delete button.
        click(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "deleteComment");
        assertTrue(waitFor(() -> text(header, "commentsCount").equals(" \u00b7 11")));
        assertEquals(11, DeviceConfigStore.getComments(video.video_id, null).response.total);
        // Selection is reset on every poll so the end stays in view until the last page loads.
        assertTrue(waitFor(() -> { list.setSelection(list.getCount() - 1); return count(list) == 11; }));

        // Clearing the preferences signs the user out.
        Norratia.getSharedPreferences().edit().clear().commit();
        click(header, "postComment");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sign in to post a comment.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndButtonNotTheViews() throws Exception {
        final VideoModel video = byTitle("bob one");
        NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        final VideoWatchFragment watch = watch(hub, new ArrayList<VideoModel>(Collections.singletonList(video)), false);
        final View header = get(watch, "headerView");
        assertTrue(waitFor(() -> text(header, "views").equals("1")));
        final CompoundButton like = (CompoundButton) header.findViewById(getResourceId("id", "likeUnlike"));

        like.performClick();
        assertTrue(waitFor(() -> text(header, "likes").equals("1") && byTitle("bob one").like_count == 1));
        // While liked, the button reads as unchecked, and after unliking it reads as checked
        // again.
        assertFalse(like.isChecked());
        like.performClick();
        assertTrue(waitFor(() -> text(header, "likes").equals("0") && byTitle("bob one").like_count == 0));
        assertTrue(like.isChecked());
        // Liking and unliking add no view.
        assertEquals("1", text(header, "views"));
        assertEquals(1, byTitle("bob one").view_count);
    }

    @Test
    public void followsFromHeaderAndRowProfileCountsAndFollowListsPage() throws Exception {
        List<String> fans = new ArrayList<String>();
        for (int i = 0; i < 11; i++) {
            fans.add(signUp("fan" + i).id);
            DeviceConfigStore.follow(bob.id);
        }
        as(bobToken);
        // Bob follows one fan, so his following count is 1.
        DeviceConfigStore.follow(fans.get(0));
        signIn(alice, aliceToken);
        NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        final VideoWatchFragment watch = watch(hub, new ArrayList<VideoModel>(Collections.singletonList(byTitle("bob one"))), false);
        final View header = get(watch, "headerView");
        final View follow = header.findViewById(getResourceId("id", "followUnfollow"));
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // Alice's follow takes bob from 11 followers to 12.
        assertTrue(waitFor(() -> text(header, "followersCount").equals("12 followers")
                && DeviceConfigStore.getUser(bob.id).response.followers_count == 12));
        follow.performClick();
        assertTrue(waitFor(() -> DeviceConfigStore.getUser(bob.id).response.followers_count == 11));
        assertTrue(waitFor(() -> text(header, "followersCount").equals("11 followers")));

        click(header, "author");
        final ProfileFragment profile = top(hub, ProfileFragment.class);
        final View details = get(profile, "otherProfileHeader");
        assertTrue(waitFor(() -> profile.videos.size() == 2 && text(details, "videosCount").equals("2")
                && text(details, "followersCount").equals("11") && text(details, "followingCount").equals("1")
                && text(details, "username").equals("bob")));

        click(details, "followersCountContainer");
        final ListView fansList = (ListView) top(hub, FollowListFragment.class).getView().findViewById(getResourceId("id", "list"));
        assertTrue(waitFor(() -> count(fansList) == 10));
        fansList.performItemClick(null, fansList.getCount() - 1, 0);
        assertTrue(waitFor(() -> { fansList.setSelection(fansList.getCount() - 1); return count(fansList) == 11; }));
        fansList.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first user sits right after the header rows.
        final String fan = ((UserModel) fansList.getItemAtPosition(fansList.getHeaderViewsCount())).id;
        // Taken before following, so the checks below are relative to it.
        final int fanFollowers = DeviceConfigStore.getUser(fan).response.followers_count;
        View row = firstRow(fansList).findViewById(getResourceId("id", "followUnfollow"));
        row.performClick();
        assertTrue(waitFor(() -> DeviceConfigStore.getUser(fan).response.followers_count == fanFollowers + 1));
        row.performClick();
        assertTrue(waitFor(() -> DeviceConfigStore.getUser(fan).response.followers_count == fanFollowers));

        hub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(details, "followingCountContainer");
        final ListView following = (ListView) top(hub, FollowListFragment.class).getView().findViewById(getResourceId("id", "list"));
        assertTrue(waitFor(() -> count(following) == 1 && ((UserModel) following.getItemAtPosition(following.getHeaderViewsCount())).id.equals(fans.get(0))));
    }

    @Test
    public void ownProfileListsOwnVideosPrivatePublicAndDelete() throws Exception {
        NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        int tab = hub.indexOfTabType(NorratiaTab.TabType.PROFILE);
        hub.getTabBar().get(tab).getDisplayView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        final ProfileFragment profile = (ProfileFragment) hub.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + hub.getViewPager().getId() + ":" + tab);
        final View details = get(profile, "profileHeader");
        assertTrue(waitFor(() -> profile.videos.size() == 1 && text(details, "videosCount").equals("1")));
        final ListView list = get(profile, "listView");
        click(firstRow(list), "editVideoTouchBox");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        click(popup.getContentView(), "privatePublic");
        // A private video drops out of the featured feed.
        assertTrue(waitFor(() -> profile.videos.get(0).user_private && byTitle("alice one") == null));
        click(popup.getContentView(), "privatePublic");
        assertTrue(waitFor(() -> !profile.videos.get(0).user_private && byTitle("alice one") != null));

        // Delete takes two clicks before the video is removed.
        click(popup.getContentView(), "delete");
        click(popup.getContentView(), "delete");
        assertTrue(waitFor(() -> profile.videos.isEmpty() && DeviceConfigStore.getAccountVideos(FeedType.RECENT, null).response.video_list.isEmpty()));
        assertEquals(null, byTitle("alice one"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void pullingAFollowListToRefreshWhileAPageLoadsListsEachUserOnceInOrder() throws Exception {
        final FollowListFragment fans = elevenFollowersOfBob();
        String first = DeviceConfigStore.getFollowers(null, bob.id).response.user_list.get(0).id;
        final PullToRefreshListView list = (PullToRefreshListView) fans.getView().findViewById(getResourceId("id", "list"));

        // The end of the list comes into view, which loads the next page; the list is pulled to
        // refresh before that page is in.
        AbsListView.OnScrollListener scroll = get(list, "mOnScrollListener");
        // First visible 0 with the visible count equal to the total means the end of the list is
        // on screen, which starts loading the next page.
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        // The refresh starts before that page has arrived. The checks below need the server's
        // first follower still first and no user listed twice.
        fans.onRefresh(list);
        assertTrue(waitFor(() -> count(list) >= 10 && !(Boolean) get(fans, "loading")));
        List<UserModel> users = get(fans, "users");
        assertEquals(first, users.get(0).id);
        HashSet<String> ids = new HashSet<String>();
        for (UserModel user : users) {
            assertTrue(ids.add(user.id));
        }
    }

    @Test
    public void leavingAFollowListWhileItsNextPageFailsKeepsTheHubRunning() throws Exception {
        FollowListFragment fans = elevenFollowersOfBob();
        NorratiaActivity hub = (NorratiaActivity) fans.getActivity();
        PullToRefreshListView list = (PullToRefreshListView) fans.getView().findViewById(getResourceId("id", "list"));

        // The user goes back as the end of the list comes into view, and the next page finds no
        // network.
        AbsListView.OnScrollListener scroll = get(list, "mOnScrollListener");
        // Going back before the scroll means the page load starts for a fragment already leaving
        // the hub.
        hub.onBackPressed();
        // Nothing listens on port 1 of the loopback address, so the page load started next fails
        // to connect. stop() clears this property again.
        System.setProperty(DeviceConfigStore.HOST_PROPERTY, "http://127.0.0.1:1");
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        // execute() runs tasks one at a time on the serial executor, so this empty task finishing
        // means tasks queued before it on that executor have finished too.
        final AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        assertTrue(waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED));
        assertFalse(hub.isFinishing());
        // Back removed the only pushed fragment, so the main container holds nothing and the cast
        // returns null.
        assertTrue(top(hub, ProfileFragment.class) == null);
    }

    @Test
    public void ownProfileRebuiltOnTheSameFragmentListsEachVideoOnce() throws Exception {
        NorratiaActivity hub = HubLaunch.open(NorratiaActivity.WATCH_ONLY_MODE);
        int tab = hub.indexOfTabType(NorratiaTab.TabType.PROFILE);
        hub.getTabBar().get(tab).getDisplayView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ProfileFragment profile = (ProfileFragment) hub.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + hub.getViewPager().getId() + ":" + tab);
        assertTrue(waitFor(() -> profile.videos.size() == 1 && !profile.loadingMore));
        // The hub rebuilds a stale page's view on the same fragment.
        com.norratia.android.server.client.tabs.ClassRegistry.invalidate(ProfileFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFor(() -> !profile.loadingMore));
        assertEquals(1, profile.videos.size());
    }
}
