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
		// The outer-instance syntax ties the dialog to this fragment, whose rootView its confirm
		// handler uses.
		runnable.fragment.new SignOutDialogFragment(
				runnable.fragment.platforms.get(runnable.position)).show(runnable.fragment.getActivity().getFragmentManager(), null);
		
	}
}
