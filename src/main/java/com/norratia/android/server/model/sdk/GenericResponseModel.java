package com.norratia.android.server.model.sdk;

/** Every web API reply: {"status": {...}, "response": ...}; response is null when absent. */
public class GenericResponseModel<T> {

	public StatusModel status;

	/**
	 * T is the model the reply's response is read into, such as VideoFeedModel.
	 */
	public T response;

}
