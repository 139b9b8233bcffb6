package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.feed.ValidationType;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Checks a username, password or e-mail with the server and reports only failures; a silent success
 * is the normal case.
 */
public final class ValidationTask extends AsyncTask<String, Void, GenericResponseModel> {

	public static interface Callback {
		/**
		 * item names the field that failed, so a single callback can serve several tasks.
		 */
		void onError(ValidationType item, StatusModel status);
	}

	private ValidationType item;
	private Callback listener;

	public ValidationTask(Callback listener, ValidationType item) {
		this.listener = listener;
		this.item = item;
	}

	@Override
	protected final GenericResponseModel doInBackground(String... params) {
		String value = params[0];
		// An empty value returns null, which is reported as an error with a null status; a null
		// value throws.
		if (value.length() == 0)
			return null;
		// The check is done against the type given to the constructor, not anything taken from the
		// execute arguments.
		return DeviceConfigStore.validate(item, value);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (listener != null) {
			// Success also requires an empty response; an OK status with a body falls through to
			// onError with the OK status.
			if (result != null
					&& result.status != null
					&& result.status
							.equals(StatusModel.ERROR_CODE_OK)
					&& result.response == null) {
				// Nothing to report on success
			} else if (result != null && result.status != null) {
				listener.onError(item, result.status);
			} else {
				// Covers an empty value, no reply, and a reply without a status.
				listener.onError(item, null);
			}
		}
	}

}
