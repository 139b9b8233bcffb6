package com.norratia.android.server.model.data;

/** Progress of the recording self-test, kept in the .tconfig file. */
public class TestConfigInfo {

	public int initStarted;

	public int initCompleted;
}
