package com.norratia.android.server.model.sdk;

/**
 * The status of a web API reply. Two statuses are equal when their codes are, so the constants
 * below can be compared with what the server sends.
 */
public class StatusModel {

	public static final StatusModel ERROR_CODE_OK = new StatusModel(0, "OK");
	public static final StatusModel ERROR_CODE_USER_NOT_AUTHORIZED = new StatusModel(401, "User not authorized");
	public static final StatusModel ERROR_INVALID_USER_TOKEN = new StatusModel(402, "Invalid user token");
	public static final StatusModel ERROR_CODE_INVALID_CREDENTIALS = new StatusModel(410, "Invalid username or password");
	public static final StatusModel INVALID_CODE_USERNAME_SHORT = new StatusModel(1001, "Username too short");
	public static final StatusModel INVALID_CODE_USERNAME_LONG = new StatusModel(1002, "Username too long");
	public static final StatusModel INVALID_CODE_USERNAME_INALID_CHARS = new StatusModel(1003, "Username has invalid characters");
	public static final StatusModel INVALID_CODE_USERNAME_TAKEN = new StatusModel(1004, "Username taken");
	public static final StatusModel INVALID_CODE_EMAIL_INVALID = new StatusModel(1101, "Email invalid");
	public static final StatusModel INVALID_CODE_EMAIL_LONG = new StatusModel(1102, "Email too long");
	public static final StatusModel INVALID_CODE_EMAIL_TAKEN = new StatusModel(1103, "Email taken");
	public static final StatusModel INVALID_CODE_PASSWORD_SHORT = new StatusModel(1201, "Password too short");
	public static final StatusModel INVALID_CODE_PASSWORD_LONG = new StatusModel(1202, "Password too long");
	public static final StatusModel INVALID_CODE_PASSWORD_INVALID = new StatusModel(1203, "Password invalid");

	public int status_code;

	public String status_reason;

	/**
	 * Lets reflection-based JSON reading create the object and fill its fields afterwards.
	 */
	public StatusModel() {
	}

	public StatusModel(int code, String reason) {
		this.status_code = code;
		this.status_reason = reason;
	}

	@Override
	public boolean equals(Object other) {
		// Only the code is compared and the reason is ignored. A reply of 410 with any text equals
		// ERROR_CODE_INVALID_CREDENTIALS.
		return other instanceof StatusModel && ((StatusModel) other).status_code == status_code;
	}

	@Override
	public int hashCode() {
		// Equal codes give equal hashes, in line with equals, so statuses work as map keys.
		return status_code;
	}

	@Override
	public String toString() {
		// Gives, for example, "410 Invalid username or password".
		return status_code + " " + status_reason;
	}
}
