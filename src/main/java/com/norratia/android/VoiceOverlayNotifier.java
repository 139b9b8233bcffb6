package com.norratia.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the screens that the voice overlay setting changed (EventDispatcher's listeners too). */
public final class VoiceOverlayNotifier
{
	public interface Listener
	{
		void onVoiceOverlayChange();
	}

	/**
	 * The copy-on-write list lets a listener remove itself while being notified.
	 */
	private static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	private VoiceOverlayNotifier() {}

	public static void addListener(Listener listener)
	{
		// Duplicates are ignored, so each listener hears a change once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void removeListener(Listener listener)
	{
		listeners.remove(listener);
	}

	public static void notifyListeners()
	{
		for (Listener listener : listeners)
			listener.onVoiceOverlayChange();
		// The EventDispatcher listeners are told after the screens.
		EventDispatcher.voiceOverlayChanged();
	}
}
