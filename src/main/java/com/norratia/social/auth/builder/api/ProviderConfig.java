package com.norratia.social.auth.builder.api;

/**
 * A sign-in service's addresses (FacebookAppConfig and the configs beside it), with this app's
 * keys, the same at each service. OAuth 1.0 services also name where a request token comes from.
 */
public abstract class ProviderConfig
{
	/**
	 * Static constants, so every service gets the same pair and no subclass can change them.
	 */
	public static final String API_KEY = "fleetcraft-share";
	public static final String API_SECRET = "fleetcraft-share-secret";

	public abstract String getName();

	public abstract String getAuthorizeUrl();

	public abstract String getAccessTokenUrl();

	public abstract String getProfileUrl();

	/** The OAuth 1.0 request token's address; null for an OAuth 2.0 service. */
	public String getRequestTokenUrl()
	{
		// Subclasses override this only for OAuth 1.0.
		return null;
	}
}
