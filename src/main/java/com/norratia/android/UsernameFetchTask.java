package com.norratia.android;

import android.os.AsyncTask;

import com.norratia.social.auth.OAuthService;
import com.norratia.social.auth.model.OAuthRequest;

import org.json.JSONObject;

/** Reads the signed-in name from the platform's profile call and stores it as "<platform>Username". */
public class UsernameFetchTask extends AsyncTask<Void, Void, String>
{
	private final OAuthRequest request;
	private final OAuthService service;

	public UsernameFetchTask(OAuthRequest request, OAuthService service)
	{
		this.request = request;
		this.service = service;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		try
		{
			// A reply without a name leaves the stored name unchanged.
			String name = new JSONObject(request.send()).optString("name", null);
			if (name != null)
				Norratia.getSharedPreferences().edit().putString(service.getName() + "Username", name).commit();
			return name;
		}
		catch (Exception e)
		{
			Norratia.Logger.error("Could not get the username for " + service.getName() + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String name)
	{
		// This runs on the main thread, and only after a name was stored.
		if (name != null)
			Norratia.getAuthCenter().updateUsername(service.getName());
	}
}
