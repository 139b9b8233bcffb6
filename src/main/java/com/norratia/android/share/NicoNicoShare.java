package com.norratia.android.share;

import android.content.Context;

import app.common.core.base.BaseFragment;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.social.auth.model.AccessToken;

/**
 * The web API posts the video to NicoNico with the stored token sent in the uploaded call, so share
 * itself does nothing here. This tree has no sign-in flow for NicoNico: a token is only read.
 */
public final class NicoNicoShare extends SocialPlatform
{
	private static NicoNicoShare instance = null;

	private NicoNicoShare() {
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
		String token = Norratia.getSharedPreferences().getString("niconico_token", null);
		return token == null ? null : new AccessToken(token, "", Norratia.getSharedPreferences().getString("niconico_refresh_token", null));
	}

	@Override
	public final void login(Context aContext)
	{
		Norratia.Logger.warn("No sign-in flow for " + getName());
	}

	@Override
	public final void logout()
	{
		Norratia.getSharedPreferences().edit().remove("niconico_token").remove("niconico_refresh_token").remove(getName() + "Username").apply();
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
		return "NicoNico";
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId, ShareModel shareOpts)
	{
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.NICO_NICO;
	}
}
