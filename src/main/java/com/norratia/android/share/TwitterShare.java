package com.norratia.android.share;

import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.social.auth.builder.api.TwitterAppConfig;

/** Twitter: signs in with OAuth 1.0; the web API shares the video with the stored token (StoredTokenShare). */
public final class TwitterShare extends StoredTokenShare
{
	private static TwitterShare instance = null;

	private TwitterShare() {
		// Null scope, since the 1.0 service takes none.
		super(TwitterAppConfig.class, null);
	}

	static TwitterShare getInstance()
	{
		if (instance == null)
		{
			instance = new TwitterShare();
		}
		return instance;
	}

	@Override
	public final String getName()
	{
		// Keys the twitter_token preferences and TwitterUsername.
		return "Twitter";
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.TWITTER;
	}
}
