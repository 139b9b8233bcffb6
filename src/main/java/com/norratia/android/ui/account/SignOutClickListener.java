package com.norratia.android.ui.account;

import android.view.View;
import android.view.View.OnClickListener;

final class SignOutClickListener implements OnClickListener
{
	private AuthChangeRunnable runnable;

	SignOutClickListener(AuthChangeRunnable pRunnable)
	{
		runnable = pRunnable;
	}

	@Override
	public final void onClick(View pV)
	{
		// The target ties the dialog to this fragment, whose rootView its confirm handler uses.
		AccountFragment.SignOutDialogFragment dialog = new AccountFragment.SignOutDialogFragment(
				runnable.fragment.platforms.get(runnable.position));
		dialog.setTargetFragment(runnable.fragment, 0);
		dialog.show(runnable.fragment.getActivity().getSupportFragmentManager(), null);
		
	}
}
