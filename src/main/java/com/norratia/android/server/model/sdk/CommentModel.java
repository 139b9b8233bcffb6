package com.norratia.android.server.model.sdk;

/** added_at is in epoch milliseconds. */
public class CommentModel {

	public String id;

	public String username;

	public String text;

	/**
	 * A long, because epoch milliseconds pass the int range (about 2.1 billion).
	 */
	public long added_at;
}
