/*
 * Shares a video by opening an email chooser whose subject and body come from the share options.
 * The platform has no login, account or username, so those methods do nothing or return false or
 * empty values. getInstance creates one instance on first use and reuses it.
 */
package com.norratia.android.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaSession;
import com.norratia.android.server.model.sdk.ShareModel;

public final class EmailShare extends SocialPlatform
{
	private static EmailShare instance = null;

	private EmailShare() {
	}
	
	static EmailShare getInstance()
	{
		if (instance == null)
		{
			instance = new EmailShare();
		}
		return instance;
	}

	@Override
	public final int getIconRes(boolean aliased)
	{
		// aliased picks the colored mail drawable and otherwise the gray one; getColorIconRes
		// always returns the colored one.
		if (aliased)
			return NorratiaUtils.getResourceId("drawable", "norratia_mail");
		else
			return NorratiaUtils.getResourceId("drawable", "norratia_mail_gray");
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
		return "Email";
	}

	@Override
	public final boolean requiresLogin() {
		return false;
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId, ShareModel shareOpts)
	{
		try {
			String title = shareOpts.title;
			// A null title becomes empty, and an empty title takes the session's default share
			// title when one is set.
			if (title == null)
			{
				title = "";
			}
			if (title.equals("") && NorratiaSession.getDefaultShareTitle() != null)
			{
				title = NorratiaSession.getDefaultShareTitle();
			}

			String description = shareOpts.description;
			if (description == null || description.length() == 0)
			{
				description = "";
			}
			if (description.contains("$(NORRATIA_VIDEO_LINK)"))
			{
				description = description.replaceAll("\\$\\(NORRATIA_VIDEO_LINK\\)", "https://www.videoshare.example/v/" + videoId);
			}
			else
			{
				if (!description.equals(""))
				{
					description += "\n\n";
				}
				description += "https://www.videoshare.example/v/" + videoId ;
			}

			Intent email = new Intent(Intent.ACTION_SENDTO);
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_SUBJECT, title);
			email.putExtra(Intent.EXTRA_TEXT, description);
			email.setData(Uri.parse("mailto:"));
			email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser is started through the fragment with request code 12345.
			aFragment.startForResult(Intent.createChooser(email, "Send email..."), 12345);
		} catch (Throwable throwable) {
			// Any failure, including a null shareOpts, is logged here and never reaches the
			// caller.
			Norratia.Logger.error("Something went wrong when trying to send an email!");
		}
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return ShareModel.Source.EMAIL;
	}

	@Override
	public final int getColorIconRes()
	{
		return NorratiaUtils.getResourceId("drawable", "norratia_mail");
	}

	@Override
	public final String getUsername()
	{
		return "";
	}
}
