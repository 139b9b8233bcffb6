/*
 * Fetches one page of comments for a video, chosen by the page token given to the constructor, and
 * appends them to a list the caller owns. Then it reports the next page token and the total count
 * on the UI thread. The listener can start a new task with the returned token to load the
 * following page into the same list.
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.CommentFeedModel;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;

import java.util.List;

public final class CommentsTask extends AsyncTask<Object, Void, GenericResponseModel> {

	public static interface Callback {
		void onCommentsError();
		void onPage(String pageToken, int totalComments);
	}

	private List<CommentModel> comments;
	private Callback listener;
	private String videoId;
	private String pageToken = null;

	public CommentsTask(List<CommentModel> comments, Callback listener, String videoId, String pageToken) {
		this.comments = comments;
		this.listener = listener;
		this.videoId = videoId;
		this.pageToken = pageToken;
	}

	@Override
	protected final GenericResponseModel doInBackground(Object... params) {
		return DeviceConfigStore.getComments(videoId, pageToken);
	}

	@Override
	protected final void onPostExecute(GenericResponseModel result) {
		// Notify our listener
		if (result != null
				&& result.status != null
				&& result.response != null
				&& result.status
						.equals(StatusModel.ERROR_CODE_OK)) {
			// The response is read as a CommentFeedModel. next_page is handed back unchanged for
			// the caller's next request.
			String page = ((CommentFeedModel) result.response).next_page;
			int total = ((CommentFeedModel) result.response).total;
			if (((CommentFeedModel) result.response).comment_list != null) {
				// Comments are appended before the listener is called, and even when there is no
				// listener. The shared list therefore grows page by page in request order.
				for (CommentModel each : ((CommentFeedModel) result.response).comment_list) {
					comments.add(each);
				}
			}
			// Notify our listener
			if (listener != null) {
				listener.onPage(page, total);
			}
		} else if (result != null && result.status != null) {
			// Notify our listener
			if (listener != null) {
				listener.onCommentsError();
			}
		} else {
			// Notify our listener
			if (listener != null) {
				listener.onCommentsError();
			}
		}
	}

}
