package com.norratia.android.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import com.norratia.android.AuthListener;
import com.norratia.android.Norratia;
import com.norratia.android.SdkSettings;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.client.tabs.ClassRegistry;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.share.SocialPlatforms;
import com.norratia.android.ui.HubLaunch;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.loaders.CredentialsTask;
import com.norratia.android.ui.views.CustomWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webapi.WebApiServer;

/** The account screens in the hub against the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private WebApiServer server;
	private NorratiaActivity activity;

	@Before
	public void start() throws Exception {
		server = HubLaunch.startWebApi();
		Norratia.getSharedPreferences().edit().clear().commit();
		DeviceConfigStore.createProfile("pilot1", "secret1", "pilot1@example.org");
		activity = HubLaunch.open(NorratiaActivity.DEFAULT_MODE);
	}

	@After
	public void stop() {
		System.clearProperty(DeviceConfigStore.HOST_PROPERTY);
		server.stop();
	}

	private void await(Callable<Boolean> done) throws Exception {
		assertTrue(HubLaunch.waitFor(done));
	}

	private <T extends BaseFragment> T show(T fragment) {
		activity.getTabFragmentManager().pushFragment(fragment);
		shadowOf(Looper.getMainLooper()).idle();
		return fragment;
	}

	/** The fragment pushed last over the current tab. */
	private Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(NorratiaUtils.getResourceId("id", "norratia_main"));
	}

	private static View view(Fragment fragment, String id) {
		return fragment.getView().findViewById(NorratiaUtils.getResourceId("id", id));
	}

	private static void type(Fragment fragment, String id, String text) {
		((EditText) view(fragment, id)).setText(text);
	}

	/** Waits for the next alert dialog, checks its message and presses the given button. */
	private void answer(final String message, int button) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (message != null)
			assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String string(String name) {
		return NorratiaUtils.getStringResource(name);
	}

	@Test
	public void signInShowsTheProfileAndSignOutClearsIt() throws Exception {
		final List<String> told = new ArrayList<String>();
		Norratia.getAuthCenter().addAuthListener(new AuthListener() {
			public void onAuthChange(String source, boolean authed) { told.add(source + " " + authed); }
			public void onUsernameUpdate(String source) { told.add(source); }
		});
		activity.getTabBar().get(2).getDisplayView().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Fragment profile = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + activity.getViewPager().getId() + ":2");
		view(profile, "signIn").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SignInFragment signIn = (SignInFragment) top();
		type(signIn, "username", "pilot1");
		type(signIn, "password", "wrong11");
		view(signIn, "signIn").performClick();
		answer(string("norratiaInvalidUsernameOrPassword"), DialogInterface.BUTTON_NEUTRAL);

		type(signIn, "password", "secret1");
		view(signIn, "signIn").performClick();
		await(new Callable<Boolean>() {
			public Boolean call() { return SocialPlatforms.getService(SocialPlatforms.PlatformType.NORRATIA).isLoggedIn(); }
		});
		await(new Callable<Boolean>() {
			public Boolean call() { return told.contains("Norratia"); }
		});
		assertEquals("pilot1", ((TextView) view(profile, "username")).getText().toString());

		AccountFragment settings = show(new AccountFragment());
		assertEquals(string("norratiaSignOut"), settings.signOutButtons.get(0).getText().toString());
		assertEquals("pilot1", settings.usernames.get(0).getText().toString());
		settings.signOutButtons.get(0).performClick();
		answer(null, DialogInterface.BUTTON_POSITIVE);
		await(new Callable<Boolean>() {
			public Boolean call() { return told.contains("Norratia false"); }
		});
		assertFalse(SocialPlatforms.getService(SocialPlatforms.PlatformType.NORRATIA).isLoggedIn());
		assertEquals(string("norratiaSignIn"), settings.signOutButtons.get(0).getText().toString());
		assertEquals(string("norratiaNoAccountLinked"), settings.usernames.get(0).getText().toString());
	}

	@Test
	public void signInErrorOtherThanCredentialsShowsTheServersReason() throws Exception {
		Norratia.initKeyAndSecret("devkey", "othersecret", "Fleetcraft");
		SignInFragment signIn = show(new SignInFragment());
		type(signIn, "username", "pilot1");
		type(signIn, "password", "secret1");
		view(signIn, "signIn").performClick();
		answer("Invalid developer key or signature", DialogInterface.BUTTON_NEUTRAL);
	}

	@Test
	public void createProfileFlagsFieldsWhileTypingAndSignsIn() throws Exception {
		final CreateProfileFragment create = show(new CreateProfileFragment());
		// An empty form, sent with the focus in a field: each field asks to be filled, nothing is sent.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		view(create, "username").requestFocus();
		view(create, "createProfile").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(string("norratiaUsernameEnter"), ((EditText) view(create, "username")).getError().toString());
		assertEquals(string("norratiaPasswordEnter"), ((EditText) view(create, "password")).getError().toString());
		assertEquals(string("norratiaEmailEnter"), ((EditText) view(create, "email")).getError().toString());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		type(create, "username", "pilot1");
		view(create, "username").getOnFocusChangeListener().onFocusChange(view(create, "username"), false);
		await(new Callable<Boolean>() {
			public Boolean call() { return ((EditText) view(create, "username")).getError() != null; }
		});
		assertEquals(string("norratiaUsernameInUse"), ((EditText) view(create, "username")).getError().toString());
		type(create, "password", "abc");
		view(create, "password").getOnFocusChangeListener().onFocusChange(view(create, "password"), false);
		assertEquals(string("norratiaPasswordMinCharacters"), ((EditText) view(create, "password")).getError().toString());

		type(create, "username", "pilot2");
		type(create, "password", "secret2");
		type(create, "email", "pilot2@example.org");
		view(create, "createProfile").performClick();
		answer(string("norratiaEmailEntered").replace("%@", "pilot2@example.org"), DialogInterface.BUTTON_POSITIVE);
		await(new Callable<Boolean>() {
			public Boolean call() { return SocialPlatforms.getService(SocialPlatforms.PlatformType.NORRATIA).isLoggedIn(); }
		});
		assertEquals("pilot2", Norratia.getSharedPreferences().getString("NorratiaUsername", null));
		assertEquals("pilot2@example.org", Norratia.getSharedPreferences().getString("NorratiaEmail", null));
	}

	@Test
	public void forgotPasswordSendsTheResetForTheEmailTyped() throws Exception {
		SignInFragment signIn = show(new SignInFragment());
		view(signIn, "forgotPassword").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ForgotPasswordFragment forgot = (ForgotPasswordFragment) top();
		type(forgot, "usernameOrEmail", "pilot1@example.org");
		view(forgot, "resetPassword").performClick();
		answer(string("norratiaWeveEmailedYou"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Collections.singletonList("pilot1@example.org"), server.getPasswordResets());

		forgot = show(new ForgotPasswordFragment());
		type(forgot, "usernameOrEmail", "nobody@example.org");
		view(forgot, "resetPassword").performClick();
		answer(string("norratiaTryAgainLater"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, server.getPasswordResets().size());
	}

	@Test
	public void changeEmailThenPassword() throws Exception {
		signIn();
		AccountFragment settings = show(new AccountFragment());
		view(settings, "editProfileLayout").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment edit = top();
		view(edit, "changeEmailLayout").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CredentialsFragment email = (CredentialsFragment) top();
		type(email, "currentPasswordEditText", "secret1");
		type(email, "newCredEditText", "ace@example.org");
		type(email, "newCredAgainEditText", "ace@example.org");
		view(email, "changeCredButton").performClick();
		answer(string("norratiaSuccessfullyChangedEmail"), DialogInterface.BUTTON_NEUTRAL);

		activity.onBackPressed();
		view(edit, "changePasswordLayout").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CredentialsFragment password = (CredentialsFragment) top();
		type(password, "currentPasswordEditText", "secret1");
		type(password, "newCredEditText", "secret9");
		type(password, "newCredAgainEditText", "secret9");
		view(password, "changeCredButton").performClick();
		answer(string("norratiaSuccessfullyChangedPassword"), DialogInterface.BUTTON_NEUTRAL);

		assertEquals("ace@example.org", DeviceConfigStore.login("pilot1", "secret9").response.user.email);
		assertEquals(410, DeviceConfigStore.login("pilot1", "secret1").status.status_code);

		// Back on the settings, signing out leaves the own row unlinked.
		activity.onBackPressed();
		activity.onBackPressed();
		settings.signOutButtons.get(0).performClick();
		answer(null, DialogInterface.BUTTON_POSITIVE);
		await(new Callable<Boolean>() {
			public Boolean call() { return !Norratia.getAuthCenter().isLoggedIn("Norratia"); }
		});
		assertEquals(string("norratiaSignIn"), settings.signOutButtons.get(0).getText().toString());
		assertEquals(string("norratiaNoAccountLinked"), settings.usernames.get(0).getText().toString());
	}

	@Test
	public void settingsListPlatformsKeepVoiceOverlayAndOpenLegalPages() throws Exception {
		System.setProperty("norratia.legal.url", "file:///legal");
		try {
			AccountFragment settings = show(new AccountFragment());
			assertEquals(5, settings.platforms.size());
			assertEquals(string("norratiaTwitter"), ((TextView) ((ViewGroup) settings.usernames.get(2).getParent())
					.getChildAt(0)).getText().toString());
			assertEquals(string("norratiaSignIn"), settings.signOutButtons.get(1).getText().toString());

			view(settings, "voice_overlay_button").performClick();
			answer(null, DialogInterface.BUTTON_POSITIVE);
			assertTrue(SdkSettings.isVoiceOverlayEnabled());
			settings = show(new AccountFragment());
			assertEquals(string("norratiaOn"), ((TextView) view(settings, "voice_overlay_status_text")).getText().toString());

			view(settings, "termsOfServiceLayout").performClick();
			shadowOf(Looper.getMainLooper()).idle();
			CustomWebView web = (CustomWebView) top().getView()
					.findViewById(NorratiaUtils.getResourceId("id", "webView"));
			assertEquals("file:///legal/app/v2/legal/tos/index.html", shadowOf(web.getWebView()).getLastLoadedUrl());
		} finally {
			System.clearProperty("norratia.legal.url");
		}
	}

	@Test
	public void settingsRebuiltOnTheSameFragmentShowAndActOnTheirRows() throws Exception {
		AccountFragment settings = show(new AccountFragment());
		// The hub rebuilds a stale fragment's view on the same fragment.
		ClassRegistry.invalidate(AccountFragment.class);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup ownRow = (ViewGroup) ((ViewGroup) view(settings, "settings_items")).getChildAt(0);
		assertEquals(string("norratiaNoAccountLinked"), ((TextView) ((ViewGroup) ownRow.getChildAt(1)).getChildAt(1)).getText().toString());
		TextView signIn = (TextView) ownRow.getChildAt(2);
		assertEquals(string("norratiaSignIn"), signIn.getText().toString());
		signIn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top() instanceof SignInFragment);
	}

	@Test
	public void passwordFormAndItsSuccessSurviveTheHubBeingRecreated() throws Exception {
		ActivityController<NorratiaActivity> hub = signedInHub();
		CredentialsFragment password = show(new CredentialsFragment(CredentialsTask.CredentialType.PASSWORD));
		type(password, "currentPasswordEditText", "secret1");
		type(password, "newCredEditText", "secret9");
		type(password, "newCredAgainEditText", "secret9");
		view(password, "changeCredButton").performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		ShadowAlertDialog.reset();

		// The device turns while the success shows: the form and its dialog come back as they were.
		activity = hub.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		password = (CredentialsFragment) top();
		assertEquals(string("norratiaChangePassword"), ((TextView) view(password, "changeCredButton")).getText().toString());
		answer(string("norratiaSuccessfullyChangedPassword"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("", ((EditText) view(password, "newCredEditText")).getText().toString());
	}

	@Test
	public void signOutConfirmationSurvivesTheHubBeingRecreated() throws Exception {
		ActivityController<NorratiaActivity> hub = signedInHub();
		AccountFragment settings = show(new AccountFragment());
		settings.signOutButtons.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();

		// The device turns while the confirmation shows: it comes back and signs out.
		activity = hub.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		settings = (AccountFragment) top();
		answer(string("norratiaAreYouSure"), DialogInterface.BUTTON_POSITIVE);
		await(new Callable<Boolean>() {
			public Boolean call() { return !Norratia.getAuthCenter().isLoggedIn("Norratia"); }
		});
		assertEquals(string("norratiaSignIn"), settings.signOutButtons.get(0).getText().toString());
	}

	private void signIn() {
		AuthTokenModel auth = DeviceConfigStore.login("pilot1", "secret1").response;
		Norratia.getSharedPreferences().edit().putString("NorratiaEmail", auth.user.email).putString("NorratiaUsername", "pilot1")
				.putString("NorratiaUserToken", auth.auth_token).putString("NorratiaUserId", auth.user.id).commit();
	}

	/** The hub opened for the signed-in pilot1, its controller kept so a test can recreate it. */
	private ActivityController<NorratiaActivity> signedInHub() {
		signIn();
		ActivityController<NorratiaActivity> hub = Robolectric.buildActivity(NorratiaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NorratiaActivity.class).putExtra("mode", NorratiaActivity.DEFAULT_MODE)).setup();
		activity = hub.get();
		return hub;
	}
}
