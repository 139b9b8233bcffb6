package com.norratia.android.server.model.intents;

/** What the share screen hands the replay screen, as JSON in the "serialized" extra. */
public class ReplayVideoPlayerIntentModel {

	public String video_uri;

	public String voice_uri;
}
