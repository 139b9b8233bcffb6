package com.norratia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

import app.res.NorratiaUtils;

import com.norratia.android.core.ClipBatch;
import com.norratia.android.core.LocalVideoNotifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static entry point of the video SDK: logging, preferences, sign-in state of the platforms and the
 * recording controls. The recording calls keep the state here and hand on to the recorder that is
 * set with setRecorder.
 */
public final class Norratia
{
	/** The device-level recorder; stop returns the recorded clip, or null. */
	public interface Recorder
	{
		void start();
		ClipBatch stop();
		void pause();
		void resume();
	}

	private static Recorder recorder;
	private static boolean recording;
	private static boolean paused;
	private static ClipBatch videoToShare;
	private static final int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	private static final AuthCenter authCenter = new AuthCenter();

	private Norratia() {}

	public static final class Logger
	{
		static void print(int priority, String tag, String message)
		{
			Log.println(priority, tag, message == null ? "null" : message);
		}
		public static void d(String message) { print(Log.DEBUG, "Norratia", message); }
		public static void debug(String message) { print(Log.DEBUG, "Norratia", message); }
		public static void debug(String tag, String message) { print(Log.DEBUG, tag, message); }
		public static void verbose(String message) { print(Log.VERBOSE, "Norratia", message); }
		public static void info(String message) { print(Log.INFO, "Norratia", message); }
		public static void warn(String message) { print(Log.WARN, "Norratia", message); }
		public static void error(String message) { print(Log.ERROR, "Norratia", message); }
		public static void error(String tag, String message) { print(Log.ERROR, tag, message); }
		public static void log(String message) { print(Log.INFO, "Norratia", message); }
		public static void log(String tag, String message) { print(Log.INFO, tag, message); }
		public static void logWithTag(String tag, String message) { print(Log.INFO, tag, message); }
		public static void d(String tag, String message) { print(Log.DEBUG, tag, message); }
		public static void warning(String tag, String message) { print(Log.WARN, tag, message); }
	}

	/** Signed-in state per platform name, with listeners told of changes and of new usernames. */
	public static final class AuthCenter
	{
		private final List<AuthListener> listeners = new CopyOnWriteArrayList<AuthListener>();
		private final Map<String, Boolean> loggedIn = new HashMap<String, Boolean>();

		public void addAuthListener(AuthListener listener)
		{
			if (!listeners.contains(listener))
				listeners.add(listener);
		}

		public void removeAuthListener(AuthListener listener)
		{
			listeners.remove(listener);
		}

		public boolean isLoggedIn(String platform)
		{
			Boolean state = loggedIn.get(platform);
			return state != null && state;
		}

		public void setLoggedIn(String platform, boolean isLoggedIn)
		{
			Boolean before = loggedIn.put(platform, isLoggedIn);
			if (before == null || before != isLoggedIn)
				for (AuthListener listener : listeners)
					listener.onAuthChange(platform, isLoggedIn);
		}

		/** Like setLoggedIn, but listeners are told even when the state stays, so they redraw it. */
		public void setAuthenticated(String platform, boolean isLoggedIn)
		{
			loggedIn.put(platform, isLoggedIn);
			for (AuthListener listener : listeners)
				listener.onAuthChange(platform, isLoggedIn);
		}

		/** Listeners are told only while the platform has a username: a signed-out account has none. */
		public void requestUsername(String platform)
		{
			if (getSharedPreferences().contains(platform + "Username"))
				updateUsername(platform);
		}

		public void updateUsername(String platform)
		{
			for (AuthListener listener : listeners)
				listener.onUsernameUpdate(platform);
		}
	}

	public static AuthCenter getAuthCenter()
	{
		return authCenter;
	}

	public static void fatalError(String message)
	{
		Logger.error("Fatal error: " + message);
	}

	public static SharedPreferences getSharedPreferences()
	{
		return NorratiaSession.getContext().getSharedPreferences("Norratia", Context.MODE_PRIVATE);
	}

	public static String getDevice()
	{
		return Build.DEVICE;
	}

	public static String getBoard()
	{
		return Build.BOARD;
	}

	public static int getActivityOrientation()
	{
		return activityOrientation;
	}

	/** Keeps the developer key, secret and app name for the session and the request signing. */
	public static void initKeyAndSecret(String devKey, String devSecret, String appName)
	{
		SessionConfig.setKeys(devKey, devSecret, appName);
	}

	public static void notifyViewDidAppear()
	{
	}

	public static void notifyViewDidDisappear()
	{
	}

	public static ClipBatch getVideoToShare()
	{
		return videoToShare;
	}

	public static void setRecorder(Recorder aRecorder)
	{
		recorder = aRecorder;
	}

	public static synchronized boolean isRecording()
	{
		return recording && !paused;
	}

	public static synchronized void startRecording()
	{
		if (recording)
			return;
		recording = true;
		paused = false;
		if (recorder != null)
			recorder.start();
	}

	public static synchronized void stopRecording()
	{
		if (!recording)
			return;
		recording = false;
		paused = false;
		if (recorder != null)
		{
			ClipBatch clip = recorder.stop();
			if (clip != null && clip.clipCount > 0)
			{
				// The recorded clips are joined into the one video that is shared.
				long duration = 0;
				for (long clipDuration : NorratiaUtils.mergeClips(clip))
					duration += clipDuration;
				clip.duration = duration;
				clip.ready = clip.getMergedFile().exists();
				videoToShare = clip;
				if (clip.ready)
					LocalVideoNotifier.videoReady(clip);
				else
					LocalVideoNotifier.videoFailed(clip);
			}
		}
	}

	public static synchronized void pauseRecording()
	{
		if (!recording || paused)
			return;
		paused = true;
		if (recorder != null)
			recorder.pause();
	}

	public static synchronized void resumeRecording()
	{
		if (!recording || !paused)
			return;
		paused = false;
		if (recorder != null)
			recorder.resume();
	}
}
