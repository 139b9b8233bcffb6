package com.norratia.android.share;

import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.social.auth.builder.api.YouTubeAppConfig;
import com.norratia.social.auth.model.AccessToken;

/** YouTube: signs in with OAuth 2.0; the web API shares the video with the stored token (StoredTokenShare). */
public final class YouTubeShare extends StoredTokenShare
{
	private static YouTubeShare instance = null;

	private YouTubeShare() {
		// Two scopes, separated by a space: uploading videos and reading the profile for the
		// username.
		super(YouTubeAppConfig.class, "https://www.googleapis.com/auth/youtube.upload https://www.googleapis.com/auth/userinfo.profile");
	}

	static YouTubeShare getInstance()
	{
		if (instance == null)
		{
			instance = new YouTubeShare();
		}
		return instance;
	}

	/** The stored token with its refresh token, or null when signed out. */
	public static AccessToken getStoredToken()
	{
		// Must equal the lower-cased getName(), the key StoredTokenShare stores under.
		return storedToken("youtube");
	}

	@Override
	public final String getName()
	{
		return "YouTube";
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.YOUTUBE;
	}
}
