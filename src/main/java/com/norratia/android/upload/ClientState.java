package com.norratia.android.upload;

import org.json.JSONObject;

/** Codec information of this device, sent to the data host with the codec logs. */
public final class ClientState
{
	private static final ClientState instance = new ClientState();
	/**
	 * Static and shared by all callers, unlike codecInfo, which belongs to the single instance.
	 * Both getters return these same live objects, so callers fill them in place.
	 */
	private static final JSONObject videoCodecInfo = new JSONObject();
	private final JSONObject codecInfo = new JSONObject();

	private ClientState() {}

	public static ClientState getInstance()
	{
		return instance;
	}

	public JSONObject getCodecInfo()
	{
		return codecInfo;
	}

	public static JSONObject getVideoCodecInfo()
	{
		return videoCodecInfo;
	}
}
