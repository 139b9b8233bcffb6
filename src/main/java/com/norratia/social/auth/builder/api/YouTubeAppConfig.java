package com.norratia.social.auth.builder.api;

/** The YouTube sign-in (a Google account): the service's addresses (OAuth 2.0). */
public class YouTubeAppConfig extends ProviderConfig
{
	public String getName()
	{
		return "YouTube";
	}

	/**
	 * Authorization and tokens use the Google accounts host, while the profile comes from the
	 * googleapis host.
	 */
	public String getAuthorizeUrl()
	{
		return "https://accounts.google.com/o/oauth2/auth";
	}

	public String getAccessTokenUrl()
	{
		return "https://accounts.google.com/o/oauth2/token";
	}

	public String getProfileUrl()
	{
		return "https://www.googleapis.com/oauth2/v1/userinfo";
	}
}
