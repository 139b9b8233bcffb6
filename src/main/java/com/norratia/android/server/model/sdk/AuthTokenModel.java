package com.norratia.android.server.model.sdk;

/**
 * Sign-in reply with the user, the auth token and an unclaimed-videos flag.
 */
public class AuthTokenModel {

	public UserModel user;

	public String auth_token;

	public boolean has_unclaimed_videos;
}
