/*
 * Handles the voice overlay button according to device support and the current setting.
 * Unsupported devices get an explanatory dialog, a disabled overlay asks for confirmation before
 * it is enabled, and an enabled overlay is turned off at once.
 */
package com.norratia.android.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.norratia.android.SdkSettings;
import com.norratia.android.VoiceOverlayNotifier;
import app.res.NorratiaUtils;

final class VoiceOverlayClickListener implements OnClickListener
{
	private AccountFragment fragment;

	VoiceOverlayClickListener(AccountFragment pFragment)
	{
		fragment = pFragment;
	}

	@Override
	public final void onClick(View pV)
	{
		if (!SdkSettings.isVoiceOverlaySupported())
		{
			new AlertDialog.Builder(fragment.getActivity()).setTitle(NorratiaUtils.getResourceId("string", "norratiaVoiceOverlayDisabled"))
					.setMessage(NorratiaUtils.getResourceId("string", "norratiaVoiceOverlayDisabledDevice"))
					.setNeutralButton(NorratiaUtils.getResourceId("string", "norratiaOk"), null).create().show();
		}
		else if (!SdkSettings.isVoiceOverlayEnabled())
		{
			// Only the Enable button changes the setting; Not now just dismisses the dialog.
			new AlertDialog.Builder(fragment.getActivity()).setTitle(NorratiaUtils.getResourceId("string", "norratiaEnableVoiceOverlay"))
					.setMessage(NorratiaUtils.getResourceId("string", "norratiaVoiceOverlayEnabledFuture"))
					.setNegativeButton(NorratiaUtils.getResourceId("string", "norratiaNotNow"), null)
					.setPositiveButton(NorratiaUtils.getResourceId("string", "norratiaEnable"), new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface pDialog, int pWhich)
						{
							SdkSettings.setVoiceOverlayEnabled(true);
							// Notifying listeners lets a resumed AccountFragment redraw its status
							// through onVoiceOverlayChange.
							VoiceOverlayNotifier.notifyListeners();
						}
					}).create().show();
		}
		else
		{
			// Turning the overlay off needs no confirmation, and listeners are told in the same
			// way.
			SdkSettings.setVoiceOverlayEnabled(false);
			VoiceOverlayNotifier.notifyListeners();
		}
	}
}
