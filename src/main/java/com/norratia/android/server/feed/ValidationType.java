package com.norratia.android.server.feed;

/** A profile field the web API validates (also the item of an item status check). */
public enum ValidationType {
  /**
   * The constant is passed to DeviceConfigStore.validate to pick the field checked.
   */
  USERNAME,
  PASSWORD,
  EMAIL
}
