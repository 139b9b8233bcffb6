package com.norratia.android.server.model.sdk;

/**
 * Body of an email change; the password goes with the new address.
 */
public class ChangeEmailRequestEntityModel {

	public String email;

	public String password;

	public ChangeEmailRequestEntityModel(String email, String password) {
		this.email = email;
		this.password = password;
	}
}
