package com.norratia.android.share;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.common.core.base.BaseFragment;

import com.norratia.android.Norratia;
import com.norratia.android.UsernameFetchTask;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.social.oauth.OAuthRequestBuilder;
import com.norratia.android.ui.WebActivity;
import com.norratia.social.auth.OAuthService;
import com.norratia.social.auth.builder.api.ProviderConfig;
import com.norratia.social.auth.model.AccessToken;
import com.norratia.social.auth.model.HttpMethod;
import com.norratia.social.auth.model.OAuthRequest;

import java.util.Locale;

/**
 * A platform the web API posts the video to with the stored token sent in the uploaded call, so
 * share itself does nothing here. It signs in through WebActivity as FacebookShare does, with the
 * OAuth service of its provider config; the token is stored by AuthRedirectHandler.
 */
abstract class StoredTokenShare extends SocialPlatform
{
	/**
	 * The same value goes to the OAuth service and to WebActivity, so both expect one redirect
	 * address.
	 */
	private static final String CALLBACK = "http://videoshare.example/";

	private final Class<? extends ProviderConfig> provider;
	private final String scope;

	StoredTokenShare(Class<? extends ProviderConfig> provider, String scope)
	{
		this.provider = provider;
		this.scope = scope;
	}

	/** The stored token with its secret and refresh token, under the key ("<key>_token"), or null when signed out. */
	static AccessToken storedToken(String key)
	{
		// A stored token means signed in. A missing secret reads as empty and a missing refresh
		// token as null.
		String token = Norratia.getSharedPreferences().getString(key + "_token", null);
		return token == null ? null : new AccessToken(token, Norratia.getSharedPreferences().getString(key + "_secret", ""),
				Norratia.getSharedPreferences().getString(key + "_refresh_token", null));
	}

	private String key()
	{
		// Keys the token preferences, so YouTube gives youtube_token. The English locale keeps the
		// key stable.
		return getName().toLowerCase(Locale.ENGLISH);
	}

	private OAuthService createOAuthService()
	{
		// A new service on each call, so no token is held between calls.
		return new OAuthRequestBuilder().provider(provider).apiKey(ProviderConfig.API_KEY).apiSecret(ProviderConfig.API_SECRET).scope(scope).callback(CALLBACK).build();
	}

	/** Opens the sign-in page; an OAuth 1.0 service's request token is fetched off the UI thread first. */
	@Override
	public final void login(final Context aContext)
	{
		// When already signed in, no page opens.
		if (isLoggedIn())
		{
			return;
		}
		final OAuthService service = createOAuthService();
		// Compared as a string: "1.0" or "2.0", as getOAuthParams gives it.
		final boolean oauth1 = service.getOAuthParams().equals("1.0");
		new AsyncTask<Void, Void, AccessToken>()
		{
			@Override
			protected AccessToken doInBackground(Void... params)
			{
				// Fetching a 1.0 request token needs the network, so it runs here. A 2.0 service
				// needs none and gets null.
				return oauth1 ? service.getToken() : null;
			}

			@Override
			protected void onPostExecute(AccessToken requestToken)
			{
				// A 1.0 sign-in cannot open without a request token, so it is only logged.
				if (oauth1 && requestToken == null)
				{
					Norratia.Logger.error("No request token from " + getName());
					return;
				}
				Intent loginIntent = new Intent(aContext, WebActivity.class);
				// Runs on the UI thread; neither version sends a request while building the
				// address.
				loginIntent.putExtra("loginUrl", service.getLoginUrl(requestToken));
				// WebActivity gets what it needs to rebuild the same service, plus the request
				// token for the 1.0 exchange.
				loginIntent.putExtra("class", provider);
				loginIntent.putExtra("apiKey", ProviderConfig.API_KEY);
				loginIntent.putExtra("apiSecret", ProviderConfig.API_SECRET);
				loginIntent.putExtra("scope", scope);
				loginIntent.putExtra("callback", CALLBACK);
				loginIntent.putExtra("oauth", service.getOAuthParams());
				loginIntent.putExtra("token", requestToken);
				aContext.startActivity(loginIntent);
			}
		}.execute();
	}

	@Override
	public final void logout()
	{
		// Token keys use the lower-cased name and the username key uses the name as is. The
		// _expiration entry is cleared too, although storedToken does not read it.
		Norratia.getSharedPreferences().edit().remove(key() + "_token").remove(key() + "_secret").remove(key() + "_refresh_token")
				.remove(key() + "_expiration").remove(getName() + "Username").apply();
		Norratia.getAuthCenter().setLoggedIn(getName(), false);
	}

	@Override
	public final boolean isLoggedIn()
	{
		// Signed in only means a token is stored; its expiry is not checked.
		return storedToken(key()) != null;
	}

	@Override
	public final void fetchUsername()
	{
		AccessToken token = storedToken(key());
		if (token != null)
		{
			OAuthService service = createOAuthService();
			OAuthRequest request = new OAuthRequest(HttpMethod.GET, service.getEndpoint());
			// The request is signed here, on the calling thread; only the sending is left to the
			// task.
			service.authorizeRequest(token, request);
			(new UsernameFetchTask(request, service)).execute(new Void[0]);
		}
		else
		{
			Norratia.Logger.error("Attempted to get username for social platform " + getName() + " without access token!");
		}
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId, ShareModel shareOpts)
	{
	}
}
