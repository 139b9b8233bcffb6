package com.norratia.android;

import android.content.Context;

/** Holds the application context and the developer key, secret and app name of the session. */
public final class SessionConfig
{
	private static Context context;
	private static String devKey;
	private static String devSecret;
	private static String appName;

	private SessionConfig() {}

	public static void init(Context aContext)
	{
		context = aContext.getApplicationContext() != null ? aContext.getApplicationContext() : aContext;
	}

	static void setKeys(String key, String secret, String name)
	{
		devKey = key;
		devSecret = secret;
		appName = name;
	}

	static Context getContext()
	{
		return context;
	}

	public static String getDevKey()
	{
		return devKey;
	}

	public static String getDevSecret()
	{
		return devSecret;
	}

	public static String getAppName()
	{
		return appName;
	}
}
