package com.norratia.android;

/** Counts SDK events by number (4: a video started playing), for the session log. */
public final class AppVersionTask
{
	private static final int[] counts = new int[8];

	private AppVersionTask() {}

	public static synchronized void start(int event)
	{
		counts[event]++;
		Norratia.Logger.debug("SDK event " + event + " (" + counts[event] + ")");
	}
}
