package com.norratia.android;

import com.norratia.android.core.ClipBatch;

/** An upload listener that is also told when a recorded clip is ready (LocalVideoNotifier). */
public interface VideoStatusListener extends UploadListener
{
	/**
	 * Called by LocalVideoNotifier for every registered listener, on the caller's thread.
	 */
	void localVideoReady(ClipBatch video);
	void localVideoFailed(ClipBatch video);
}
