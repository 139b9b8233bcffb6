package com.norratia.android.upload;

import org.json.JSONObject;

/** Codec information of this device, sent to the data host with the codec logs. */
public final class ClientState
{
	private static final ClientState instance = new ClientState();
	private static JSONObject videoCodecInfo = new JSONObject();
	private JSONObject codecInfo = new JSONObject();

	private ClientState() {}

	public static ClientState getInstance()
	{
		return instance;
	}

	public JSONObject getCodecInfo()
	{
		return codecInfo;
	}

	public void setCodecInfo(JSONObject info)
	{
		codecInfo = info;
	}

	public static JSONObject getVideoCodecInfo()
	{
		return videoCodecInfo;
	}

	public static void setVideoCodecInfo(JSONObject info)
	{
		videoCodecInfo = info;
	}
}
