/*
 * Loads one page of followers or following for a user and appends the users to a list the caller
 * owns, then reports the next page token and a total. The list type chosen at construction picks
 * the request, and the page token arrives as the first execute argument. Errors pass the server
 * status, or null when there was no result or no status.
 */
package com.norratia.android.ui.loaders;

import android.os.AsyncTask;

import com.norratia.android.server.api.client.DeviceConfigStore;
import com.norratia.android.server.model.sdk.FollowListModel;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;

import java.util.List;

public final class FollowListTask extends AsyncTask<String, Void, GenericResponseModel<FollowListModel>> {

	public static interface Callback {
		void onError(StatusModel status);
		void onPage(String pageToken, int totalUsers);
	}

	public static enum ListType {
		FOLLOWERS,
		FOLLOWING
	}

	private List<UserModel> users;
	private Callback listener;
	private ListType listType = ListType.FOLLOWERS;
	private String userId = null;

	public FollowListTask(List<UserModel> users, Callback listener, ListType listType, String userId) {
		this.users = users;
		this.listener = listener;
		this.listType = listType;
		this.userId = userId;
	}

	@Override
	protected final GenericResponseModel<FollowListModel> doInBackground(String... params) {
		GenericResponseModel<FollowListModel> followList = null;
		String pageToken = params[0];
		// A null listType makes this switch throw a NullPointerException before any request.
		switch (listType) {
		case FOLLOWERS:
			followList = DeviceConfigStore.getFollowers(pageToken, userId);
			break;
		case FOLLOWING:
			followList = DeviceConfigStore.getFollowing(pageToken, userId);
			break;
		}
		return followList;
	}

	@Override
	protected final void onPostExecute(GenericResponseModel<FollowListModel> result) {
		// Notify our listener
		if (result != null
				&& result.status != null
				&& result.response != null
				&& result.status
						.equals(StatusModel.ERROR_CODE_OK)) {
			String page = result.response.next_page;
			// The total counts registered and unregistered users together. For example, 12
			// registered plus 3 unregistered gives 15.
			int total = (result.response.registered_user_count + result.response.unregistered_user_count);
			if (result.response.user_list != null) {
				for (UserModel each : result.response.user_list) {
					// Users are appended before onPage runs, and even when there is no listener.
					users.add(each);
				}
			}
			// Notify our listener
			if (listener != null) {
				listener.onPage(page, total);
			}
		} else if (result != null && result.status != null) {
			// Notify our listener
			if (listener != null) {
				// A status that is present but not OK is passed through, so the caller can tell
				// which failure occurred.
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
