package com.norratia.android.server.social.oauth;

import android.net.Uri;
import android.util.Base64;

import com.norratia.android.server.api.client.RefreshToken;
import com.norratia.social.auth.OAuthService;
import com.norratia.social.auth.builder.api.ProviderConfig;
import com.norratia.social.auth.model.AccessToken;
import com.norratia.social.auth.model.AuthParams;
import com.norratia.social.auth.model.HttpMethod;
import com.norratia.social.auth.model.OAuthRequest;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the OAuth service of a provider (a ProviderConfig class such as FacebookAppConfig) for
 * this app's keys: OAuth 1.0 where the provider names a request token address, else OAuth 2.0.
 */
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

	/**
	 * provider is required. A null provider throws NullPointerException, and a class with no
	 * reachable no-argument constructor throws IllegalArgumentException. A class that is not a
	 * ProviderConfig throws ClassCastException. Only a non-null request token address selects
	 * OAuth 1.0.
	 */
	public OAuthService build()
	{
		try
		{
			ProviderConfig config = (ProviderConfig) provider.getDeclaredConstructor().newInstance();
			if (config.getRequestTokenUrl() != null)
				return new OAuth10Service(config, apiKey, apiSecret, callback);
			return new OAuth20Service(config, apiKey, apiSecret, scope, callback);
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

	/**
	 * Keeps the last token it received. Everything except scope and token is also read by
	 * OAuth10Service.
	 */
	static class OAuth20Service implements OAuthService
	{
		final ProviderConfig config;
		final String apiKey;
		final String apiSecret;
		private final String scope;
		final String callback;
		private AccessToken token;

		OAuth20Service(ProviderConfig config, String apiKey, String apiSecret, String scope, String callback)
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

		/**
		 * Adds each pair from getRequestParams, so the 1.0 subclass gets its own parameters
		 * through the override.
		 */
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
			// With no scope, the scope parameter is left out entirely.
			if (params.scope != null)
				url.appendQueryParameter("scope", params.scope);
			return url.build().toString();
		}

		/** A 2.0 service has no request token: the grant alone is exchanged. */
		public AccessToken exchangeToken(AccessToken publicToken, RefreshToken secretToken)
		{
			// publicToken is ignored; only the grant's value is used.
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

		/**
		 * requestToken is ignored; the address is built from this service's key, callback and
		 * scope.
		 */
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
			// accessToken must not be null.
			params.put("access_token", accessToken.getToken());
			return params;
		}

		/** Exchanges a sign-in code for a token; null when the service refuses it. */
		public AccessToken requestToken(RefreshToken refreshToken)
		{
			// The code travels as the value of refreshToken.
			OAuthRequest request = new OAuthRequest(HttpMethod.POST, address(config.getAccessTokenUrl()));
			request.addParameter("client_id", apiKey);
			request.addParameter("client_secret", apiSecret);
			request.addParameter("redirect_uri", callback);
			request.addParameter("code", refreshToken.getValue());
			try
			{
				// Any failure, whether in sending or from a reply without access_token, is printed
				// and gives null. The previous token then stays in place.
				JSONObject reply = new JSONObject(request.send());
				// The secret is empty because 2.0 tokens have none. A missing refresh_token is
				// null and a missing expires_in is 0.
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

	/**
	 * OAuth 1.0: a request token is fetched first (getToken), the sign-in page approves it, and its
	 * verifier is exchanged with it for the token and its secret. Each call is signed with HMAC-SHA1
	 * (the JDK's javax.crypto); the members not overridden here (name, key, profile address,
	 * logout) are the 2.0 service's.
	 */
	static final class OAuth10Service extends OAuth20Service
	{
		OAuth10Service(ProviderConfig config, String apiKey, String apiSecret, String callback)
		{
			// No scope is passed, as the 1.0 service uses none.
			super(config, apiKey, apiSecret, null, callback);
		}

		/** Adds the OAuth parameters and their signature to the request. */
		public void authorizeRequest(AccessToken accessToken, OAuthRequest request)
		{
			// The parameters are added first, so the base string read below includes them. The
			// signature is added last.
			super.authorizeRequest(accessToken, request);
			try
			{
				Mac mac = Mac.getInstance("HmacSHA1");
				// The key is the encoded consumer secret and the encoded token secret, joined by
				// "&".
				mac.init(new SecretKeySpec((OAuthRequest.encode(apiSecret) + "&" + OAuthRequest.encode(accessToken.getSecret())).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
				// NO_WRAP keeps the Base64 signature on one line, so no newline ends up in the
				// parameter.
				request.addParameter("oauth_signature", Base64.encodeToString(mac.doFinal(request.getBaseString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
			}
			catch (GeneralSecurityException e)
			{
				throw new IllegalStateException(e);
			}
		}

		/**
		 * The request token signs this call, and the reply's token and secret replace it.
		 */
		public AccessToken exchangeToken(AccessToken requestToken, RefreshToken verifier)
		{
			OAuthRequest request = new OAuthRequest(HttpMethod.POST, address(config.getAccessTokenUrl()));
			request.addParameter("oauth_verifier", verifier.getValue());
			return send(request, requestToken);
		}

		public String getOAuthParams()
		{
			return "1.0";
		}

		public String getLoginUrl(AccessToken requestToken)
		{
			// Only oauth_token goes in the page address; the callback was already sent with the
			// request token.
			return Uri.parse(address(config.getAuthorizeUrl())).buildUpon().appendQueryParameter("oauth_token", requestToken.getToken()).build().toString();
		}

		/** Fetches a request token; null when the service refuses. */
		public AccessToken getToken()
		{
			OAuthRequest request = new OAuthRequest(HttpMethod.POST, address(config.getRequestTokenUrl()));
			request.addParameter("oauth_callback", callback);
			// With no token yet, oauth_token is left out of the parameters.
			return send(request, new AccessToken(null, ""));
		}

		public HashMap<String, String> getRequestParams(AccessToken accessToken)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oauth_consumer_key", apiKey);
			// A fresh nonce is made on every call.
			params.put("oauth_nonce", UUID.randomUUID().toString());
			params.put("oauth_signature_method", "HMAC-SHA1");
			// Seconds, not milliseconds: 1700000000123 ms gives 1700000000.
			params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			params.put("oauth_version", "1.0");
			if (accessToken.getToken() != null)
				params.put("oauth_token", accessToken.getToken());
			return params;
		}

		/** Signs and sends a token call; the reply's form holds the token and its secret. */
		private AccessToken send(OAuthRequest request, AccessToken signer)
		{
			authorizeRequest(signer, request);
			try
			{
				// The reply is a form body such as oauth_token=a&oauth_token_secret=b. A
				// placeholder address lets Uri parse it, and a missing key gives a null field.
				Uri reply = Uri.parse("http://reply/?" + request.send());
				return new AccessToken(reply.getQueryParameter("oauth_token"), reply.getQueryParameter("oauth_token_secret"));
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}
}
