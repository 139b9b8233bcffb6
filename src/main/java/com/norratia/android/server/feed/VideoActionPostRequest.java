package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import java.net.URI;

import org.apache.http.client.methods.HttpPost;

/**
 * One action on a video with no body, /sdk/v1/videos/{id}/{action}: like, unlike, view (adds one
 * to the view count), private and public (the owner's only).
 */
public class VideoActionPostRequest extends HttpPost {
  public VideoActionPostRequest(String videoId, String action) {
    RequestHeaders.addStandardHeaders(this);
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/videos")
        .appendPath(videoId)
        .appendPath(action);
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }
}
