package com.norratia.social.auth.builder.api;

/** The Facebook sign-in: the service's addresses (OAuth 2.0). */
public class FacebookAppConfig extends ProviderConfig
{
	public String getName()
	{
		return "Facebook";
	}

	/**
	 * OAuth 2.0 has no request token step, so getRequestTokenUrl stays null.
	 */
	public String getAuthorizeUrl()
	{
		return "https://www.facebook.com/dialog/oauth";
	}

	public String getAccessTokenUrl()
	{
		return "https://graph.facebook.com/oauth/access_token";
	}

	public String getProfileUrl()
	{
		return "https://graph.facebook.com/me";
	}
}
