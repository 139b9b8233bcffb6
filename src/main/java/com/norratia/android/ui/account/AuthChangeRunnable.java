/*
 * Applies one platform's auth change to its row on the settings screen. The icon follows the
 * signed-in state, and the row's toggle becomes either an unchecked Sign out button or a checked
 * Sign in button, each with its matching click listener. fragment and position are package fields
 * because SignInClickListener and SignOutClickListener read them to reach the row's platform.
 */
package com.norratia.android.ui.account;

import android.view.View;
import android.view.ViewGroup;

import com.norratia.android.ui.legal.TabBuilder;
import app.res.NorratiaUtils;

final class AuthChangeRunnable implements Runnable
{
	final AccountFragment fragment;
	final int position;
	private boolean signedIn;
	private String source;

	AuthChangeRunnable(AccountFragment pFragment, int pPosition, boolean pIsAuthed, String pSource)
	{
		fragment = pFragment;
		position = pPosition;
		signedIn = pIsAuthed;
		source = pSource;
	}

	@Override
	public final void run()
	{
		fragment.icons.get(position).setImageResource(fragment.platforms.get(position).getIconRes(signedIn));
		if (signedIn)
		{
			fragment.signOutButtons.get(position).setChecked(false);
			fragment.signOutButtons.get(position).setText(NorratiaUtils.getStringResource("norratiaSignOut"));
			fragment.signOutButtons.get(position).setOnClickListener(new SignOutClickListener(this));
		}
		else
		{
			// A sign-out ends the wait started by the sign-out dialog, so the loading overlay on
			// the root view's parent is hidden.
			TabBuilder.hideLoadingOverlay((ViewGroup)fragment.rootView.getParent());

			fragment.usernames.get(position).setText(NorratiaUtils.getStringResource("norratiaNoAccountLinked"));
			fragment.signOutButtons.get(position).setChecked(true);
			fragment.signOutButtons.get(position).setText(NorratiaUtils.getStringResource("norratiaSignIn"));
			fragment.signOutButtons.get(position).setOnClickListener(new SignInClickListener(this));
		}
		// Only the source named Norratia also shows or hides the edit-profile entry and its
		// divider.
		if ("Norratia".equals(source))
		{
			int visibility;
			if (signedIn)
			{
				visibility = View.VISIBLE;
			}
			else
			{
				visibility = View.GONE;
			}
			fragment.rootView.findViewById(NorratiaUtils.getResourceId("id", "editProfileLayout")).setVisibility(visibility);
			fragment.rootView.findViewById(NorratiaUtils.getResourceId("id", "firstDivider")).setVisibility(visibility);
		}
	}
}
