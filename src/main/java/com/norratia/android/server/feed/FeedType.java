package com.norratia.android.server.feed;

/** Feed order; the constant's name is sent as feed_type. */
public enum FeedType {
  /**
   * Renaming a constant changes the feed_type value sent to the server.
   */
  RECENT,
  FEATURED
}
