/*
 * Shares a video link to KakaoTalk through the KC_b link client. It needs no login and keeps no
 * account state, so the account methods are empty or return false. One instance is made on first
 * use and reused.
 */
package com.norratia.android.share;

import android.content.Context;

import app.common.core.base.BaseFragment;

import com.b.KC_b;
import com.b.KC_c;
import com.b.KC_d;
import com.norratia.android.NorratiaSession;
import com.norratia.android.server.model.sdk.ShareModel;

public final class KakaoShare extends SocialPlatform
{
	private static KakaoShare instance = null;

	private KakaoShare() {
	}

	static KakaoShare getInstance()
	{
		if (instance == null)
		{
			instance = new KakaoShare();
		}
		return instance;
	}

	@Override
	public final void login(Context aContext)
	{
	}

	@Override
	public final void logout()
	{
	}

	@Override
	public final boolean isLoggedIn()
	{
		return false;
	}

	@Override
	public final void fetchUsername()
	{
	}

	@Override
	public final String getName()
	{
		return "KakaoTalk";
	}

	@Override
	public final boolean requiresLogin()
	{
		return false;
	}

	@Override
	public final void share(BaseFragment aFragment, final String videoId, final ShareModel shareOpts)
	{
		// The link-building work runs on the host activity's UI thread.
		aFragment.getHostActivity().runOnUiThread(new Runnable()
		{
			public final void run()
			{
				try
				{
					String title = shareOpts.title;

					// A null or empty title falls back to the session's default message title, and
					// then to an empty string.
					if (title == null || title.isEmpty())
					{
						title = NorratiaSession.getDefaultMessageTitle();
						if (title == null)
							title = "";
					}

					KC_b linkClient = KC_b.a(aFragment.getHostActivity().getApplicationContext());
					KC_d builder = linkClient.a();
					builder.a(title);
					// The same video link is passed twice, once without and once with the https
					// scheme.
					builder.a("www.videoshare.example/v/" + videoId, "https://www.videoshare.example/v/" + videoId);
					linkClient.a(builder.a(), aFragment.getHostActivity());
				} 
				catch (KC_c e)
				{
					// Only KC_c exceptions are caught and printed; any other exception propagates
					// on the UI thread.
					e.printStackTrace();
				}
			}
		}
		);
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.KAKAOTALK;
	}
}
