package com.norratia.android.server.model.sdk;

import java.util.List;

/** What UploadBuilder hands the upload service, as JSON in the "serialized" extra. */
public class UploadIntentModel {

	public List<ShareModel> shares;

	public String user_title;

	/**
	 * Boxed, so it can be null when unset; unboxing a null throws NullPointerException.
	 */
	public Boolean voice_enabled;

	public String video_directory;

	public String server_id;

	public String local_id;

	public String video_hash;

	public List<VideoMetadataModel> metadata;

	public boolean is_reshare;

	/**
	 * Boxed like voice_enabled, so it may be null.
	 */
	public Boolean tampered;
}
