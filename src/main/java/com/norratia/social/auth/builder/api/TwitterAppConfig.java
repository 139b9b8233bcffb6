package com.norratia.social.auth.builder.api;

/** The Twitter sign-in: the service's addresses (OAuth 1.0). */
public class TwitterAppConfig extends ProviderConfig
{
	public String getName()
	{
		return "Twitter";
	}

	/**
	 * Overriding this marks the three-step OAuth 1.0 flow: request token, then authorize, then
	 * access token.
	 */
	public String getRequestTokenUrl()
	{
		return "https://api.twitter.com/oauth/request_token";
	}

	public String getAuthorizeUrl()
	{
		return "https://api.twitter.com/oauth/authorize";
	}

	public String getAccessTokenUrl()
	{
		return "https://api.twitter.com/oauth/access_token";
	}

	public String getProfileUrl()
	{
		return "https://api.twitter.com/1.1/account/verify_credentials.json";
	}
}
