package com.norratia.android.share;

import android.content.Context;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.ShareModel;

import java.util.Locale;

/** A platform a video is shared to, with its sign-in state; one instance each (SocialPlatforms). */
public abstract class SocialPlatform
{
	public abstract void login(Context aContext);

	public abstract void logout();

	public abstract boolean isLoggedIn();

	public abstract void fetchUsername();

	public abstract String getName();

	/** Shares the uploaded video (the server's id) as shareOpts describe. */
	public abstract void share(BaseFragment aFragment, String videoId, ShareModel shareOpts);

	public abstract ShareModel.Source getSource();

	public boolean requiresLogin()
	{
		return true;
	}

	public String getDisplayName()
	{
		return getName();
	}

	/** The name the platform's sign-in gave, stored under the platform name plus "Username". */
	public String getUsername()
	{
		return Norratia.getSharedPreferences().getString(getName() + "Username", "");
	}

	public int getIconRes(boolean aliased)
	{
		return getColorIconRes();
	}

	public int getColorIconRes()
	{
		return NorratiaUtils.getResourceId("drawable", "norratia_" + getName().toLowerCase(Locale.ENGLISH));
	}
}
