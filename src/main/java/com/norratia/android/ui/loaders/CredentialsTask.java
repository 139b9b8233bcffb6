package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Changes the e-mail or the password, as its type says, and reports success or the failing status
 * back to the listener.
 */
public final class CredentialsTask extends AsyncTask<String, Void, GenericResponseModel> {

	public static enum CredentialType {
		EMAIL,
		PASSWORD
	}

	public static interface Callback {
		void onSuccess();
		/**
		 * status is null when no reply came or the reply had no status.
		 */
		void onError(CredentialsTask origin, StatusModel status);
	}

	private Callback listener;
	/**
	 * Public so that onError can read which change the failing task was making.
	 */
	public CredentialsTask.CredentialType type;

	public CredentialsTask(Callback listener, CredentialType type) {
		this.listener = listener;
		this.type = type;
	}

	@Override
	protected final GenericResponseModel doInBackground(String... args) {
		GenericResponseModel response = null;
		// Both args[0] and args[1] are required: the current password, then the new e-mail or
		// password.
		String currentPassword = args[0];
		String newValue = args[1];
		// A null type throws here; the default branch leaves the response null, which reaches the
		// listener as an error with a null status.
		switch (type) {
			case EMAIL:
				// changeEmail takes the new value first, while changePassword takes the current
				// password first. The two calls do not share an argument order.
				response = DeviceConfigStore.changeEmail(newValue, currentPassword);
				break;
			case PASSWORD:
				response = DeviceConfigStore.changePassword(currentPassword, newValue);
				break;
			default:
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
				listener.onSuccess();
			} else if (result != null) {
				// The task itself is passed back so the caller can read its type and see which
				// step failed.
				listener.onError(CredentialsTask.this, result.status);
			} else {
				// No reply is reported as an error with a null status, the same as a reply without
				// one.
				listener.onError(CredentialsTask.this, null);
			}
		}
	}

}
