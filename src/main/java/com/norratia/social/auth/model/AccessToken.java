package com.norratia.social.auth.model;

import com.norratia.a.a.d.KC_i;

/** A platform's token: the token, its secret (OAuth 1.0), refresh token and lifetime in seconds. */
public class AccessToken implements KC_i
{
	private static final long serialVersionUID = 1L;

	private final String token;
	private final String secret;
	private final String refreshToken;
	/**
	 * Not set by either constructor. It stays 0 until setExpiresIn is called, so 0 also stands for
	 * unknown.
	 */
	private long expiresIn;

	public AccessToken(String token, String secret)
	{
		// Leaves the refresh token null.
		this(token, secret, null);
	}

	public AccessToken(String token, String secret, String refreshToken)
	{
		this.token = token;
		this.secret = secret;
		this.refreshToken = refreshToken;
	}

	public String getToken()
	{
		return token;
	}

	public String getSecret()
	{
		return secret;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public long getExpiresIn()
	{
		return expiresIn;
	}

	public void setExpiresIn(long seconds)
	{
		expiresIn = seconds;
	}
}
