package com.mivovel.seawar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.dalvoza.googleship.seawar_2_1_5_android;
import com.dalvoza.googleship.GameLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The JNI helper calls, on the started game. */
@RunWith(RobolectricTestRunner.class)
public class ExtHelperTest {
	@Test
	public void helperCallsAnswerFromTheHostAndStartIntents() {
		seawar_2_1_5_android act = GameLaunch.launch().get();
		// Write and Read round-trip a value under a name.
		extHelper.Write("gold", "120");
		assertEquals("120", extHelper.Read("gold"));

		// Granted before the read, which needs READ_PHONE_STATE.
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", extHelper.ReadDeciveID());
		// A connected wifi network reads as "wifi".
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		assertEquals("wifi", extHelper.getMobileNetState());
		assertEquals(java.util.Locale.getDefault().getLanguage(), extHelper.LocalLanguage());

		extHelper.SendTelephoneMessage("5551234", "join my fleet");
		// getNextStartedActivity takes the intent off the queue, so each check sees the next one
		// started.
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals("smsto:5551234", sms.getDataString());
		assertEquals("join my fleet", sms.getStringExtra("sms_body"));

		// The second address becomes EXTRA_EMAIL and the last one EXTRA_CC.
		extHelper.SendEmail("me@example.com", "you@example.com", "Fleet", "come play", "boss@example.com");
		// The started intent is a chooser, and the mail intent sits in its EXTRA_INTENT.
		Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"you@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"boss@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Fleet", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("come play", mail.getStringExtra(Intent.EXTRA_TEXT));

		extHelper.OpenURL("http://localhost/news");
		assertEquals("http://localhost/news", shadowOf(act).getNextStartedActivity().getDataString());

		extHelper.SetEditorPos(10, 20, 0, 40);
		// idle runs the queued work that applies the editor position.
		shadowOf(Looper.getMainLooper()).idle();
		View editor = ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// A right padding of 0 reads back as 1.
		assertEquals("10,20,1,40", editor.getPaddingLeft() + "," + editor.getPaddingTop() + "," + editor.getPaddingRight() + "," + editor.getPaddingBottom());
	}
}
