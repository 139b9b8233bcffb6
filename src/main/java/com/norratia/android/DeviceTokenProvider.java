package com.norratia.android;

import java.util.UUID;

/**
 * The device token sent with every web API request: made once and kept in the SDK preferences.
 * setState records where the player is in the SDK (1 hub shown, 2 replay shown).
 */
public final class DeviceTokenProvider
{
	private static int state;

	private DeviceTokenProvider() {}

	public static synchronized String getDeviceToken()
	{
		String token = Norratia.getSharedPreferences().getString("NorratiaDeviceToken", null);
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			Norratia.getSharedPreferences().edit().putString("NorratiaDeviceToken", token).apply();
		}
		return token;
	}

	public static void setState(int newState)
	{
		state = newState;
	}

	public static int getState()
	{
		return state;
	}
}
