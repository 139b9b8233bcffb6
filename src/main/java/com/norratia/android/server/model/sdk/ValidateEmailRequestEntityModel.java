package com.norratia.android.server.model.sdk;

public class ValidateEmailRequestEntityModel {

	public String email;

	/**
	 * Asks the server to check one email address.
	 */
	public ValidateEmailRequestEntityModel(String email) {
		this.email = email;
	}
}
