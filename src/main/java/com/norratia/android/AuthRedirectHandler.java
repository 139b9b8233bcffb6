package com.norratia.android;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norratia.a.a.d.KC_i;
import com.norratia.android.server.api.client.RefreshToken;
import com.norratia.android.share.SocialPlatforms;
import com.norratia.social.auth.KC_b;
import com.norratia.social.auth.OAuthService;
import com.norratia.social.auth.model.AccessToken;

import java.util.Locale;

/**
 * Hands a sign-in redirect back to the service that asked for it: the code (or OAuth 1.0
 * verifier) in the redirect is exchanged for a token off the UI thread, the token is stored under
 * the platform's name ("<name>_token", "<name>_secret", "<name>_refresh_token",
 * "<name>_expiration") and the auth center is told; then the platform's username is fetched.
 */
public final class AuthRedirectHandler
{
	private AuthRedirectHandler() {}

	public static void handleRedirect(String url, KC_b authCallback)
	{
		handleRedirect(url, authCallback, null);
	}

	public static void handleRedirect(String url, KC_b authCallback, final KC_i requestToken)
	{
		final OAuthService service = (OAuthService) authCallback;
		Uri uri = Uri.parse(url);
		String code = uri.getQueryParameter("code");
		final String grant = code != null ? code : uri.getQueryParameter("oauth_verifier");
		if (grant == null)
		{
			Norratia.Logger.warn("Sign-in to " + service.getName() + " was not granted");
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				AccessToken token = service.exchangeToken((AccessToken) requestToken, new RefreshToken(grant));
				if (token == null)
				{
					return;
				}
				String key = service.getName().toLowerCase(Locale.ENGLISH);
				Norratia.getSharedPreferences().edit().putString(key + "_token", token.getToken())
						.putString(key + "_secret", token.getSecret())
						.putString(key + "_refresh_token", token.getRefreshToken())
						.putString(key + "_expiration", String.valueOf(System.currentTimeMillis() / 1000 + token.getExpiresIn()))
						.apply();
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						Norratia.getAuthCenter().setAuthenticated(service.getName(), true);
						for (SocialPlatforms.PlatformType type : SocialPlatforms.PlatformType.values())
							if (SocialPlatforms.getService(type).getName().equals(service.getName()))
								SocialPlatforms.getService(type).fetchUsername();
					}
				});
			}
		}).start();
	}
}
