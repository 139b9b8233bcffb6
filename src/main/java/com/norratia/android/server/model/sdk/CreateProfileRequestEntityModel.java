package com.norratia.android.server.model.sdk;

public class CreateProfileRequestEntityModel {

	public String username;

	public String password;

	public String email;

	/**
	 * All three values are stored as given; nothing is checked here.
	 */
	public CreateProfileRequestEntityModel(String username, String password, String email) {
		this.username = username;
		this.password = password;
		this.email = email;
	}
}
