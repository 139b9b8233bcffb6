package com.norratia.android.share;

import com.norratia.android.server.model.sdk.ShareModel;

/** Twitter: the web API shares the video with the stored token (StoredTokenShare). */
public final class TwitterShare extends StoredTokenShare
{
	private static TwitterShare instance = null;

	private TwitterShare() {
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
		return "Twitter";
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.TWITTER;
	}
}
