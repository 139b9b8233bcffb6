/*
 * Declares what an OAuth service offers beyond KC_b: login and auth URLs, signing requests with an
 * access token, getting, exchanging and refreshing tokens, request parameters and logout.
 * FacebookShare uses the login URL, the OAuth params, the endpoint and request signing.
 */
package com.norratia.social.auth;

import com.norratia.social.auth.model.AccessToken;
import com.norratia.social.auth.model.AuthParams;
import com.norratia.social.auth.model.OAuthRequest;
import com.norratia.android.server.api.client.RefreshToken;

import java.util.HashMap;

public interface OAuthService extends KC_b
{
	/** The platform's name (SocialPlatform.getName). */
	String getName();
	void authorizeRequest(AccessToken token, OAuthRequest request);
	String buildAuthUrl(AuthParams params);
	AccessToken exchangeToken(AccessToken publicToken, RefreshToken secretToken);
	String getOAuthParams();
	String getClientKey();
	String getEndpoint();
	String getLoginUrl(AccessToken requestToken);
	AccessToken getToken();
	HashMap<String, String> getRequestParams(AccessToken accessToken);
	AccessToken requestToken(RefreshToken refreshToken);
	void logout();
}
