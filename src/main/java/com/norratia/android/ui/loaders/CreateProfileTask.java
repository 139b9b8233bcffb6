package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.CreateProfileModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;

/**
 * Creates a profile from a username, a password and an e-mail, then reports the new user together
 * with the e-mail used.
 */
public final class CreateProfileTask extends AsyncTask<String, Void, GenericResponseModel> {

	public static interface Callback {
		void onSuccess(UserModel user, String email, String token);
		void onError(StatusModel status);
	}

	private String email;
	private Callback listener;

	public CreateProfileTask(Callback listener) {
		this.listener = listener;
	}


	@Override
	protected final GenericResponseModel doInBackground(String... params) {
		// The e-mail is kept in a field because onPostExecute needs it but only receives the server
		// result.
		email = params[2];
		return DeviceConfigStore.createProfile(params[0], params[1], email);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (listener != null) {
			if (result != null
					&& result.status != null
					&& result.status
							.equals(StatusModel.ERROR_CODE_OK)) {
				// Success only checks the status, so a missing response here throws instead of
				// reaching onError.
				listener.onSuccess(((CreateProfileModel) result.response).user, email, ((CreateProfileModel) result.response).auth_token);
			} else if (result != null && result.status != null) {
				listener.onError(result.status);
			} else {
				listener.onError(null);
			}
		}
	}

}
