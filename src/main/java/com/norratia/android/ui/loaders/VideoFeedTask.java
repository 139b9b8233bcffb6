/*
 * Loads a page of videos from one of three sources and appends them to a list the caller owns,
 * then reports the next page token and total count on the UI thread. The source, user id, sort and
 * query are fixed at construction, and execute arguments are ignored. The task passes itself to
 * onSuccess so the caller can tell which task produced the page.
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.feed.FeedType;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoFeedModel;
import com.norratia.android.server.model.sdk.VideoModel;

import java.util.List;

public final class VideoFeedTask extends AsyncTask<Object, Void, GenericResponseModel<VideoFeedModel>> {

	public static interface Callback {
		void onError(StatusModel status);
		void onSuccess(VideoFeedTask origin, String pageToken, int totalVideos);
	}

	public static enum FeedSource {
		GAME,
		ACCOUNT,
		USER,
	}

	private List<VideoModel> videos;
	private Callback listener;
	/**
	 * The initial values of source, sort and query are always replaced by the constructor
	 * arguments, even when those arguments are null.
	 */
	private FeedSource source = FeedSource.GAME;
	private String userId;
	public FeedType sort = FeedType.RECENT;
	private String query = null;

	public VideoFeedTask(List<VideoModel> videos, Callback listener, FeedSource source, String userId, FeedType sort, String query) {
		this.videos = videos;
		this.listener = listener;
		this.source = source;
		this.userId = userId;
		this.sort = sort;
		this.query = query;
	}

	@Override
	protected final GenericResponseModel<VideoFeedModel> doInBackground(Object... params) {
		GenericResponseModel<VideoFeedModel> feed = null;
		// Only USER sends userId; GAME and ACCOUNT use just sort and query. A null source makes
		// this switch throw.
		switch (source) {
		case GAME:
			feed = DeviceConfigStore.getGameVideos(sort, query);
			break;
		case ACCOUNT:
			feed = DeviceConfigStore.getAccountVideos(sort, query);
			break;
		case USER:
			feed = DeviceConfigStore.getUserVideos(userId, sort, query);
			break;
		}
		return feed;
	}

	@Override
	protected final void onPostExecute(GenericResponseModel<VideoFeedModel> result) {
		// Notify our listener
		if (result != null
				&& result.status != null
				&& result.response != null
				&& result.status
						.equals(StatusModel.ERROR_CODE_OK)) {
			String page = result.response.next_page;
			int total = result.response.total;
			if (result.response.video_list != null) {
				for (VideoModel each : result.response.video_list) {
					// Videos are appended before onSuccess runs, and even when there is no
					// listener, so the list already holds this page when the callback fires.
					videos.add(each);
				}
			}
			// Notify our listener
			if (listener != null) {
				listener.onSuccess(VideoFeedTask.this, page, total);
			}
		} else if (result != null && result.status != null) {
			// Notify our listener
			if (listener != null) {
				listener.onError(result.status);
			}
		} else {
			// Notify our listener
			if (listener != null) {
				listener.onError(null);
			}
		}
	}

}
