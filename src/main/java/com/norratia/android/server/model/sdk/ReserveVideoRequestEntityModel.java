package com.norratia.android.server.model.sdk;

import java.util.List;

/**
 * Body of a reserve call; user_title and default_title are sent as separate fields.
 */
public class ReserveVideoRequestEntityModel {

	public String description;

	public List<VideoMetadataModel> metadata;

	public List<String> keywords;

	public String default_title;

	public String user_title;
}
