package com.norratia.android.share;

import android.content.Context;

import app.common.core.base.BaseFragment;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.social.auth.model.AccessToken;

import java.util.Locale;

/**
 * A platform the web API posts the video to with the stored token sent in the uploaded call, so
 * share itself does nothing here. This tree has no sign-in flow for it: a token is only read.
 */
abstract class StoredTokenShare extends SocialPlatform
{
	/** The stored token with its refresh token, under the key ("<key>_token"), or null when signed out. */
	static AccessToken storedToken(String key)
	{
		String token = Norratia.getSharedPreferences().getString(key + "_token", null);
		return token == null ? null : new AccessToken(token, "", Norratia.getSharedPreferences().getString(key + "_refresh_token", null));
	}

	private String key()
	{
		return getName().toLowerCase(Locale.ENGLISH);
	}

	@Override
	public final void login(Context aContext)
	{
		Norratia.Logger.warn("No sign-in flow for " + getName());
	}

	@Override
	public final void logout()
	{
		Norratia.getSharedPreferences().edit().remove(key() + "_token").remove(key() + "_refresh_token").remove(getName() + "Username").apply();
		Norratia.getAuthCenter().setLoggedIn(getName(), false);
	}

	@Override
	public final boolean isLoggedIn()
	{
		return storedToken(key()) != null;
	}

	@Override
	public final void fetchUsername()
	{
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId, ShareModel shareOpts)
	{
	}
}
