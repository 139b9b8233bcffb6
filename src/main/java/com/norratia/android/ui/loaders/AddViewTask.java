package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Adds one view to the video whose id is the first execute argument and reports only success;
 * errors and null results are dropped silently.
 */
public final class AddViewTask extends AsyncTask<String, Void, GenericResponseModel> {

	public static interface Callback {
		/**
		 * Called only for an OK status. No other outcome ever reaches the caller.
		 */
		void onSuccess();
	}

	/**
	 * May be null. The task still runs, but its result is then dropped.
	 */
	private Callback listener;

	public AddViewTask(Callback listener) {
		this.listener = listener;
	}


	@Override
	protected final GenericResponseModel doInBackground(String... args) {
		// Only args[0] is read, so execute needs at least one argument or this throws.
		return DeviceConfigStore.addView(args[0]);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (listener != null) {
			// Success needs a non-null result whose status equals the OK code.
			if (result != null
					&& result.status != null
					&& result.status
							.equals(StatusModel.ERROR_CODE_OK)) {
				listener.onSuccess();
			} else if (result != null) {
				// Failures are not reported
			} else {
				// Failures are not reported
			}
		}
	}

}
