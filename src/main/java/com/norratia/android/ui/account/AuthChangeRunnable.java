package com.norratia.android.ui.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norratia.android.ui.legal.TabBuilder;
import app.res.NorratiaUtils;

/**
 * Runs on the UI thread and redraws row position for the new auth state. The sign-in and sign-out
 * listeners read fragment and position.
 */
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
		((ImageView) fragment.icons.get(position)).setImageResource(fragment.platforms.get(position).getIconRes(signedIn));
		// The click listener is replaced on every change, so the button always acts on the latest
		// state.
		if (signedIn)
		{
			((ToggleButton) fragment.signOutButtons.get(position)).setChecked(false);
			((ToggleButton) fragment.signOutButtons.get(position)).setText(NorratiaUtils.getStringResource("norratiaSignOut"));
			((ToggleButton) fragment.signOutButtons.get(position)).setOnClickListener(new SignOutClickListener(this));
		}
		else
		{
			// Hides the overlay shown when sign-out was confirmed.
			TabBuilder.hideLoadingOverlay((ViewGroup)fragment.rootView.getParent());

			((TextView) fragment.usernames.get(position)).setText(NorratiaUtils.getStringResource("norratiaNoAccountLinked"));
			((ToggleButton) fragment.signOutButtons.get(position)).setChecked(true);
			((ToggleButton) fragment.signOutButtons.get(position)).setText(NorratiaUtils.getStringResource("norratiaSignIn"));
			((ToggleButton) fragment.signOutButtons.get(position)).setOnClickListener(new SignInClickListener(this));
		}
		// Only the source equal to this literal controls the edit-profile row and its divider.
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
