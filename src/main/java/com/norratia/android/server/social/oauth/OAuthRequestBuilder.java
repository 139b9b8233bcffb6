package com.norratia.android.server.social.oauth;

import android.net.Uri;

import com.norratia.android.server.api.client.RefreshToken;
import com.norratia.social.auth.OAuthService;
import com.norratia.social.auth.builder.api.FacebookAppConfig;
import com.norratia.social.auth.model.AccessToken;
import com.norratia.social.auth.model.AuthParams;
import com.norratia.social.auth.model.HttpMethod;
import com.norratia.social.auth.model.OAuthRequest;

import org.json.JSONObject;

import java.util.HashMap;

/** Builds the OAuth 2.0 service of a provider (a FacebookAppConfig class) for this app's keys. */
public class OAuthRequestBuilder
{
	/**
	 * System property: a base URL such as http://127.0.0.1:8091 that the provider's addresses are
	 * sent to in place of their own scheme and host. Unset, they go to the provider.
	 */
	public static final String HOST_PROPERTY = "norratia.signin.url";

	private Class<?> provider;
	private String apiKey;
	private String apiSecret;
	private String scope;
	private String callback;

	public OAuthRequestBuilder provider(Class<?> providerClass)
	{
		provider = providerClass;
		return this;
	}

	public OAuthRequestBuilder apiKey(String key)
	{
		apiKey = key;
		return this;
	}

	public OAuthRequestBuilder apiSecret(String secret)
	{
		apiSecret = secret;
		return this;
	}

	public OAuthRequestBuilder scope(String aScope)
	{
		scope = aScope;
		return this;
	}

	public OAuthRequestBuilder callback(String url)
	{
		callback = url;
		return this;
	}

	public OAuthService build()
	{
		try
		{
			return new OAuth20Service((FacebookAppConfig) provider.getDeclaredConstructor().newInstance(), apiKey, apiSecret, scope, callback);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("No provider " + provider, e);
		}
	}

	static String address(String url)
	{
		String base = System.getProperty(HOST_PROPERTY);
		if (base == null || base.length() == 0)
			return url;
		Uri uri = Uri.parse(url);
		return base + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
	}

	static final class OAuth20Service implements OAuthService
	{
		private final FacebookAppConfig config;
		private final String apiKey;
		private final String apiSecret;
		private final String scope;
		private final String callback;
		private AccessToken token;

		OAuth20Service(FacebookAppConfig config, String apiKey, String apiSecret, String scope, String callback)
		{
			this.config = config;
			this.apiKey = apiKey;
			this.apiSecret = apiSecret;
			this.scope = scope;
			this.callback = callback;
		}

		public String getName()
		{
			return config.getName();
		}

		public void authorizeRequest(AccessToken accessToken, OAuthRequest request)
		{
			for (java.util.Map.Entry<String, String> param : getRequestParams(accessToken).entrySet())
				request.addParameter(param.getKey(), param.getValue());
		}

		public String buildAuthUrl(AuthParams params)
		{
			Uri.Builder url = Uri.parse(address(config.getAuthorizeUrl())).buildUpon()
				.appendQueryParameter("client_id", params.clientId)
				.appendQueryParameter("redirect_uri", params.redirectUri)
				.appendQueryParameter("response_type", "code");
			if (params.scope != null)
				url.appendQueryParameter("scope", params.scope);
			return url.build().toString();
		}

		/** A 2.0 service has no request token: the grant alone is exchanged. */
		public AccessToken exchangeToken(AccessToken publicToken, RefreshToken secretToken)
		{
			return requestToken(secretToken);
		}

		public String getOAuthParams()
		{
			return "2.0";
		}

		public String getClientKey()
		{
			return apiKey;
		}

		public String getEndpoint()
		{
			return address(config.getProfileUrl());
		}

		public String getLoginUrl(AccessToken requestToken)
		{
			return buildAuthUrl(new AuthParams(apiKey, callback, scope));
		}

		public AccessToken getToken()
		{
			return token;
		}

		public HashMap<String, String> getRequestParams(AccessToken accessToken)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("access_token", accessToken.getToken());
			return params;
		}

		/** Exchanges a sign-in code for a token; null when the service refuses it. */
		public AccessToken requestToken(RefreshToken refreshToken)
		{
			OAuthRequest request = new OAuthRequest(HttpMethod.POST, address(config.getAccessTokenUrl()));
			request.addParameter("client_id", apiKey);
			request.addParameter("client_secret", apiSecret);
			request.addParameter("redirect_uri", callback);
			request.addParameter("code", refreshToken.getValue());
			try
			{
				JSONObject reply = new JSONObject(request.send());
				AccessToken received = new AccessToken(reply.getString("access_token"), "", reply.optString("refresh_token", null));
				received.setExpiresIn(reply.optLong("expires_in", 0));
				token = received;
				return received;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		public void logout()
		{
			token = null;
		}
	}
}
