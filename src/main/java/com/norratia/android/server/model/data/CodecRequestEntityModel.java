package com.norratia.android.server.model.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/** Codec information for the data host, kept as JSON. */
public class CodecRequestEntityModel {

	public JsonElement codec_info;

	public CodecRequestEntityModel(JSONObject codecInfo) {
		// Reparsed into a Gson tree, so the codec info is written as a nested JSON object and not
		// as a quoted string.
		this.codec_info = JsonParser.parseString(codecInfo.toString());
	}
}
