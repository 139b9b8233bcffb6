/*
 * Builds DELETE requests on the SDK host, one for the auth token and one for a single comment by
 * id. Each starts with the standard headers plus a JSON content type and ends by passing the
 * request to KC_a.a.
 */
package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import java.net.URI;

import org.apache.http.client.methods.HttpDelete;

public class SdkDeleteRequest extends HttpDelete {
  public SdkDeleteRequest() {
    addHeaders();
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/auth/token");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }

  public SdkDeleteRequest(String commentId) {
    addHeaders();
    // appendPath encodes the id as a single segment, so a slash inside it stays part of the id
    // instead of adding a path level.
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/videos/comments")
        .appendPath(commentId);
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }

  private void addHeaders() {
    RequestHeaders.addStandardHeaders(this);
    addHeader("content-type", "application/json");
  }
}
