package com.norratia.android.server.model.sdk;

public class ValidateUsernameRequestEntityModel {

	public String username;

	/**
	 * Asks the server to check one username.
	 */
	public ValidateUsernameRequestEntityModel(String username) {
		this.username = username;
	}
}
