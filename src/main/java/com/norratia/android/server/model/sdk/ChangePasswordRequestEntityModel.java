package com.norratia.android.server.model.sdk;

/**
 * Body of a password change, carrying the old and the new password.
 */
public class ChangePasswordRequestEntityModel {

	public String old_password;

	public String new_password;

	public ChangePasswordRequestEntityModel(String old_password, String new_password) {
		this.old_password = old_password;
		this.new_password = new_password;
	}
}
