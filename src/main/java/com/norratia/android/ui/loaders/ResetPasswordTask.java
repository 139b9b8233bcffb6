package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Sends a password reset for the e-mail given and reports any failing status.
 */
public final class ResetPasswordTask extends AsyncTask<String, Void, GenericResponseModel> {

	/**
	 * At most one of these is called per run, and none when the listener is null.
	 */
	public static interface Callback {
		void onSuccess();
		void onError(StatusModel status);
	}

	private Callback listener;

	public ResetPasswordTask(Callback listener) {
		this.listener = listener;
	}

	@Override
	protected final GenericResponseModel doInBackground(String... params) {
		// The e-mail is the first execute argument; with no arguments this throws.
		return DeviceConfigStore.resetPassword(params[0]);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (listener != null) {
			if (result != null
					&& result.status != null
					&& result.status
							.equals(StatusModel.ERROR_CODE_OK)) {
				listener.onSuccess();
			} else if (result != null) {
				// A result that is not OK may still carry a null status, so onError can get null
				// in both branches.
				listener.onError(result.status);
			} else {
				// No reply is reported with a null status, the same way as a reply whose status is
				// null.
				listener.onError(null);
			}
		}
	}

}
