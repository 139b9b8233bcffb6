package com.norratia.android.server.model.data;

import app.res.NorratiaUtils;

/** The self-test progress read from the .tconfig file, for the data host's log. */
public class TestConfigLogRequestEntityModel {

	/**
	 * Read once, when the model is built, not when it is sent.
	 */
	public TestConfigInfo test_config = NorratiaUtils.readConfigFile();
}
