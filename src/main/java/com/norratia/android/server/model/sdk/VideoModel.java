package com.norratia.android.server.model.sdk;

/** One video of a feed. upload_time is in epoch milliseconds, duration in seconds. */
public class VideoModel {

	public String video_id;

	public String title;

	public UserModel user;

	/**
	 * A long, because epoch milliseconds pass the int range.
	 */
	public long upload_time;

	public boolean user_private;

	public boolean voice_overlay;

	/**
	 * A double, so a duration can hold fractions of a second.
	 */
	public double duration;

	public int view_count;

	public int like_count;

	public int comment_count;

	public boolean is_user_liking;

	public String mp4_video_url;

	public Thumbnails thumbnails;

	public static class Thumbnails {
		public String regular;
	}
}
