package com.norratia.android.server.model.sdk;

public class VideoMetadataModel {

	public int type;

	public String name;

	public String value;

	/**
	 * One name and value pair of a video's metadata, with its type number.
	 */
	public VideoMetadataModel(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}
}
