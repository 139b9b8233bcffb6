/*
 * Represents the app's own account, whose username, email, token and id live in shared
 * preferences. login shows a sign-in screen. logout clears the stored account in the background
 * and then tells the auth center. The platform has no share action and no share source. Static
 * getters let other code read the token and id without an instance.
 */
package com.norratia.android.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.client.tabs.ClassRegistry;
import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.account.ProfileFragment;
import com.norratia.android.ui.account.SignInFragment;

public final class NorratiaShare extends SocialPlatform
{
	private static NorratiaShare instance = null;

	private NorratiaShare() {
	}

	static NorratiaShare getInstance()
	{
		if (instance == null)
		{
			instance = new NorratiaShare();
		}
		return instance;
	}

	public static String getUserToken()
	{
		String userToken = null;
		try
		{
			// Any failure while reading preferences yields null, the same as a missing value.
			userToken = Norratia.getSharedPreferences().getString("NorratiaUserToken", null);
		} 
		catch (Throwable e)
		{
		}
		return userToken;
	}

	public static String getUserId()
	{
		String userId = null;
		try
		{
			userId = Norratia.getSharedPreferences().getString("NorratiaUserId", null);
		} 
		catch (Throwable e)
		{
		}
		return userId;
	}

	@Override
	public final int getIconRes(boolean aliased)
	{
		return NorratiaUtils.getResourceId("drawable", "norratia");
	}

	@Override
	public final void login(Context aContext)
	{
		// Only a NorratiaActivity can show the sign-in fragment; any other context makes this a
		// no-op.
		if (aContext instanceof NorratiaActivity)
		{
			((NorratiaActivity)aContext).getTabFragmentManager().showFragment(new SignInFragment());
		}
	}

	@Override
	public final String getDisplayName()
	{
		return NorratiaUtils.getStringResource("norratia");
	}

	@Override
	public final void logout()
	{
		new LogoutTask().execute(new Void[0]);
	}

	@Override
	public final boolean isLoggedIn()
	{
		SharedPreferences prefs = Norratia.getSharedPreferences();
		// All four keys must be present, so partial account data counts as logged out.
		return (prefs.contains("NorratiaUsername") 
				&& prefs.contains("NorratiaEmail") 
				&& prefs.contains("NorratiaUserToken") 
				&& prefs.contains("NorratiaUserId"));
	}

	@Override
	public final void fetchUsername()
	{
		// The username lookup is delegated to the auth center under the name "Norratia".
		Norratia.getAuthCenter().requestUsername("Norratia");
	}

	@Override
	public final String getName()
	{
		return "Norratia";
	}

	@Override
	public final void share(BaseFragment aFragment, String videoId,
			ShareModel shareOpts) {
	}

	@Override
	public final ShareModel.Source getSource()
	{
		return null;
	}

	@Override
	public final int getColorIconRes()
	{
		return NorratiaUtils.getResourceId("drawable", "norratia");
	}

	/**
	 * doInBackground calls DeviceConfigStore.logout, removes the four account keys and clears
	 * ProfileFragment from the ClassRegistry, all off the main thread. onPostExecute then reports
	 * logged out on the main thread under getName(), which is "Norratia".
	 */
	final class LogoutTask extends AsyncTask<Void, Void, Void>
	{
		protected final Void doInBackground(Void[] params)
		{
			DeviceConfigStore.logout();
			Norratia.getSharedPreferences().edit()
			.remove("NorratiaUsername")
			.remove("NorratiaUserToken")
			.remove("NorratiaEmail")
			.remove("NorratiaUserId")
			.apply();

			ClassRegistry.clear(ProfileFragment.class);
			return null;
		}

		protected final void onPostExecute(Void param)
		{
			Norratia.getAuthCenter().setLoggedIn(getName(), false);
		}
	}
}
