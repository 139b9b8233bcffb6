/*
 * Fetches one user by the id given to the constructor and hands the UserModel to the listener on
 * the UI thread; execute arguments are ignored. A failing status is passed to onLookupError, and a
 * missing result or status gives onLookupError(null).
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;

public final class UserLookupTask extends AsyncTask<Object, Void, GenericResponseModel> {

	public static interface Callback {
		void onSuccess(UserModel user);
		void onLookupError(StatusModel status);
	}

	private String userId;
	private Callback listener;

	public UserLookupTask(Callback listener, String userId) {
		this.listener = listener;
		this.userId = userId;
	}

	@Override
	protected final GenericResponseModel doInBackground(Object... params) {
		// A null id skips the request, and the listener then gets onLookupError with a null status.
		if (userId != null)
			return DeviceConfigStore.getUser(userId);
		return null;
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (listener != null) {
			// Success also needs a non-null response. An OK status with no body therefore goes to
			// onLookupError, carrying the OK status.
			if (result != null
					&& result.status != null
					&& result.response != null
					&& result.status
							.equals(StatusModel.ERROR_CODE_OK)) {
				listener.onSuccess((UserModel) result.response);
			} else if (result != null && result.status != null) {
				listener.onLookupError(result.status);
			} else {
				listener.onLookupError(null);
			}
		}
	}

}
