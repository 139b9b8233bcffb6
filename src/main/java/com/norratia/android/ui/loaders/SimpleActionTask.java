package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.requests.ClassRegistry;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Runs one simple action named by the first execute argument and reports only success; errors and
 * null results are dropped silently.
 */
public final class SimpleActionTask extends AsyncTask<String, Void, GenericResponseModel> {

	public static interface Callback {
		void onSuccess();
	}

	private Callback listener;

	public SimpleActionTask(Callback listener) {
		this.listener = listener;
	}


	@Override
	protected final GenericResponseModel doInBackground(String... args) {
		// Only args[0] is read, so execute needs at least one argument or this throws.
		return ClassRegistry.performSimpleAction(args[0]);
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
