package com.norratia.android.server.model.sdk;

import java.util.List;

public class VideoUploadedRequestEntityModel {

	public String video_id;

	public boolean is_published;

	public List<ShareModel> shares;

	/**
	 * Reports a finished upload; each share carries its platform's token fields.
	 */
	public VideoUploadedRequestEntityModel(String video_id, boolean is_published, List<ShareModel> shares) {
		this.video_id = video_id;
		this.is_published = is_published;
		this.shares = shares;
	}
}
