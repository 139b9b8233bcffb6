/*
 * Builds GET requests on the SDK host for device config, a user's feed, the account's videos, a
 * user profile and a video's comments. Every constructor adds the standard headers first, then
 * sets the URI, then calls KC_a.a. None of them sets a body.
 */
package com.norratia.android.server.feed;

import android.net.Uri;
import android.os.Build;

import app.res.KC_a;

import com.norratia.android.Norratia;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

public class SdkGetRequest extends HttpGet {
  public SdkGetRequest() {
    addHeaders();
    // Device, board and the platform API level are sent as encoded query parameters; for example,
    // API level 30 becomes sdk_int=30.
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/android/v2/device/config")
        .appendQueryParameter("device", Norratia.getDevice())
        .appendQueryParameter("board", Norratia.getBoard())
        .appendQueryParameter("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }

  public SdkGetRequest(String userId, FeedType feedType, String page) {
    addHeaders();
    // The base path's trailing slash is not doubled, because appendPath adds a separator only when
    // the path does not already end in one. Thus userId "42" gives
    // /sdk/v1/users/42/feed?feed_type=... .
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/users/")
        .appendPath(userId)
        .appendPath("feed")
        .appendQueryParameter("feed_type", feedType.name());
    if (page != null) {
      builder = builder.appendQueryParameter("page", page);
    }
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }

  public SdkGetRequest(FeedType feedType, String page) {
    addHeaders();
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/account/videos")
        .appendQueryParameter("feed_type", feedType.name());
    if (page != null) {
      builder = builder.appendQueryParameter("page", page);
    }
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }

  public SdkGetRequest(String userId) {
    addHeaders();
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/users")
        .appendPath(userId);
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }

  /**
   * This form is chosen over the one-string profile form by its second argument. A null page still
   * selects it and yields /sdk/v1/videos/7/comments with no query.
   */
  public SdkGetRequest(String videoId, String page) {
    addHeaders();
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/videos/")
        .appendPath(videoId)
        .appendPath("comments");
    if (page != null) {
      builder = builder.appendQueryParameter("page", page);
    }
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }

  private void addHeaders() {
    RequestHeaders.addStandardHeaders(this);
  }
}
