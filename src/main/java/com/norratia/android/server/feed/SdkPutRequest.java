/*
 * Builds PUT requests on the SDK host for following a user (no body), adding a comment to a video
 * (body from the mapper) and uploading one file of a reserved video. Each constructor adds the
 * standard headers first and calls KC_a.a last.
 */
package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import com.a.a.KC_c;
import com.norratia.android.server.model.sdk.AddCommentRequestEntityModel;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class SdkPutRequest extends HttpPut {
  public SdkPutRequest(String userId) {
    addHeaders();
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/users/")
        .appendPath(userId)
        .appendPath("followers");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    KC_a.a(this);
  }

  public SdkPutRequest(String videoId, String comment) {
    addHeaders();
    // Only this form sets a JSON content type, because it is the only one whose body comes from a
    // mapped model.
    addHeader("content-type", "application/json");
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/videos/")
        .appendPath(videoId)
        .appendPath("comments");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    AddCommentRequestEntityModel sdkRequestEntityModel = new AddCommentRequestEntityModel(comment);
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(sdkRequestEntityModel);
    // If encoding fails, the comment request is still passed to KC_a.a, but without a body.
    try {
      StringEntity entity = new StringEntity(entityString, "UTF-8");
      setEntity(entity);
    }
    catch (UnsupportedEncodingException exception) {

    }
    KC_a.a(this);
  }

  /** Uploads one file of a reserved video: kind is "video" or "voice". */
  public SdkPutRequest(String videoId, String kind, HttpEntity file) {
    addHeaders();
    addHeader("content-type", "video/mp4");
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/account/video/")
        .appendPath(videoId)
        .appendPath(kind);
    setURI(URI.create(builder.build().toString()));
    // The caller's entity is attached as given, and the content type is video/mp4 for every kind
    // value. For example, videoId "v9" with kind "voice" targets /sdk/v1/account/video/v9/voice.
    setEntity(file);
    KC_a.a(this);
  }

  private void addHeaders() {
    RequestHeaders.addStandardHeaders(this);
  }
}
