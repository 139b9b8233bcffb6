package com.mivovel.seawar;

import android.util.Log;

import com.norratia.android.Norratia;

import recorder.ClipRecorder;

/**
 * Static wrappers around Norratia recording calls, each run on a new background thread.
 */
public class NorratiaTools extends PayActivity{
	// The recording calls below drive the device's recorder.
	static {
		Norratia.setRecorder(new ClipRecorder());
	}
	
	// Counts videoRecordStop calls, so a start whose delay a stop overtook does not run.
	static volatile int stops;

	public NorratiaTools() {
		
	}
	public static boolean isRecording() {
		Log.v("Kamcord视频录制", "lfylog~ 是否正在录制"+Norratia.isRecording());
		return Norratia.isRecording();
	}
	public static void videoRecordStart() {
		//视频录制开始
		final int stopsBefore = stops;
		new Thread(new Runnable() {
			public void run() {	
				Log.v("Kamcord视频录制", "lfylog~ 视频录制开始");
				try {
					// Recording starts about one second after the call, unless a stop came within
					// that second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (stopsBefore == stops)
					Norratia.startRecording();
			}
		}).start();
	}
	public static void videoRecordStop() {
		//视频录制停止
		stops++;
		new Thread(new Runnable() {
			// Each call starts its own thread, so the order of rapid start, pause, resume or stop
			// calls is not guaranteed.
			public void run() {	
				Log.v("Kamcord视频录制", "lfylog~ 视频录制停止");
				Norratia.stopRecording();
			}
		}).start();
	}
	public static void videoRecordPause() {
		//视频录制暂停
		new Thread(new Runnable() {
			public void run() {	
				Log.v("Kamcord视频录制", "lfylog~ 视频录制暂停");
				Norratia.pauseRecording();
			}
		}).start();
	}
	public static void videoRecordResume() {
		//视频录制恢复
		new Thread(new Runnable() {
			public void run() {	
				Log.v("Kamcord视频录制", "lfylog~ 视频录制恢复");
				Norratia.resumeRecording();
			}
		}).start();
	}
}
