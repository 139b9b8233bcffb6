package com.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for KakaoShare's link SDK: its client (not served by any registry here): a() starts a
 * message, a(message, activity) hands it to the KakaoTalk app as a link intent.
 */
public class KC_b
{
	private KC_b() {}

	public static KC_b a(Context context) throws KC_c
	{
		return new KC_b();
	}

	public KC_d a()
	{
		return new KC_d();
	}

	public void a(String message, Activity activity) throws KC_c
	{
		try
		{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://send?" + message)));
		}
		catch (RuntimeException e)
		{
			throw new KC_c(e.toString());
		}
	}
}
