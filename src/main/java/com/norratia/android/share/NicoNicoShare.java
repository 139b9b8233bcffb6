package com.norratia.android.share;

import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.social.auth.builder.api.NicoNicoAppConfig;
import com.norratia.social.auth.model.AccessToken;

/** NicoNico: signs in with OAuth 2.0; the web API shares the video with the stored token (StoredTokenShare). */
public final class NicoNicoShare extends StoredTokenShare
{
	private static NicoNicoShare instance = null;

	private NicoNicoShare() {
		// Two scopes, separated by a space, as the 2.0 sign-in page receives them.
		super(NicoNicoAppConfig.class, "openid profile");
	}

	static NicoNicoShare getInstance()
	{
		if (instance == null)
		{
			instance = new NicoNicoShare();
		}
		return instance;
	}

	/** The stored token with its refresh token, or null when signed out. */
	public static AccessToken getStoredToken()
	{
		// The key must be the lower-cased name, as StoredTokenShare.key() gives it.
		return storedToken("niconico");
	}

	@Override
	public final String getName()
	{
		// Renaming this changes every preference, string and icon key of the platform.
		return "NicoNico";
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.NICO_NICO;
	}
}
