/*
 * Follows or unfollows the user whose id is the first execute argument, depending on the action
 * chosen at construction, and reports on the UI thread. Both callbacks receive the task itself, so
 * the caller can call getAction to learn which change succeeded or failed.
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class FollowToggleTask extends AsyncTask<String, Void, GenericResponseModel> {

	public static interface Callback {
		void onSuccess(FollowToggleTask origin);
		void onError(FollowToggleTask origin);
	}

	private FollowAction action;

	private Callback listener;

	public static enum FollowAction {
		FOLLOW,
		UNFOLLOW
	}

	public FollowToggleTask(Callback listener, FollowAction action) {
		this.listener = listener;
		this.action = action;
	}

	/**
	 * Lets a listener shared by several tasks find out which action this task carried out.
	 */
	public final FollowToggleTask.FollowAction getAction() {
		return action;
	}

	@Override
	protected final GenericResponseModel doInBackground(String... params) {
		GenericResponseModel response = null;
		String userId = params[0];
		switch (action) {
		case FOLLOW:
			response = DeviceConfigStore.follow(userId);
			break;
		case UNFOLLOW:
			response = DeviceConfigStore.unfollow(userId);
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
				listener.onSuccess(FollowToggleTask.this);
			} else if (result != null) {
				// A non-OK status and a missing result are both reported by onError, with no
				// status attached.
				listener.onError(FollowToggleTask.this);
			} else {
				listener.onError(FollowToggleTask.this);
			}
		}
	}

}
