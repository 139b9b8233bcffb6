package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import java.net.URI;

import org.apache.http.client.methods.HttpDelete;

/**
 * Unfollows a user, /sdk/v1/users/{id}/followers.
 */
public class UnfollowDeleteRequest extends HttpDelete {
  /**
   * This is the same path as the followers listing; only the DELETE method makes it an unfollow.
   */
  public UnfollowDeleteRequest(String userId) {
    RequestHeaders.addStandardHeaders(this);
    // The id is encoded as one path segment, for example .../users/42/followers.
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/users")
        .appendPath(userId)
        .appendPath("followers");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }
}
