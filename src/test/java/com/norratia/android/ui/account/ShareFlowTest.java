package com.norratia.android.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import app.res.NorratiaUtils;

import com.dalvoza.googleship.GameLaunch;
import com.mivovel.seawar.NorratiaTools;
import com.norratia.android.Norratia;
import com.norratia.android.SdkSettings;
import com.norratia.android.UploadService;
import com.norratia.android.core.ClipBatch;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.api.client.RefreshToken;
import com.norratia.android.server.feed.FeedType;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.server.social.oauth.OAuthRequestBuilder;
import com.norratia.android.share.SocialPlatform;
import com.norratia.android.share.SocialPlatforms;
import com.norratia.android.share.SocialPlatforms.PlatformType;
import com.norratia.android.ui.HubLaunch;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.ReplayActivity;
import com.norratia.android.ui.WebActivity;
import com.norratia.android.ui.adapters.ReplayPlayerControl;
import com.norratia.social.auth.OAuthService;
import com.norratia.social.auth.builder.api.ProviderConfig;
import com.norratia.social.auth.builder.api.TwitterAppConfig;
import com.norratia.social.auth.builder.api.YouTubeAppConfig;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import recorder.ClipRecorder;
import signin.SignInServer;
import webapi.WebApiServer;

/** Recording, sharing, replay and third-party sign-in through the real classes, from the hub. */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
	private WebApiServer api;
	private SignInServer signIn;

	@Before
	public void start() throws Exception {
		api = HubLaunch.startWebApi();
		signIn = new SignInServer(0, "Ann Player", Collections.singletonMap("fleetcraft-share", "fleetcraft-share-secret"));
		System.setProperty(OAuthRequestBuilder.HOST_PROPERTY, "http://127.0.0.1:" + signIn.getPort());
	}

	@After
	public void stop() {
		System.clearProperty(DeviceConfigStore.HOST_PROPERTY);
		System.clearProperty(OAuthRequestBuilder.HOST_PROPERTY);
		api.stop();
		signIn.stop();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		assertTrue(HubLaunch.waitFor(condition));
	}

	private static View view(Activity activity, String id) {
		return activity.findViewById(NorratiaUtils.getResourceId("id", id));
	}

	private static NorratiaActivity openHub() {
		return HubLaunch.open(0);
	}

	private static ClipBatch record() {
		NorratiaTools.isRecording();
		Norratia.startRecording();
		Norratia.stopRecording();
		return Norratia.getVideoToShare();
	}

	@Test
	public void recordingControlsYieldTheClipTheShareTabShows() throws Exception {
		// The game, once started, drives the recording through NorratiaTools.
		GameLaunch.launch();
		NorratiaTools.videoRecordStart();
		await(() -> NorratiaTools.isRecording());
		ClipBatch before = Norratia.getVideoToShare();
		NorratiaTools.videoRecordPause();
		await(() -> !NorratiaTools.isRecording());
		NorratiaTools.videoRecordResume();
		await(() -> NorratiaTools.isRecording());
		NorratiaTools.videoRecordStop();
		await(() -> Norratia.getVideoToShare() != before);
		ClipBatch clip = Norratia.getVideoToShare();
		assertTrue(clip.ready);
		assertEquals(2000000.0, clip.duration, 100000.0);

		NorratiaActivity hub = openHub();
		assertEquals(View.VISIBLE, view(hub, "thumbnailButton").getVisibility());
		assertTrue(view(hub, "share").isEnabled());
	}

	@Test
	public void sharingUploadsWithTheTitleAndMailsTheLink() throws Exception {
		Norratia.getSharedPreferences().edit()
			.putString("NorratiaUserToken", DeviceConfigStore.createProfile("annplayer", "secret1", "ann@example.org").response.auth_token)
			.putString("youtube_token", "yt-token").putString("youtube_refresh_token", "yt-refresh")
			.putString("niconico_token", "nico-token").putString("niconico_refresh_token", "nico-refresh").commit();
		record();
		NorratiaActivity hub = openHub();
		for (String slot : new String[] { "share_0_0", "share_1_0", "share_1_1" })
			view(hub, slot).performClick();
		// Twitter is not signed in: its slot starts the sign-in and stays off.
		view(hub, "share_0_1").performClick();
		await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertEquals(WebActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		assertTrue(view(hub, "share_1_1").isSelected());
		assertFalse(view(hub, "share_0_1").isSelected());

		((EditText) view(hub, "description")).setText("Sunk the fleet");
		view(hub, "share").performClick();
		Intent upload = shadowOf(hub).getNextStartedService();
		String serialized = upload.getStringExtra("serialized");
		assertFalse(serialized.contains("TWITTER"));
		for (String token : new String[] { "yt-token", "yt-refresh", "nico-token", "nico-refresh" })
			assertTrue(serialized.contains("\"" + token + "\""));
		Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		VideoModel video = DeviceConfigStore.getAccountVideos(FeedType.RECENT, null).response.video_list.get(0);
		assertEquals("Sunk the fleet", video.title);
		assertEquals(View.VISIBLE, view(hub, "tabbar_progress").getVisibility());
		Intent chooser = shadowOf(hub).getNextStartedActivityForResult().intent;
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("Sunk the fleet", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Watch my battle: https://www.videoshare.example/v/" + video.video_id, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anUploadTheServerRefusesOffersARetry() throws Exception {
		record();
		NorratiaActivity hub = openHub();
		view(hub, "share").performClick();
		// Not signed in to the video service: the reserve is refused.
		Robolectric.buildIntentService(UploadService.class, shadowOf(hub).getNextStartedService()).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.Button share = (android.widget.Button) view(hub, "share");
		assertEquals(NorratiaUtils.getStringResource("norratiaRetry"), share.getText().toString());
		assertTrue(share.isEnabled());
		assertEquals(0, DeviceConfigStore.getGameVideos(FeedType.RECENT, null).response.video_list.size());
	}

	@Test
	public void theThumbnailReplaysTheClipWithItsVoiceAndClosesAtTheEnd() throws Exception {
		SdkSettings.setVoiceOverlayEnabled(true);
		ClipBatch clip = record();
		assertTrue(clip.hasVoiceTrack());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getVideoUri()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getVoiceUri()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		NorratiaActivity hub = openHub();
		view(hub, "thumbnailButton").performClick();
		Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
		assertEquals(ReplayActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("serialized").contains(clip.getVoiceUri()));

		ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
		TextureView surface = findTexture((ViewGroup) replay.getWindow().getDecorView());
		// The display gives the view its surface.
		SurfaceTexture texture = new SurfaceTexture(0);
		surface.setSurfaceTexture(texture);
		surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(replay.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertTrue(replay.isFinishing());
	}

	private static TextureView findTexture(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextureView)
				return (TextureView) child;
			if (child instanceof ViewGroup && findTexture((ViewGroup) child) != null)
				return findTexture((ViewGroup) child);
		}
		return null;
	}

	private static WebView findWebView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof WebView)
				return (WebView) child;
			if (child instanceof ViewGroup && findWebView((ViewGroup) child) != null)
				return findWebView((ViewGroup) child);
		}
		return null;
	}

	/**
	 * The person approves on the page WebActivity shows, which sends the browser to the callback;
	 * a grant that isn't the provider's (a forged code or verifier) comes back refused.
	 */
	private static void approve(WebActivity web, boolean genuine) throws Exception {
		WebView page = findWebView((ViewGroup) web.getWindow().getDecorView());
		HttpURLConnection approve = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		approve.setInstanceFollowRedirects(false);
		String callback = approve.getHeaderField("Location");
		if (!genuine)
			callback = callback.replaceAll("(code|oauth_verifier)=[^&]*", "$1=forged");
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		assertTrue(web.isFinishing());
	}

	@Test
	public void signingInThroughWebActivityStoresTheTokenAndBackCancels() throws Exception {
		SocialPlatform facebook = SocialPlatforms.getService(PlatformType.FACEBOOK);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		facebook.login(host);
		Intent login = shadowOf(host).getNextStartedActivity();

		WebActivity back = Robolectric.buildActivity(WebActivity.class, login).setup().get();
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertFalse(facebook.isLoggedIn());

		approve(Robolectric.buildActivity(WebActivity.class, login).setup().get(), true);
		await(() -> "Ann Player".equals(facebook.getUsername()));
		assertTrue(facebook.isLoggedIn());
		assertTrue(Norratia.getAuthCenter().isLoggedIn("Facebook"));
	}

	/**
	 * Signs in to the platform of a settings row (0 the video service, then Facebook, Twitter,
	 * YouTube, NicoNico) through WebActivity, which covers the hub while it shows, after backing
	 * out of the page once and having a grant refused once, then signs out.
	 */
	private static void signInAndOutFromSettingsRow(int row) throws Exception {
		ActivityController<NorratiaActivity> hubController = Robolectric.buildActivity(NorratiaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NorratiaActivity.class).putExtra("mode", 0)).setup();
		NorratiaActivity hub = hubController.get();
		AccountFragment settings = new AccountFragment();
		hub.getTabFragmentManager().pushFragment(settings);
		shadowOf(Looper.getMainLooper()).idle();
		SocialPlatform platform = settings.platforms.get(row);
		for (int attempt = 0; attempt < 3; attempt++) {
			settings.signOutButtons.get(row).performClick();
			await(() -> shadowOf(hub).peekNextStartedActivity() != null);
			WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
			hubController.pause();
			if (attempt == 0)
				web.onBackPressed();
			else
				approve(web, attempt == 2);
			hubController.resume();
			if (attempt < 2) {
				assertFalse(platform.isLoggedIn());
				assertEquals(NorratiaUtils.getStringResource("norratiaNoAccountLinked"), settings.usernames.get(row).getText().toString());
				assertEquals(NorratiaUtils.getStringResource("norratiaSignIn"), settings.signOutButtons.get(row).getText().toString());
			}
		}
		await(() -> "Ann Player".equals(settings.usernames.get(row).getText().toString()));
		assertEquals(NorratiaUtils.getStringResource("norratiaSignOut"), settings.signOutButtons.get(row).getText().toString());
		settings.signOutButtons.get(row).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(platform.isLoggedIn());
		assertEquals(NorratiaUtils.getStringResource("norratiaNoAccountLinked"), settings.usernames.get(row).getText().toString());
		assertEquals(NorratiaUtils.getStringResource("norratiaSignIn"), settings.signOutButtons.get(row).getText().toString());
	}

	private static OAuthService service(Class<?> provider) {
		return new OAuthRequestBuilder().provider(provider).apiKey(ProviderConfig.API_KEY).apiSecret(ProviderConfig.API_SECRET)
				.callback("http://videoshare.example/").build();
	}

	@Test
	public void anOAuth2PlatformSignsInFromItsSettingsRowAndAForgedCodeIsRefused() throws Exception {
		signInAndOutFromSettingsRow(3);
		assertNull(service(YouTubeAppConfig.class).exchangeToken(null, new RefreshToken("forged")));
	}

	@Test
	public void anOAuth1PlatformSignsInFromItsSettingsRowAndAForgedVerifierIsRefused() throws Exception {
		signInAndOutFromSettingsRow(2);
		OAuthService twitter = service(TwitterAppConfig.class);
		assertNull(twitter.exchangeToken(twitter.getToken(), new RefreshToken("forged")));
	}

	@Test
	public void theGameRecordsBeforeItSetsTheDeveloperKey() throws Exception {
		Norratia.initKeyAndSecret(null, null, null);
		assertTrue(record().ready);
	}

	@Test
	public void aRecordingWhoseMergedFileCannotBeWrittenKeepsItsClips() throws Exception {
		NorratiaTools.isRecording();
		final ClipRecorder device = new ClipRecorder();
		Norratia.setRecorder(new Norratia.Recorder() {
			public void start() {
				device.start();
			}

			public void pause() {
				device.pause();
			}

			public void resume() {
				device.resume();
			}

			public ClipBatch stop() {
				ClipBatch batch = device.stop();
				// A folder stands where the merged file goes, so writing it fails.
				batch.getMergedFile().mkdirs();
				return batch;
			}
		});
		try {
			Norratia.startRecording();
			Norratia.pauseRecording();
			Norratia.resumeRecording();
			Norratia.stopRecording();
		} finally {
			Norratia.setRecorder(device);
		}
		ClipBatch clip = Norratia.getVideoToShare();
		assertEquals(2, clip.clipCount);
		assertFalse(clip.ready);
		for (int i = 0; i < clip.clipCount; i++)
			assertTrue(new File(clip.getClipPath(i)).exists());
	}

	@Test
	public void aReplayWhoseClipCannotBeOpenedOrWhichIsReleasedRefusesCalls() throws Exception {
		ClipBatch clip = record();
		ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getVideoUri()), new IOException("unreadable"));
		ReplayPlayerControl control = new ReplayPlayerControl(new MediaPlayer(), null);
		try {
			control.setDataSource(clip.getVideoUri(), null);
			fail();
		} catch (IOException expected) {
			// the clip can't be opened
		}
		control.startPreparing();
		assertFalse(control.isPrepared());
		// The media controller still polls the position once the player is released.
		control.release();
		assertEquals(-1, control.getCurrentPosition());
	}

	@Test
	public void aSignInPageRecreatedByARotationStillCancelsOnBack() throws Exception {
		SocialPlatform facebook = SocialPlatforms.getService(PlatformType.FACEBOOK);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		facebook.login(host);
		ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		page.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		page.get().onBackPressed();
		assertTrue(page.get().isFinishing());
		assertFalse(facebook.isLoggedIn());
	}

	@Test
	public void aReplayWhoseVoiceEndsFirstPlaysOnAndClosesWithTheVideo() throws Exception {
		SdkSettings.setVoiceOverlayEnabled(true);
		ClipBatch clip = record();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getVideoUri()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getVoiceUri()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		NorratiaActivity hub = openHub();
		view(hub, "thumbnailButton").performClick();
		Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
		ReplayActivity replay = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
		TextureView surface = findTexture((ViewGroup) replay.getWindow().getDecorView());
		SurfaceTexture texture = new SurfaceTexture(0);
		surface.setSurfaceTexture(texture);
		surface.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertFalse(replay.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(replay.isFinishing());
	}

	@Test
	public void aLinkWithoutAHostOnASignInPageOpensOutsideTheApp() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Facebook signs in over OAuth 2.0, Twitter over OAuth 1.0.
		for (PlatformType type : new PlatformType[] { PlatformType.FACEBOOK, PlatformType.TWITTER }) {
			SocialPlatforms.getService(type).login(host);
			await(() -> shadowOf(host).peekNextStartedActivity() != null);
			WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
			WebView page = findWebView((ViewGroup) web.getWindow().getDecorView());
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@videoshare.example"));
			Intent mail = shadowOf(web).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, mail.getAction());
			assertEquals("mailto:help@videoshare.example", mail.getDataString());
		}
	}
}
