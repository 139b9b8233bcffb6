/*
 * Builds the account settings screen with one row per platform that needs a login, a voice overlay
 * toggle, and links to edit the profile and to the terms and privacy pages. The lists platforms,
 * icons, networkNames, usernames and signOutButtons are kept parallel, so index i in each belongs
 * to the same row. indexOfPlatform maps a platform name coming from the auth center to that index.
 * The fragment listens to the auth center from onCreateView to onDestroyView, and to voice overlay
 * changes from onResume to onPause. Each auth change is applied to its row on the UI thread by an
 * AuthChangeRunnable.
 */
package com.norratia.android.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norratia.android.AuthListener;
import com.norratia.android.Norratia;
import com.norratia.android.SdkSettings;
import com.norratia.android.VoiceOverlayNotifier;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapters.DimOnTouchListener;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.share.SocialPlatform;
import com.norratia.android.share.SocialPlatforms;
import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import java.util.LinkedList;
import java.util.List;

public class AccountFragment extends BaseFragment implements AuthListener, VoiceOverlayNotifier.Listener
{
	/**
	 * Parallel lists, where the element at index i of each describes one row. The package-private
	 * ones are read directly by AuthChangeRunnable, the dialog and the click listeners.
	 */
	List<SocialPlatform> platforms;
	List<ImageView> icons;
	private List<TextView> networkNames;
	List<TextView> usernames;
	List<ToggleButton> signOutButtons;
	private TextView voiceOverlayStatusText;
	private ToggleButton voiceOverlayButton;
	/**
	 * Kept so the sign-out dialog and AuthChangeRunnable can reach the loading overlay through its
	 * parent and can look up editProfileLayout.
	 */
	View rootView;
	 
	public AccountFragment()
	{
		platforms = new LinkedList<SocialPlatform>();
		icons = new LinkedList<ImageView>();
		networkNames = new LinkedList<TextView>();
		usernames = new LinkedList<TextView>();
		signOutButtons = new LinkedList<ToggleButton>();
	}
	
	@Override
	public final View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
	{
		// Registered before the rows are filled, so auth changes reported while refreshAccounts
		// runs can reach onAuthChange; it is removed in onDestroyView.
		Norratia.getAuthCenter().addAuthListener(this);
		rootView = pInflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_profile_settings"), pContainer, false);
		// A view built again on this fragment starts its rows afresh.
		platforms.clear();
		icons.clear();
		networkNames.clear();
		usernames.clear();
		signOutButtons.clear();
		// Row 0 is always the NORRATIA service, so at least one row is inflated below.
		platforms.add(SocialPlatforms.getService(SocialPlatforms.PlatformType.NORRATIA));
		// Each of the four configured platform ids gets a row only if its platform requires a
		// login; the others are skipped.
		for (int id : new int[] { SdkSettings.getFirstPlatform(), SdkSettings.getSecondPlatform(), SdkSettings.getThirdPlatform(), SdkSettings.getFourthPlatform() })
		{
			SocialPlatform platform = SocialPlatforms.getPlatformById(id);
			if (platform.requiresLogin())
			{
				platforms.add(platform);
			}
		}
		LinearLayout list = (LinearLayout) rootView.findViewById(NorratiaUtils.getResourceId("id", "settings_items"));
		for (int i = 0; i < platforms.size(); i++)
		{
			// With attachToRoot true, inflate returns the list itself rather than the new row, so
			// the lookups below search the whole list.
			View child = pInflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_merge_platform"), list,
					true);
			ImageView icon = (ImageView) child.findViewById(NorratiaUtils.getResourceId("id", "icon"));
			TextView networkName = (TextView) child.findViewById(NorratiaUtils.getResourceId("id",
					"network_name"));
			TextView username = (TextView) child.findViewById(NorratiaUtils.getResourceId("id", "username"));
			ToggleButton signOut = (ToggleButton) child.findViewById(NorratiaUtils.getResourceId("id", "sign_out"));
			
			// Clearing the ids stops the next pass's findViewById from matching these views again,
			// so it finds the views of the row it has just inflated. For example, on the second
			// pass the first row's icon no longer carries the icon id, so the second row's icon is
			// returned.
			icon.setId(View.NO_ID);
			networkName.setId(View.NO_ID);
			username.setId(View.NO_ID);
			signOut.setId(View.NO_ID);

			icons.add(icon);
			networkNames.add(networkName);
			usernames.add(username);
			signOutButtons.add(signOut);
		}
		// The list's last child, which is the final view added by the last row's inflation, is
		// hidden.
		list.getChildAt(list.getChildCount() - 1).setVisibility(View.GONE);
		// Rows get their names, icons and auth-center state here; each button's text and click
		// listener are set only by AuthChangeRunnable, which is reached through onAuthChange.
		refreshAccounts();
		voiceOverlayStatusText = (TextView) rootView.findViewById(NorratiaUtils.getResourceId("id", "voice_overlay_status_text"));
		voiceOverlayButton = (ToggleButton) rootView.findViewById(NorratiaUtils.getResourceId("id", "voice_overlay_button"));
		voiceOverlayButton.setOnClickListener(new VoiceOverlayClickListener(this));
		updateVoiceOverlay();
		LinearLayout layout = (LinearLayout) rootView.findViewById(NorratiaUtils.getResourceId("id", "editProfileLayout"));
		layout.setOnClickListener(new OnClickListener()
		{
			@Override
			public final void onClick(View pV)
			{
				EditProfileFragment fragment = new EditProfileFragment();
				NorratiaActivity activity = (NorratiaActivity) getActivity();
				// Assumes the host is a NorratiaActivity and pushes the edit screen onto its tab
				// fragment stack.
				activity.getTabFragmentManager().pushFragment(fragment);
			}
		});
		layout.setOnTouchListener(new DimOnTouchListener());
		
