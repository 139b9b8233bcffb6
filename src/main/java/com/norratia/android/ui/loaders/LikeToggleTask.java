/*
 * Likes or unlikes the video whose id is the first execute argument, with the action fixed at
 * construction, and reports on the UI thread. Success gives no detail beyond onVideoUpdated.
 * Failure passes the task itself, so getAction shows which change failed.
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class LikeToggleTask extends AsyncTask<String, Void, GenericResponseModel> {

	public static interface Callback {
		void onVideoUpdated();
		void onError(LikeToggleTask origin);
	}

	private LikeAction action;

	private Callback listener;

	public static enum LikeAction {
		LIKE,
		UNLIKE
	}

	public LikeToggleTask(Callback listener, LikeAction action) {
		this.listener = listener;
		this.action = action;
	}

	public final LikeToggleTask.LikeAction getAction() {
		return action;
	}

	@Override
	protected final GenericResponseModel doInBackground(String... params) {
		GenericResponseModel response = null;
		String videoId = params[0];
		// A null action makes this switch throw a NullPointerException before any request.
		switch (action) {
			case LIKE:
				response = DeviceConfigStore.like(videoId);
				break;
			case UNLIKE:
				response = DeviceConfigStore.unlike(videoId);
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
				listener.onVideoUpdated();
			} else if (result != null) {
				// Server errors and missing results are not told apart, and no status is passed
				// on.
				listener.onError(LikeToggleTask.this);
			} else {
				listener.onError(LikeToggleTask.this);
			}
		}
	}

}
