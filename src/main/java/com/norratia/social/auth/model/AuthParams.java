package com.norratia.social.auth.model;

/** What a sign-in page is asked for: the app, where to send the answer, and the rights wanted. */
public class AuthParams
{
	public final String clientId;
	public final String redirectUri;
	/**
	 * Stored as given. Nothing here joins or encodes the scopes.
	 */
	public final String scope;

	public AuthParams(String clientId, String redirectUri, String scope)
	{
		this.clientId = clientId;
		this.redirectUri = redirectUri;
		this.scope = scope;
	}
}
