package com.norratia.android.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.common.core.base.BaseFragment;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.ShareModel;

/** Shares the video's link through the LINE app; no sign-in. */
public final class LineShare extends SocialPlatform
{
	private static LineShare instance = null;

	private LineShare() {
	}

	/**
	 * One instance per process, made on first use.
	 */
	static LineShare getInstance()
	{
		if (instance == null)
		{
			instance = new LineShare();
		}
		return instance;
	}

	@Override
	public final void login(Context aContext) {
	}

	@Override
	public final void logout() {
	}

	@Override
	public final boolean isLoggedIn() {
		return false;
	}

	@Override
	public final void fetchUsername() {
	}

	@Override
	public final String getName()
	{
		return "LINE";
	}

	@Override
	public final boolean requiresLogin() {
		return false;
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId, ShareModel shareOpts)
	{
		try
		{
			String text = (shareOpts.title == null || shareOpts.title.isEmpty() ? "" : shareOpts.title + " ")
				+ "https://www.videoshare.example/v/" + videoId;
			Intent line = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(text)));
			aFragment.startForResult(line, 12345);
		}
		catch (Throwable throwable)
		{
			Norratia.Logger.error("Something went wrong when trying to share to LINE!");
		}
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.LINE;
	}
}
