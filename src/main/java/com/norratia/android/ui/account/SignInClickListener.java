/*
 * Starts sign-in for the row recorded in the AuthChangeRunnable, or shows a no-connection dialog
 * when there is no network.
 */
package com.norratia.android.ui.account;

import android.view.View;
import android.view.View.OnClickListener;

import com.norratia.android.ui.dialog.NoConnectionDialog;
import app.res.NorratiaUtils;

final class SignInClickListener implements OnClickListener
{
	private AuthChangeRunnable runnable;

	SignInClickListener(AuthChangeRunnable pRunnable)
	{
		runnable = pRunnable;
	}

	@Override
	public final void onClick(View pV)
	{
		if (!NorratiaUtils.isNetworkAvailable())
		{
			new NoConnectionDialog().show(runnable.fragment.getActivity().getFragmentManager(), null);
		}
		else
		{
			// The platform's own login flow runs with the host activity.
			runnable.fragment.platforms.get(runnable.position).login(runnable.fragment.getActivity());
		}
	}
}
