package com.norratia.android;

import com.norratia.android.server.model.sdk.ShareModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of UploadService; register and addListener are one registration. */
public final class UploadNotifier
{
	private static final List<UploadListener> listeners = new CopyOnWriteArrayList<UploadListener>();

	private UploadNotifier() {}

	public static void register(UploadListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void unregister(UploadListener listener)
	{
		listeners.remove(listener);
	}

	public static void addListener(UploadListener listener)
	{
		register(listener);
	}

	public static void removeListener(UploadListener listener)
	{
		unregister(listener);
	}

	static void uploadStarted(String videoId, int type)
	{
		for (UploadListener l : listeners) l.uploadStarted(videoId, type);
	}

	static void videoUploadStarted(String videoId)
	{
		for (UploadListener l : listeners) l.videoUploadStarted(videoId);
	}

	static void videoUploadFinished(String videoId)
	{
		for (UploadListener l : listeners) l.videoUploadFinished(videoId);
	}

	static void voiceUploadStarted(String videoId)
	{
		for (UploadListener l : listeners) l.voiceUploadStarted(videoId);
	}

	static void voiceUploadFinished(String videoId)
	{
		for (UploadListener l : listeners) l.voiceUploadFinished(videoId);
	}

	static void uploadProgressed(String videoId, float progress)
	{
		for (UploadListener l : listeners) l.uploadProgressed(videoId, progress);
	}

	static void uploadFinished(String videoId)
	{
		for (UploadListener l : listeners) l.uploadFinished(videoId);
	}

	static void receivedVideoId(String videoId, String serverId)
	{
		for (UploadListener l : listeners) l.receivedVideoId(videoId, serverId);
	}

	static void shareTo(List<ShareModel> shares, String videoId, String serverId)
	{
		for (UploadListener l : listeners) l.shareTo(shares, videoId, serverId);
	}

	static void uploaderDone(String videoId, boolean success)
	{
		for (UploadListener l : listeners) l.uploaderDone(videoId, success);
	}
}
