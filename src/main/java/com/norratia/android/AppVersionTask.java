package com.norratia.android;

/** Notes an SDK event by number (4: a video started playing) in the SDK log. */
public final class AppVersionTask
{
	private AppVersionTask() {}

	public static void start(int event)
	{
		Norratia.Logger.debug("SDK event " + event);
	}
}
