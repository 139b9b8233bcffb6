package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import java.net.URI;

import org.apache.http.client.methods.HttpDelete;

/**
 * Deletes one of the account's own videos, /sdk/v1/account/videos/{id}.
 */
public class VideoDeleteRequest extends HttpDelete {
  public VideoDeleteRequest(String videoId) {
    RequestHeaders.addStandardHeaders(this);
    // appendPath encodes the id as a single path segment, so a slash or space in it cannot change
    // the address.
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/account/videos")
        .appendPath(videoId);
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }
}
