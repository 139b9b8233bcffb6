package com.norratia.android.server.api.client;

/** A grant a token is asked for with: a sign-in code, an OAuth 1.0 verifier or a refresh token. */
public class RefreshToken
{
	private final String value;

	public RefreshToken(String value)
	{
		this.value = value;
	}

	/**
	 * Returns the value exactly as it was given to the constructor.
	 */
	public String getValue()
	{
		return value;
	}
}
