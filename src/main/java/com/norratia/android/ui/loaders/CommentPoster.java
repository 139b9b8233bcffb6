package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

/**
 * Posts a comment on a video as the signed-in user and reports the new comment, or the failing
 * status (null when the server could not be reached).
 */
public final class CommentPoster extends AsyncTask<Void, Void, GenericResponseModel<CommentModel>> {

	public static interface Callback {
		void onCommentPosted(CommentModel comment);
		void onCommentError(StatusModel status);
	}

	private Callback listener;
	private String videoId;
	private String username;
	private String text;

	public CommentPoster(Callback listener, String videoId, String username, String text) {
		this.listener = listener;
		this.videoId = videoId;
		this.username = username;
		this.text = text;
	}

	@Override
	protected final GenericResponseModel<CommentModel> doInBackground(Void... params) {
		// The username is not sent. It is used only to fill in the returned comment below.
		return DeviceConfigStore.addComment(videoId, text);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel<CommentModel> result) {
		if (listener == null)
			return;
		if (result != null && result.response != null && StatusModel.ERROR_CODE_OK.equals(result.status)) {
			// The server's comment may come back without a username. The local one is then set on
			// it before the listener sees it.
			if (result.response.username == null)
				result.response.username = username;
			listener.onCommentPosted(result.response);
		} else {
			// An OK reply without a comment also lands here, with the OK status. A null status
			// means no reply, or a reply with no status.
			listener.onCommentError(result != null ? result.status : null);
		}
	}
}
