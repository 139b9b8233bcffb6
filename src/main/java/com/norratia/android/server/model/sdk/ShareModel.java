package com.norratia.android.server.model.sdk;

/** One share of an uploaded video to a platform, sent with the uploaded call. */
public class ShareModel {

	/**
	 * These constants are sent by name, so renaming one changes what the server receives.
	 */
	public enum Source {
		EMAIL, FACEBOOK, TWITTER, YOUTUBE, LINE, NICO_NICO, KAKAOTALK
	}

	public Source source;

	public String title;

	public String description;

	public String access_token;

	public String refresh_token;
}
