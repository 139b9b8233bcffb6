package com.norratia.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** SDK events for the share screen; VoiceOverlayNotifier.notifyListeners reaches these listeners. */
public final class EventDispatcher
{
	public interface Listener
	{
		void onVoiceOverlayChanged();
	}

	private static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	private EventDispatcher() {}

	public static void addListener(Listener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	static void voiceOverlayChanged()
	{
		for (Listener listener : listeners)
			listener.onVoiceOverlayChanged();
	}
}
