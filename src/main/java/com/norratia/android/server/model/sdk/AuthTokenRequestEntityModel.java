package com.norratia.android.server.model.sdk;

/**
 * Sign-in body; username and password are sent as given, unchecked.
 */
public class AuthTokenRequestEntityModel {

	public String username;

	public String password;

	public AuthTokenRequestEntityModel(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
