package com.norratia.android.share;

import android.content.Context;

import app.common.core.base.BaseFragment;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.social.auth.model.AccessToken;

/**
 * The web API posts the video to YouTube with the stored token sent in the uploaded call, so share
 * itself does nothing here. This tree has no sign-in flow for YouTube: a token is only read.
 */
public final class YouTubeShare extends SocialPlatform
{
	private static YouTubeShare instance = null;

	private YouTubeShare() {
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
		String token = Norratia.getSharedPreferences().getString("youtube_token", null);
		return token == null ? null : new AccessToken(token, "", Norratia.getSharedPreferences().getString("youtube_refresh_token", null));
	}

	@Override
	public final void login(Context aContext)
	{
		Norratia.Logger.warn("No sign-in flow for " + getName());
	}

	@Override
	public final void logout()
	{
		Norratia.getSharedPreferences().edit().remove("youtube_token").remove("youtube_refresh_token").remove(getName() + "Username").apply();
		Norratia.getAuthCenter().setLoggedIn(getName(), false);
	}

	@Override
	public final boolean isLoggedIn()
	{
		return getStoredToken() != null;
	}

	@Override
	public final void fetchUsername()
	{
	}

	@Override
	public final String getName()
	{
		return "YouTube";
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId, ShareModel shareOpts)
	{
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.YOUTUBE;
	}
}
