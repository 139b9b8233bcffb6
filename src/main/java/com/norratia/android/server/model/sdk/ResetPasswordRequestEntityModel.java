package com.norratia.android.server.model.sdk;

public class ResetPasswordRequestEntityModel {

	public String email;

	/**
	 * A reset needs only the account's email.
	 */
	public ResetPasswordRequestEntityModel(String email) {
		this.email = email;
	}
}
