package com.norratia.android;

import android.content.Context;

import com.norratia.android.server.api.client.DeviceConfigStore;

/** Read side of the session: context, keys, share titles and the device configuration. */
public final class NorratiaSession
{
	private static DeviceConfigStore deviceConfig;

	private NorratiaSession() {}

	public static Context getContext()
	{
		return SessionConfig.getContext();
	}

	public static String getAppKey()
	{
		return SessionConfig.getDevKey();
	}

	public static String getDeveloperKey()
	{
		return SessionConfig.getDevKey();
	}

	public static String getAppSecret()
	{
		return SessionConfig.getDevSecret();
	}

	public static String getDefaultShareTitle()
	{
		return SdkSettings.getDefaultTitle();
	}

	public static String getDefaultMessageTitle()
	{
		return SdkSettings.getKakaoTalkMessage();
	}

	public static void setDeviceConfig(DeviceConfigStore config)
	{
		deviceConfig = config;
	}
}
