/*
 * Builds POST requests for the data host (device codec info and per-video codec info) and for SDK
 * account actions: field validation, profile creation, email change, video reservation and upload
 * confirmation. Data-host forms set only a content-type header and never call the standard headers
 * or KC_a.a. SDK-host forms turn a request model into body text with the mapper's a method and
 * wrap it as UTF-8. They then add the standard headers and a JSON content type, and pass the
 * request to KC_a.a last. Among the all-string forms, the argument count picks the action: one
 * string means video codec info, two mean email change and three mean profile creation.
 */
package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import com.a.a.KC_c;
import com.norratia.android.Norratia;
import com.norratia.android.upload.ClientState;
import com.norratia.android.server.model.data.CodecRequestEntityModel;
import com.norratia.android.server.model.data.VideoCodecRequestEntityModel;
import com.norratia.android.server.model.sdk.ChangeEmailRequestEntityModel;
import com.norratia.android.server.model.sdk.CreateProfileRequestEntityModel;
import com.norratia.android.server.model.sdk.ReserveVideoRequestEntityModel;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.ValidateEmailRequestEntityModel;
import com.norratia.android.server.model.sdk.ValidatePasswordRequestEntityModel;
import com.norratia.android.server.model.sdk.ValidateUsernameRequestEntityModel;
import com.norratia.android.server.model.sdk.VideoMetadataModel;
import com.norratia.android.server.model.sdk.VideoUploadedRequestEntityModel;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class SdkPostRequest extends HttpPost {
  public SdkPostRequest() {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("data.clipshare.example")
        .path("/v1/codecinfo/");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    addHeader("Content-Type", "application/json");
    // Codec info is read from the client-state singleton at the moment of construction.
    CodecRequestEntityModel dataRequestEntityModel = new CodecRequestEntityModel(ClientState.getInstance().getCodecInfo());
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(dataRequestEntityModel);
    StringEntity entity;
    try {
      entity = new StringEntity(entityString, "utf-8");
    } catch (UnsupportedEncodingException exception) {
      Norratia.Logger.d("Error encoding entity for post.");
      exception.printStackTrace();
      entity = null;
    }
    setEntity(entity);
  }

  public SdkPostRequest(ValidationType validationType, String validationString) {
    // The type string becomes the last path segment. It stays empty only if no case matches, and a
    // null validationType throws a NullPointerException at this switch.
    String type = "";
    switch (validationType) {
      case USERNAME:
        type = "username";
        break;
      case PASSWORD:
        type = "password";
        break;
      case EMAIL:
        type = "email";
        break;
    }
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/validate")
        .appendPath(type);
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    // The body is chosen per type, just like the path. For example, USERNAME with "bob" posts to
    // /sdk/v1/validate/username with the text the mapper gives for
    // ValidateUsernameRequestEntityModel("bob"). The "{}" default is sent only if no case matches.
    String entityString = "{}";
    switch (validationType) {
      case USERNAME:
        ValidateUsernameRequestEntityModel usernameModel = new ValidateUsernameRequestEntityModel(validationString);
        entityString = new KC_c().a(usernameModel);
        break;
      case PASSWORD:
        ValidatePasswordRequestEntityModel passwordModel = new ValidatePasswordRequestEntityModel(validationString);
        entityString = new KC_c().a(passwordModel);
        break;
      case EMAIL:
        ValidateEmailRequestEntityModel emailModel = new ValidateEmailRequestEntityModel(validationString);
        entityString = new KC_c().a(emailModel);
        break;
    }
    try {
      StringEntity entity = new StringEntity(entityString, "UTF-8");
      setEntity(entity);
    }
    catch (UnsupportedEncodingException exception) {

    }
    // Headers are added whether or not the entity was set, so an encoding failure sends a request
    // with all headers but no body.
    RequestHeaders.addStandardHeaders(this);
    addHeader("content-type", "application/json");
    KC_a.a(this);
  }

  public SdkPostRequest(String username, String password, String email) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/account/");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    // The three values go only into the body model; the path carries no user data.
    CreateProfileRequestEntityModel sdkRequestEntityModel = new CreateProfileRequestEntityModel(username, password, email);
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(sdkRequestEntityModel);
    try {
      StringEntity entity = new StringEntity(entityString, "UTF-8");
      setEntity(entity);
    }
    catch (UnsupportedEncodingException exception) {

    }
    RequestHeaders.addStandardHeaders(this);
    addHeader("content-type", "application/json");
    KC_a.a(this);
  }

  public SdkPostRequest(String videoId) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("data.clipshare.example")
        .path("/v1/videocodecinfo/");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    addHeader("Content-Type", "application/json");
    // Unlike the device codec post, this form reads codec info through a static accessor and pairs
    // it with the caller's video id in one model.
    VideoCodecRequestEntityModel model = new VideoCodecRequestEntityModel(ClientState.getVideoCodecInfo(), videoId);
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(model);
    StringEntity entity;
    try {
      entity = new StringEntity(entityString, "utf-8");
    } catch (UnsupportedEncodingException exception) {
      Norratia.Logger.d("Error encoding entity for post.");
      exception.printStackTrace();
      entity = null;
    }
    setEntity(entity);
  }

  public SdkPostRequest(String newEmail, String password) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/account/changeemail");

    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    ChangeEmailRequestEntityModel sdkRequestEntityModel = new ChangeEmailRequestEntityModel(newEmail, password);
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(sdkRequestEntityModel);
    try {
      StringEntity entity = new StringEntity(entityString, "UTF-8");
      setEntity(entity);
    }
    catch (UnsupportedEncodingException exception) {

    }
    RequestHeaders.addStandardHeaders(this);
    addHeader("content-type", "application/json");
    KC_a.a(this);
  }

  public SdkPostRequest(String description, List<VideoMetadataModel> metadata, List<String> keywords, String defaultTitle,
      String userTitle) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/account/video/reserve");
    String uriString = builder.build().toString();
    // The reservation model is filled field by field rather than through a constructor. A null
    // argument is assigned as null, and how it is written out is left to the mapper.
    ReserveVideoRequestEntityModel sdkRequestEntityModel = new ReserveVideoRequestEntityModel();
    sdkRequestEntityModel.description = description;
    sdkRequestEntityModel.metadata = metadata;
    sdkRequestEntityModel.keywords = keywords;
    sdkRequestEntityModel.default_title = defaultTitle;
    sdkRequestEntityModel.user_title = userTitle;
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(sdkRequestEntityModel);
    try {
      StringEntity entity = new StringEntity(entityString, "UTF-8");
      setEntity(entity);
    }
    catch (UnsupportedEncodingException exception) {

    }
    // The URI string was built before the body and is applied here. Neither step reads the other's
    // result, so this order does not change the finished request.
    setURI(URI.create(uriString));
    RequestHeaders.addStandardHeaders(this);
    addHeader("content-type", "application/json");
    KC_a.a(this);
  }

  /**
   * The video id, publish flag and share list go into one model. The full body text is written to
   * the log under a fixed tag before it is attached.
   */
  public SdkPostRequest(String norratiaVideoId, boolean isPublished, List<ShareModel> shares) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/account/video/uploaded");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    VideoUploadedRequestEntityModel model = new VideoUploadedRequestEntityModel(norratiaVideoId, isPublished, shares);
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(model);
    Norratia.Logger.logWithTag("FindMe", "entityString: " + entityString);
    try {
      StringEntity entity = new StringEntity(entityString, "UTF-8");
      setEntity(entity);
    }
    catch (UnsupportedEncodingException exception) {

    }
    RequestHeaders.addStandardHeaders(this);
    addHeader("content-type", "application/json");
    KC_a.a(this);
  }
}
