/*
 * Makes a video private or public on the server, using the video_id of the model given at
 * construction, and reports on the UI thread. On success the listener gets the task and the same
 * model. This code does not change that model's fields.
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;

public final class VideoVisibilityTask extends AsyncTask<Object, Void, GenericResponseModel> {

	public static interface Callback {
		void onSuccess(VideoVisibilityTask origin, VideoModel video);
		void onError(VideoVisibilityTask origin);
	}

	public static enum Visibility {
		PRIVATE,
		PUBLIC
	}

	private Callback listener;

	/**
	 * visibility is public, so a callback given the task can read which state was requested.
	 */
	public Visibility visibility;
	private VideoModel video;

	public VideoVisibilityTask(Callback listener, Visibility visibility, VideoModel video) {
		this.listener = listener;
		this.visibility = visibility;
		this.video = video;
	}

	@Override
	protected final GenericResponseModel doInBackground(Object... params) {
		GenericResponseModel response = null;
		switch (visibility) {
		case PRIVATE:
			response = DeviceConfigStore.makePrivate(video.video_id);
			break;
		case PUBLIC:
			response = DeviceConfigStore.makePublic(video.video_id);
			break;
		}
		return response;
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (listener != null) {
			if (result != null
					&& result.status != null
					&& result.status
							.equals(StatusModel.ERROR_CODE_OK)) {
				listener.onSuccess(VideoVisibilityTask.this, video);
			} else if (result != null) {
				// Errors carry no status; a non-OK result and a missing one both end here.
				listener.onError(VideoVisibilityTask.this);
			} else {
				listener.onError(VideoVisibilityTask.this);
			}
		}
	}

}