		LinearLayout termsOfServiceLayout = (LinearLayout) rootView.findViewById(NorratiaUtils.getResourceId("id", "termsOfServiceLayout"));
		termsOfServiceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View pV)
			{
				// Without a network, a no-connection dialog is shown instead of the legal page.
				if (NorratiaUtils.isNetworkAvailable())
				{
					TabBuilder.showLegalFragment((NorratiaActivity) getActivity(), "https://www.videoshare.example/app/v2/legal/tos/");
				}
				else
				{
					new NoConnectionDialog().show(getActivity().getFragmentManager(), null);
				}
			}
		});
		termsOfServiceLayout.setOnTouchListener(new DimOnTouchListener());
		
		LinearLayout privacyPolicyLayout = (LinearLayout) rootView.findViewById(NorratiaUtils.getResourceId("id", "privacyPolicyLayout"));
		privacyPolicyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View pV)
			{
				// Same network check as the terms entry above.
				if (NorratiaUtils.isNetworkAvailable())
				{
					TabBuilder.showLegalFragment((NorratiaActivity) getActivity(), "https://www.videoshare.example/app/v2/legal/privacy/");
				}
				else
				{
					new NoConnectionDialog().show(getActivity().getFragmentManager(), null);
				}
			}
		});
		privacyPolicyLayout.setOnTouchListener(new DimOnTouchListener());
		return rootView;
	}
	
	/**
	 * The platform's name is in the arguments and the settings are the target fragment, so the
	 * framework can recreate the dialog with both.
	 */
	public static final class SignOutDialogFragment extends DialogFragment
	{
		/**
		 * Needed so the framework can recreate the dialog, restoring its arguments and target
		 * fragment.
		 */
		public SignOutDialogFragment()
		{
		}

		SignOutDialogFragment(SocialPlatform pPlatform)
		{
			Bundle arguments = new Bundle();
			arguments.putString("platform", pPlatform.getName());
			setArguments(arguments);
		}

		@Override
		public final Dialog onCreateDialog(Bundle pSavedInstanceState)
		{
			// Only the platform name survives recreation, so the platform object is found again by
			// name in the target fragment's list.
			final String name = getArguments().getString("platform");
			// The key is built from the platform name. For example, a name "X" gives
			// "norratiaConfirmXSignOut".
			final String confirmSignOutMessage = NorratiaUtils.getStringResource("norratiaConfirm" + name + "SignOut");
			final String areYouSureMessage = NorratiaUtils.getStringResource("norratiaAreYouSure");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			return builder.setPositiveButton(NorratiaUtils.getStringResource("norratiaSignOut"), new DialogInterface.OnClickListener()
					{
						public final void onClick(DialogInterface pDialog, int pId)
						{
							AccountFragment settings = outerFragment();
							ViewGroup root = (ViewGroup) settings.rootView.getParent();
							// The overlay covers the settings screen until AuthChangeRunnable
							// hides it, which happens when the platform reports that it is signed
							// out.
							TabBuilder.showLoadingOverlay(root);
							settings.platforms.get(settings.indexOfPlatform(name)).logout();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						public final void onClick(DialogInterface pDialog, int pId)
						{
							// Cancelling keeps the session and reports the platform to the auth
							// center as still authenticated.
							Norratia.getAuthCenter().setAuthenticated(name, true);
						}
					}).setTitle(confirmSignOutMessage).setMessage(areYouSureMessage).create();
		}

		final AccountFragment outerFragment()
		{
			return (AccountFragment) getTargetFragment();
		}
	}

	@Override
	public final void onVoiceOverlayChange()
	{
		updateVoiceOverlay();
	}
	
	@Override
	public final void onDestroyView()
	{
		super.onDestroyView();
		Norratia.getAuthCenter().removeAuthListener(this);
	}
	

	@Override
	public final void onResume()
	{
		super.onResume();
		VoiceOverlayNotifier.addListener(this);
		// Back from a sign-in page, finished or not, each row shows its platform's state again.
		reload();
	}

	@Override
	public void onAuthChange(String pSource, boolean pIsAuthed)
	{
		// Sources with no row on this screen give -1 and are ignored. The row update touches
		// views, so it is posted to the UI thread.
		final int i = indexOfPlatform(pSource);
		if (i >= 0)
		{
			getActivity().runOnUiThread(new AuthChangeRunnable(this, i, pIsAuthed, pSource));
		}
	}
	
	@Override
	public void onUsernameUpdate(String pSource)
	{
		final int i = indexOfPlatform(pSource);
		if (i >= 0)
		{
			getActivity().runOnUiThread(
					new Runnable()
					{
						@Override
						public final void run()
						{
							// The username is read when the runnable runs, not when the event
							// arrived.
							usernames.get(i).setText(platforms.get(i).getUsername());
						}
					});
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		VoiceOverlayNotifier.removeListener(this);
	}

	/**
	 * Scans the platforms by name; the first match wins, and -1 means there is no row. For
	 * example, with platforms [NORRATIA, P] and pSource equal to P's name, the result is 1.
	 */
	private int indexOfPlatform(String pSource)
	{
		int index = -1;
		for (int i = 0; i < platforms.size(); i++)
		{
			if (platforms.get(i).getName().equals(pSource))
			{
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Runs on every resume and re-reads both login state and overlay settings, since either can
	 * change while another screen is shown.
	 */
	public void reload()
	{
		refreshAccounts();
		updateVoiceOverlay();
	}

	private void refreshAccounts()
	{
		for (int i = 0; i < platforms.size(); i++)
		{
			networkNames.get(i).setText(platforms.get(i).getDisplayName());
			boolean loggedIn = platforms.get(i).isLoggedIn();
			// Each row's login state is pushed to the auth center, and for a logged-in platform
			// the auth center is also asked to update the username.
			Norratia.getAuthCenter().setAuthenticated(platforms.get(i).getName(), loggedIn);
			if (loggedIn)
			{
				Norratia.getAuthCenter().updateUsername(platforms.get(i).getName());
			}
			icons.get(i).setImageResource(platforms.get(i).getIconRes(loggedIn));
		}
	}
	
	private void updateVoiceOverlay()
	{
		// Looked up on every call rather than kept in a field, so rootView must already be
		// inflated; this runs only after onCreateView.
		LinearLayout container = (LinearLayout) rootView.findViewById(NorratiaUtils.getResourceId("id", "voice_overlay_container"));
		
		// Unsupported devices hide the whole voice overlay section. When the overlay is enabled,
		// the status reads On and the button is unchecked and labelled Disable. When it is
		// disabled, the status reads Off and the button is checked and labelled Enable.
		if (SdkSettings.isVoiceOverlaySupported())
		{
			container.setVisibility(View.VISIBLE);
			if (SdkSettings.isVoiceOverlayEnabled())
			{
				voiceOverlayStatusText.setText(NorratiaUtils.getResourceId("string", "norratiaOn"));
				voiceOverlayButton.setChecked(false);
				voiceOverlayButton.setText(NorratiaUtils.getResourceId("string", "norratiaDisable"));
			}
			else
			{
				voiceOverlayStatusText.setText(NorratiaUtils.getResourceId("string", "norratiaOff"));
				if (SdkSettings.isVoiceOverlaySupported())
				{
					voiceOverlayButton.setChecked(true);
				}
				else
				{
					voiceOverlayButton.setChecked(false);
				}

				voiceOverlayButton.setText(NorratiaUtils.getResourceId("string", "norratiaEnable"));
			}
		}
		else
		{
			container.setVisibility(View.GONE);
		}
	}
}
