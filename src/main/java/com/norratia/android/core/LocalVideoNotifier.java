package com.norratia.android.core;

import com.norratia.android.VideoStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the share screens when the recorded clip is merged and ready, or failed. */
public final class LocalVideoNotifier
{
	/**
	 * Copy-on-write, so a listener may remove itself during a notice.
	 */
	private static final List<VideoStatusListener> listeners = new CopyOnWriteArrayList<VideoStatusListener>();

	private LocalVideoNotifier() {}

	public static void addListener(VideoStatusListener listener)
	{
		// Duplicates are ignored, so each listener is told once per event.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeListener(VideoStatusListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Listeners run on the caller's thread, in the order they were added.
	 */
	public static void videoReady(ClipBatch video)
	{
		for (VideoStatusListener l : listeners) l.localVideoReady(video);
	}

	public static void videoFailed(ClipBatch video)
	{
		for (VideoStatusListener l : listeners) l.localVideoFailed(video);
	}
}
