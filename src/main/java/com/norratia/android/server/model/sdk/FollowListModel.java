package com.norratia.android.server.model.sdk;

import java.util.List;

/**
 * A page of users; registered and unregistered users are counted apart.
 */
public class FollowListModel {

	public String next_page;

	public int registered_user_count;

	public int unregistered_user_count;

	public List<UserModel> user_list;
}
