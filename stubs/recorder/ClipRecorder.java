package recorder;

import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.SdkSettings;
import com.norratia.android.core.ClipBatch;

/**
 * Stand-in for the video SDK's device-level recorder (frame capture and encoding in the native
 * library libkamcordcore, not in this tree). Each stretch between start or resume and pause or
 * stop becomes one clip file in a new recording directory, written by the native stand-in
 * (stubs/native/kamcordcore.c) from its embedded 1 s placeholder clip, with a silent voice track
 * when the voice overlay is on; stop hands the recording to Norratia, which merges the clips.
 */
public final class ClipRecorder implements Norratia.Recorder
{
	static
	{
		System.loadLibrary("kamcordcore");
	}

	private static final double CLIP_MICROS = 1000000.0;

	private ClipBatch batch;
	private boolean capturing;

	static native int writeClip(String path, boolean voice);

	public synchronized void start()
	{
		batch = NorratiaUtils.createTempDirectory();
		batch.clipCount = 0;
		batch.duration = 0;
		capturing = true;
	}

	public synchronized ClipBatch stop()
	{
		endClip();
		// The microphone is recorded when the player turned the voice overlay on.
		if (batch != null && SdkSettings.isVoiceOverlayPlayerEnabled())
			writeClip(batch.getVoiceUri(), true);
		ClipBatch recorded = batch;
		batch = null;
		return recorded;
	}

	public synchronized void pause()
	{
		endClip();
	}

	public synchronized void resume()
	{
		capturing = batch != null;
	}

	private void endClip()
	{
		boolean wasCapturing = capturing;
		capturing = false;
		if (!wasCapturing)
			return;
		if (writeClip(batch.getClipPath(batch.clipCount), false) > 0)
		{
			batch.clipCount++;
			batch.duration += CLIP_MICROS;
		}
	}
}
