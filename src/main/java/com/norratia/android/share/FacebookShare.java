/*
 * Keeps a Facebook login as a token and an expiration time in seconds, both stored in shared
 * preferences. The login counts only while that expiration is more than 1200 seconds ahead. login
 * opens WebActivity with the OAuth login URL when no usable token exists. logout clears the stored
 * values and reports the platform as logged out. fetchUsername signs a request to the service
 * endpoint with the stored token.
 */
package com.norratia.android.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.common.core.base.BaseFragment;

import com.norratia.social.auth.builder.api.FacebookAppConfig;
import com.norratia.social.auth.model.AccessToken;
import com.norratia.social.auth.model.HttpMethod;
import com.norratia.social.auth.model.OAuthRequest;
import com.norratia.android.Norratia;
import com.norratia.android.UsernameFetchTask;
import com.norratia.android.server.social.oauth.OAuthRequestBuilder;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.ui.WebActivity;
import com.norratia.social.auth.OAuthService;

import java.util.Calendar;
import java.util.TimeZone;

public final class FacebookShare extends SocialPlatform
{
	private static FacebookShare instance = null;

	private FacebookShare() {
	}

	static FacebookShare getInstance()
	{
		if (instance == null) 
		{
			instance = new FacebookShare();
		}
		return instance;
	}

	// A stored token counts only while it is valid for more than another 20 minutes
	public static AccessToken getStoredToken()
	{
		// This stays true when the expiration is missing or can't be parsed, so those cases return
		// null. Example: with the UTC clock at 1,000,000 s, an expiration of 1,001,200 is rejected
		// and 1,001,201 is accepted.
		boolean expired = true;
		SharedPreferences prefs = Norratia.getSharedPreferences();
		String expires = prefs.getString("facebook_expiration", null);
		if (expires != null)
		{
			try
			{
				Long expiration = Long.parseLong(expires);
				if (expiration > (Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000) + 1200)
				{
					expired = false;
				}
			}
			catch (Exception e)
			{
				System.out.println("Could not parse expiration: " + expires);
			}
		}
		if (expired)
		{
			return null;
		}

		// The stored token is paired with an empty second value.
		return new AccessToken(prefs.getString("facebook_token", ""), "");
	}

	private static OAuthService createOAuthService()
	{
		// The key, secret, scope and callback here are the same values that login passes as extras
		// to WebActivity.
		return new OAuthRequestBuilder().provider(FacebookAppConfig.class).apiKey(FacebookAppConfig.API_KEY).apiSecret(FacebookAppConfig.API_SECRET).scope("publish_actions").callback("http://videoshare.example/").build();
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId, ShareModel shareOpts)
	{
	}

	@Override
	public final void login(Context aContext)
	{
		SharedPreferences prefs = Norratia.getSharedPreferences();
		String token = prefs.getString("facebook_token", null);
		// A stored token that is still more than 1200 seconds from expiry ends the method without
		// opening a login screen. Otherwise, or when there is no token, the login flow starts.
		if (token != null)
		{
			boolean expired = true;
			String expires = prefs.getString("facebook_expiration", null);
			if (expires != null)
			{
				try
				{
					Long expiration = Long.parseLong(expires);
					if (expiration > (Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000) + 1200)
					{
						expired = false;
					}
				}
				catch (Exception e)
				{
					System.out.println("Could not parse expiration: " + expires);
				}
			}
			if (!expired)
			{
				return;
			}
		}
		OAuthService service = FacebookShare.createOAuthService();

		Intent loginIntent = new Intent(aContext, WebActivity.class);
		// The login URL is requested with a null request token.
		loginIntent.putExtra("loginUrl", service.getLoginUrl(null));
		loginIntent.putExtra("class", FacebookAppConfig.class);
		loginIntent.putExtra("apiKey", FacebookAppConfig.API_KEY);
		loginIntent.putExtra("apiSecret", FacebookAppConfig.API_SECRET);
		loginIntent.putExtra("scope", "publish_actions");
		loginIntent.putExtra("callback", "http://videoshare.example/");
		loginIntent.putExtra("oauth", service.getOAuthParams());
		aContext.startActivity(loginIntent);
	}

	@Override
	public final void logout()
	{
		// Removes the token, its expiration and the cached username together, then reports
		// "Facebook", the name getName returns, as logged out.
		Norratia.getSharedPreferences()
			.edit()
			.remove("facebook_token")
			.remove("facebook_expiration")
			.remove("FacebookUsername")
			.apply();

		Norratia.getAuthCenter().setLoggedIn("Facebook", false);
	}

	@Override
	public final boolean isLoggedIn()
	{
		// True exactly when getStoredToken accepts the stored expiration.
		return FacebookShare.getStoredToken() != null;
	}

	@Override
	public final void fetchUsername()
	{
		AccessToken token = FacebookShare.getStoredToken();
		if (token != null)
		{
			Norratia.Logger.verbose("Attempting to get username for social service " + getName());
			OAuthService service = FacebookShare.createOAuthService();
			OAuthRequest request = new OAuthRequest(HttpMethod.GET, service.getEndpoint());
			// The request is signed with the stored token before the fetch task runs it; without a
			// valid token, only an error is logged.
			service.authorizeRequest(token, request);
			(new UsernameFetchTask(request, service)).execute(new Void[0]);
		}
		else
		{
			Norratia.Logger.error("Attempted to get username for social platform " + getName() + " without access token!");
		}
	}

	@Override
	public final String getName()
	{
		return "Facebook";
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.FACEBOOK;
	}
}
