/*
 * Runs a login request off the UI thread with the two execute arguments, passed in order to
 * DeviceConfigStore.login, and reports to the listener on the UI thread. onPostExecute chooses
 * between onSuccess, which gets the token model, and onError.
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class AuthTokenTask extends AsyncTask<String, Void, GenericResponseModel<AuthTokenModel>> {

	public static interface Callback {
		void onSuccess(AuthTokenModel user);
		void onError(StatusModel status);
	}

	private Callback listener;

	public AuthTokenTask(Callback listener) {
		this.listener = listener;
	}

	@Override
	protected final GenericResponseModel<AuthTokenModel> doInBackground(String... args) {
		return DeviceConfigStore.login(args[0], args[1]);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel<AuthTokenModel> result) {
		// Notify our listener
		if (listener != null) {
			if (result != null) {
				// Success needs a non-null response, a user inside it and an OK status. A reply
				// with an OK status but no user still goes to onError, carrying that OK status.
				if ((result.response != null) && (result.response.user != null) && (result.status != null) && (result.status.equals(StatusModel.ERROR_CODE_OK))) {
					listener.onSuccess(result.response);
				} else {
					listener.onError(result.status);
				}
			} else {
				// A missing result reaches onError with a null status, so listeners must accept
				// null.
				listener.onError(null);
			}
		}
	}

}
