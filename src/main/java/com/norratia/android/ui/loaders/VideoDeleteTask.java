package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;

/**
 * Deletes a video by its id on the server and reports the same video object back, whether the
 * deletion worked or failed.
 */
public final class VideoDeleteTask extends AsyncTask<Object, Void, GenericResponseModel> {

	public static interface Callback {
		void onSuccess(VideoModel video);
		void onError(VideoModel video, StatusModel status);
	}

	/**
	 * This same object is handed back in both callbacks, so the caller can match the outcome to
	 * its item.
	 */
	private VideoModel video;
	private Callback listener;

	public VideoDeleteTask(Callback listener, VideoModel video) {
		this.listener = listener;
		this.video = video;
	}

	@Override
	protected final GenericResponseModel doInBackground(Object... params) {
		// Execute arguments are ignored. A null video throws here on the background thread.
		return DeviceConfigStore.deleteVideo(video.video_id);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (listener != null) {
			if (result != null
					&& result.status != null
					&& result.status
							.equals(StatusModel.ERROR_CODE_OK)) {
				// The reply is never read; the listener gets the model that was passed
				// in.
				listener.onSuccess(video);
			} else if (result != null) {
				listener.onError(video, result.status);
			} else {
				listener.onError(video, null);
			}
		}
	}

}
