package com.norratia.android.server.model.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * The codec information of one video, sent to the data host with the video's id.
 */
public class VideoCodecRequestEntityModel {

	public JsonElement codec_info;

	public String video_id;

	public VideoCodecRequestEntityModel(JSONObject codecInfo, String videoId) {
		// Reparsed so the codec info goes out as nested JSON, as in CodecRequestEntityModel.
		this.codec_info = JsonParser.parseString(codecInfo.toString());
		this.video_id = videoId;
	}
}
