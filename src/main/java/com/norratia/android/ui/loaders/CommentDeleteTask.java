/*
 * Deletes one comment on a background thread, using the id of the model given to the constructor,
 * and tells the listener on the UI thread whether it worked. On success the same model instance is
 * passed back, so the caller can find it in its own list.
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

public final class CommentDeleteTask extends AsyncTask<Object, Void, GenericResponseModel> {

	public static interface Callback {
		void onSuccess(CommentModel comment);
		void onDeleteError();
	}

	private CommentModel comment;
	private Callback listener;

	public CommentDeleteTask(Callback listener, CommentModel comment) {
		this.listener = listener;
		this.comment = comment;
	}

	@Override
	protected final GenericResponseModel doInBackground(Object... params) {
		// The id comes from the field, so any arguments passed to execute are ignored. A null
		// comment throws here.
		return DeviceConfigStore.deleteComment(comment.id);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (listener != null) {
			if (result != null
					&& result.status != null
					&& result.status
							.equals(StatusModel.ERROR_CODE_OK)) {
				// Both failure branches call onDeleteError without detail, so a network failure and a
				// server error look the same.
				listener.onSuccess(comment);
			} else if (result != null) {
				listener.onDeleteError();
			} else {
				listener.onDeleteError();
			}
		}
	}

}
