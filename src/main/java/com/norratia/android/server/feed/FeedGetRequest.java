/*
 * Each constructor builds a GET URI on the SDK host, adds the standard headers and then passes the
 * request to KC_a.a. No body or content type is set.
 */
package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

/**
 * Fetches a user's followees or the videos feed in the sdk
 */
public class FeedGetRequest extends HttpGet {

  public FeedGetRequest(String userId, String page) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/users")
        .appendPath(userId)
        .appendPath("followees");
    // A null page leaves the parameter off entirely. For example, userId "42" with page "3" gives
    // /sdk/v1/users/42/followees?page=3, and with page null it gives /sdk/v1/users/42/followees.
    if (page != null) {
      builder = builder.appendQueryParameter("page", page);
    }
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    RequestHeaders.addStandardHeaders(this);
    KC_a.a(this);
  }

  /**
   * feed_type carries the enum constant's declared name, so renaming a constant changes the query
   * the server receives.
   */
  public FeedGetRequest(FeedType feedType, String page) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/videos/feed")
        .appendQueryParameter("feed_type", feedType.name());
    if (page != null) {
      builder = builder.appendQueryParameter("page", page);
    }
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    RequestHeaders.addStandardHeaders(this);
    KC_a.a(this);
  }
}
