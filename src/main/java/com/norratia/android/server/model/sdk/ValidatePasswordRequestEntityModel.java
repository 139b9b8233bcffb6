package com.norratia.android.server.model.sdk;

public class ValidatePasswordRequestEntityModel {

	public String password;

	/**
	 * Asks the server to check one password.
	 */
	public ValidatePasswordRequestEntityModel(String password) {
		this.password = password;
	}
}
