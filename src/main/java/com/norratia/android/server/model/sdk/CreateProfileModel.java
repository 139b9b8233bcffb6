package com.norratia.android.server.model.sdk;

/**
 * The same user and token as AuthTokenModel, without has_unclaimed_videos.
 */
public class CreateProfileModel {

	public UserModel user;

	public String auth_token;
}
