package com.norratia.social.auth.builder.api;

/** The NicoNico sign-in: the service's addresses (OAuth 2.0). */
public class NicoNicoAppConfig extends ProviderConfig
{
	public String getName()
	{
		return "NicoNico";
	}

	/**
	 * OAuth 2.0 has no request token step, so getRequestTokenUrl stays null.
	 */
	public String getAuthorizeUrl()
	{
		return "https://oauth.nicovideo.jp/oauth2/authorize";
	}

	public String getAccessTokenUrl()
	{
		return "https://oauth.nicovideo.jp/oauth2/token";
	}

	public String getProfileUrl()
	{
		return "https://oauth.nicovideo.jp/open_id/userinfo";
	}
}
