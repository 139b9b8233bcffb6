package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

/**
 * Fetches one page of a user's followers, /sdk/v1/users/{id}/followers. A null page requests the
 * first page.
 */
public class FollowerGetRequest extends HttpGet {
  public FollowerGetRequest(String userId, String page) {
    RequestHeaders.addStandardHeaders(this);
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/users")
        .appendPath(userId)
        .appendPath("followers");
    // Without a page, no query is sent.
    if (page != null) {
      builder = builder.appendQueryParameter("page", page);
    }
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }
}
