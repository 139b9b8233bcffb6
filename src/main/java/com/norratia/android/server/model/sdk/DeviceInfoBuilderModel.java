package com.norratia.android.server.model.sdk;

import com.norratia.android.server.api.client.DeviceConfigStore;

/** The device config reply, cached as JSON; build() gives the session's DeviceConfigStore. */
public class DeviceInfoBuilderModel {

	public String device;

	public String board;

	public int sdk_int;

	/**
	 * Each call makes a new store; fields missing from the cached JSON stay null or 0.
	 */
	public DeviceConfigStore build() {
		return new DeviceConfigStore(device, board, sdk_int);
	}
}
