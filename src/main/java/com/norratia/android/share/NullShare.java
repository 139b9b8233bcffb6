/*
 * Acts as a platform that does nothing. No login is required, every account and share method is
 * empty, isLoggedIn is false, the name is empty and the source is null. One instance is created on
 * first use and reused.
 */
package com.norratia.android.share;

import android.content.Context;

import app.common.core.base.BaseFragment;

import com.norratia.android.server.model.sdk.ShareModel;

public final class NullShare extends SocialPlatform
{
	private static NullShare instance = null;

	private NullShare() {
	}

	static NullShare getInstance()
	{
		if (instance == null)
		{
			instance = new NullShare();
		}
		return instance;
	}

	@Override
	public final void login(Context aContext)
	{
	}

	@Override
	public final void logout()
	{
	}

	@Override
	public final boolean isLoggedIn()
	{
		return false;
	}

	@Override
	public final void fetchUsername()
	{

	}

	@Override
	public final String getName()
	{
		return "";
	}

	@Override
	public final boolean requiresLogin()
	{
		return false;
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId, ShareModel shareOpts)
	{

	}

	@Override
	public final ShareModel.Source getSource()
	{
		return null;
	}
}
