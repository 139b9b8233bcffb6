package com.norratia.android.share;

import android.content.Context;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.ShareModel;

import java.util.Locale;

/**
 * A place to sign in to and share a video to. The name keys the platform's preferences
 * ("<name>Username"), its strings ("norratia<name>", "norratiaConfirm<name>SignOut") and its icons
 * ("norratia_<name>", grey while signed out).
 */
public abstract class SocialPlatform
{
	/**
	 * This name keys preferences, strings and icons, so changing it loses stored values.
	 */
	public abstract String getName();

	public abstract void login(Context context);

	public abstract void logout();

	public abstract boolean isLoggedIn();

	/** Asks for the signed-in username; it arrives through the auth center's onUsernameUpdate. */
	public abstract void fetchUsername();

	/** Shares the uploaded video (the server's id) as shareOpts describe. */
	public abstract void share(BaseFragment fragment, String videoId, ShareModel shareOpts);

	public abstract ShareModel.Source getSource();

	/**
	 * Defaults to true; platforms needing no sign-in override it.
	 */
	public boolean requiresLogin()
	{
		return true;
	}

	public String getDisplayName()
	{
		return NorratiaUtils.getStringResource("norratia" + getName());
	}

	public String getUsername()
	{
		// Unlike the icon, this key keeps the name's case, as in YouTubeUsername. Gives an empty
		// string when nothing is stored.
		return Norratia.getSharedPreferences().getString(getName() + "Username", "");
	}

	public int getIconRes(boolean signedIn)
	{
		// Lower-cased with an English locale so the name maps the same under any device locale.
		// Signed-out "YouTube" gives norratia_youtube_gray.
		return NorratiaUtils.getResourceId("drawable", "norratia_" + getName().toLowerCase(Locale.ENGLISH) + (signedIn ? "" : "_gray"));
	}

	/**
	 * Always the signed-in, coloured icon.
	 */
	public int getColorIconRes()
	{
		return getIconRes(true);
	}
}
