/*
 * Plain public-field holder for one user, with both counts starting at zero and both flags at
 * false.
 */
package com.norratia.android.server.model.sdk;

public class UserModel {

	public String id;
	
	public int following_count = 0;
	
	public int followers_count = 0;

	public String username;
	
	public boolean is_user_following = false;

	public boolean is_follow_for_follow = false;

	public String email = "";
	
}
