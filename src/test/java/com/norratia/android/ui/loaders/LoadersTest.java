package com.norratia.android.ui.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.norratia.android.Norratia;
import com.norratia.android.SessionConfig;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.feed.FeedType;
import com.norratia.android.server.feed.SdkPostRequest;
import com.norratia.android.server.feed.ValidationType;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.server.model.sdk.VideoMetadataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.WebApiServer;

/** Each loader family against the web API stand-in on a loopback port, through the real client. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
	private WebApiServer server;
	private final List<Object> seen = new ArrayList<Object>();

	@Before
	public void start() throws Exception {
		server = new WebApiServer(0, Collections.singletonMap("devkey", "devsecret"));
		System.setProperty(DeviceConfigStore.HOST_PROPERTY, "http://127.0.0.1:" + server.getPort());
		SessionConfig.init(RuntimeEnvironment.getApplication());
		Norratia.initKeyAndSecret("devkey", "devsecret", "Fleetcraft");
	}

	@After
	public void stop() {
		System.clearProperty(DeviceConfigStore.HOST_PROPERTY);
		server.stop();
	}

	@SafeVarargs
	private final <P> void run(AsyncTask<P, ?, ?> task, P... args) throws InterruptedException {
		task.execute(args);
		for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}

	/** Creates a profile through CreateProfileTask and signs in as it, as the screens do. */
	private UserModel createAndSignIn(final String name) throws InterruptedException {
		seen.clear();
		run(new CreateProfileTask(new CreateProfileTask.Callback() {
			public void onSuccess(UserModel user, String username, String token) { seen.add(user); seen.add(token); }
			public void onError(StatusModel status) { seen.add(status); }
		}), name, "secret1", name + "@example.org");
		signIn((String) seen.get(1));
		return (UserModel) seen.get(0);
	}

	private void signIn(String token) {
		Norratia.getSharedPreferences().edit().putString("NorratiaUserToken", token).apply();
	}

	private String upload(String title) {
		SdkPostRequest reserve = new SdkPostRequest("", new ArrayList<VideoMetadataModel>(), new ArrayList<String>(), "", title);
		String id = DeviceConfigStore.<VideoModel>execute(reserve, VideoModel.class).response.video_id;
		DeviceConfigStore.execute(new SdkPostRequest(id, true, null), VideoModel.class);
		return id;
	}

	private List<VideoModel> feed(VideoFeedTask.FeedSource source, String user) throws InterruptedException {
		List<VideoModel> videos = new ArrayList<VideoModel>();
		run(new VideoFeedTask(videos, null, source, user, FeedType.RECENT, null));
		return videos;
	}

	@Test
	public void accountsSignInAndProfileChecks() throws Exception {
		UserModel alice = createAndSignIn("alice");
		assertEquals("alice", alice.username);
		final List<Object> errors = new ArrayList<Object>();
		ItemStatusTask.Callback check = new ItemStatusTask.Callback() {
			public void onError(ValidationType item, StatusModel status) { errors.add(status); }
		};
		run(new ItemStatusTask(check, ValidationType.USERNAME), "bob");
		assertTrue(errors.isEmpty());
		run(new ItemStatusTask(check, ValidationType.USERNAME), "Alice");
		assertEquals(StatusModel.INVALID_CODE_USERNAME_TAKEN, errors.get(0));
		run(new CreateProfileTask(new CreateProfileTask.Callback() {
			public void onSuccess(UserModel user, String username, String token) { errors.add(user); }
			public void onError(StatusModel status) { errors.add(status); }
		}), "alice", "secret1", "other@example.org");
		assertEquals(StatusModel.INVALID_CODE_USERNAME_TAKEN, errors.get(1));

		AuthTokenTask.Callback login = new AuthTokenTask.Callback() {
			public void onSuccess(AuthTokenModel user) { seen.add(user); }
			public void onError(StatusModel status) { seen.add(status); }
		};
		seen.clear();
		run(new AuthTokenTask(login), "alice", "wrong-password");
		assertEquals(StatusModel.ERROR_CODE_INVALID_CREDENTIALS, seen.get(0));
		run(new AuthTokenTask(login), "alice", "secret1");
		assertEquals(alice.id, ((AuthTokenModel) seen.get(1)).user.id);
		signIn(((AuthTokenModel) seen.get(1)).auth_token);

		LoginTask.Callback change = new LoginTask.Callback() {
			public void onSuccess() { seen.add("changed"); }
			public void onError(LoginTask origin, StatusModel status) { seen.add(status); }
		};
		run(new LoginTask(change, LoginTask.LoginType.PASSWORD), "secret1", "secret2");
		run(new LoginTask(change, LoginTask.LoginType.EMAIL), "secret2", "alice@example.net");
		assertEquals(java.util.Arrays.asList("changed", "changed"), seen.subList(2, 4));
		run(new StatusTask(new StatusTask.Callback() {
			public void onSuccess() { seen.add("reset"); }
			public void onError(StatusModel status) { seen.add(status); }
		}), "alice@example.net");
		assertEquals("reset", seen.get(4));
		assertEquals(Collections.singletonList("alice@example.net"), server.getPasswordResets());
		seen.clear();
		run(new AuthTokenTask(login), "alice", "secret2");
		assertTrue(seen.get(0) instanceof AuthTokenModel);
	}

	@Test
	public void feedsPrivacyViewsAndDelete() throws Exception {
		createAndSignIn("alice");
		String first = upload("First");
		String second = upload("Second");
		createAndSignIn("bob");
		upload("Bob's");
		List<VideoModel> game = feed(VideoFeedTask.FeedSource.GAME, null);
		assertEquals(3, game.size());
		assertEquals("Bob's", game.get(0).title);
		List<VideoModel> alices = feed(VideoFeedTask.FeedSource.USER, "alice");
		assertEquals(second, alices.get(0).video_id);
		assertEquals(first, alices.get(1).video_id);

		run(new SimpleActionTask(null), first);
		assertEquals(1, feed(VideoFeedTask.FeedSource.USER, "alice").get(1).view_count);

		final VideoModel video = feed(VideoFeedTask.FeedSource.ACCOUNT, null).get(0);
		VideoVisibilityTask.Callback visibility = new VideoVisibilityTask.Callback() {
			public void onSuccess(VideoVisibilityTask origin, VideoModel v) { seen.add(origin.visibility); }
			public void onError(VideoVisibilityTask origin) { seen.add("error"); }
		};
		seen.clear();
		run(new VideoVisibilityTask(visibility, VideoVisibilityTask.Visibility.PRIVATE, video));
		assertEquals(2, feed(VideoFeedTask.FeedSource.GAME, null).size());
		assertTrue(feed(VideoFeedTask.FeedSource.ACCOUNT, null).get(0).user_private);
		run(new VideoVisibilityTask(visibility, VideoVisibilityTask.Visibility.PUBLIC, video));
		assertEquals(3, feed(VideoFeedTask.FeedSource.GAME, null).size());
		run(new VideoVisibilityTask(visibility, VideoVisibilityTask.Visibility.PRIVATE, alices.get(0)));
		assertEquals(java.util.Arrays.asList(VideoVisibilityTask.Visibility.PRIVATE, VideoVisibilityTask.Visibility.PUBLIC, "error"), seen);

		run(new VideoLoadTask(new VideoLoadTask.Callback() {
			public void onSuccess(VideoModel v) { seen.add(v); }
			public void onError(VideoModel v, StatusModel status) { seen.add(status); }
		}, video));
		assertEquals(video, seen.get(3));
		assertTrue(feed(VideoFeedTask.FeedSource.ACCOUNT, null).isEmpty());
	}

	@Test
	public void commentsPostListAndDelete() throws Exception {
		createAndSignIn("alice");
		final String video = upload("Clip");
		seen.clear();
		run(new CommentPoster(new CommentPoster.Callback() {
			public void onCommentPosted(CommentModel comment) { seen.add(comment); }
			public void onCommentError(StatusModel status) { seen.add(status); }
		}, video, "alice", "Nice one"));
		CommentModel posted = (CommentModel) seen.get(0);
		assertEquals("alice", posted.username);

		List<CommentModel> comments = new ArrayList<CommentModel>();
		CommentsTask.Callback page = new CommentsTask.Callback() {
			public void onCommentsError() { seen.add("error"); }
			public void onPage(String pageToken, int total) { seen.add(total); }
		};
		run(new CommentsTask(comments, page, video, null));
		assertEquals(1, seen.get(1));
		assertEquals("Nice one", comments.get(0).text);

		run(new CommentDeleteTask(new CommentDeleteTask.Callback() {
			public void onSuccess(CommentModel comment) { seen.add(comment); }
			public void onDeleteError() { seen.add("error"); }
		}, comments.get(0)));
		assertEquals(posted.id, ((CommentModel) seen.get(2)).id);
		comments.clear();
		run(new CommentsTask(comments, page, video, null));
		assertEquals(0, seen.get(3));
	}

	@Test
	public void likesFollowsAndUsers() throws Exception {
		final UserModel alice = createAndSignIn("alice");
		String video = upload("Clip");
		UserModel bob = createAndSignIn("bob");
		LikeToggleTask.Callback like = new LikeToggleTask.Callback() {
			public void onVideoUpdated() { seen.add("ok"); }
			public void onError(LikeToggleTask origin) { seen.add(origin.getAction()); }
		};
		run(new LikeToggleTask(like, LikeToggleTask.LikeAction.LIKE), video);
		VideoModel liked = feed(VideoFeedTask.FeedSource.GAME, null).get(0);
		assertEquals(1, liked.like_count);
		assertTrue(liked.is_user_liking);
		run(new LikeToggleTask(like, LikeToggleTask.LikeAction.UNLIKE), video);
		assertEquals(0, feed(VideoFeedTask.FeedSource.GAME, null).get(0).like_count);

		FollowToggleTask.Callback follow = new FollowToggleTask.Callback() {
			public void onSuccess(FollowToggleTask origin) { seen.add(origin.getAction()); }
			public void onError(FollowToggleTask origin) { seen.add("error"); }
		};
		seen.clear();
		run(new FollowToggleTask(follow, FollowToggleTask.FollowAction.FOLLOW), alice.id);
		List<UserModel> followers = new ArrayList<UserModel>();
		run(new FollowListTask(followers, null, FollowListTask.ListType.FOLLOWERS, alice.id), (String) null);
		assertEquals("bob", followers.get(0).username);
		run(new UserLookupTask(new UserLookupTask.Callback() {
			public void onSuccess(UserModel user) { seen.add(user); }
			public void onError2(StatusModel status) { seen.add(status); }
		}, alice.id));
		UserModel looked = (UserModel) seen.get(1);
		assertEquals(1, looked.followers_count);
		assertTrue(looked.is_user_following);

		List<UserModel> following = new ArrayList<UserModel>();
		run(new FollowListTask(following, null, FollowListTask.ListType.FOLLOWING, bob.id), (String) null);
		assertEquals(alice.id, following.get(0).id);

		run(new FollowToggleTask(follow, FollowToggleTask.FollowAction.UNFOLLOW), alice.id);
		followers.clear();
		run(new FollowListTask(followers, null, FollowListTask.ListType.FOLLOWERS, alice.id), (String) null);
		assertTrue(followers.isEmpty());
		assertEquals(FollowToggleTask.FollowAction.UNFOLLOW, seen.get(2));
	}
}
