/*
 * Builds POST requests for three account actions, and each constructor fixes the URI and a body
 * made from a request model through the mapper's a method. The no-argument form targets the data
 * host. It sends a codec model wrapping an empty JSON object and sets only a content-type header.
 * The reset-password and change-password forms target the SDK host, wrap the body as UTF-8, add
 * the shared standard headers and a JSON content type, and then pass the request to KC_a.a.
 * Callers need no further setup after construction.
 */
package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import com.a.a.KC_c;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.data.CodecRequestEntityModel;
import com.norratia.android.server.model.sdk.ChangePasswordRequestEntityModel;
import com.norratia.android.server.model.sdk.ResetPasswordRequestEntityModel;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AccountPostRequest extends HttpPost {

  public AccountPostRequest() {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("data.clipshare.example")
        .path("/v1/sendcodecquery/");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    addHeader("Content-Type", "application/json");
    // The model wraps a new, empty JSONObject, so this body never carries codec data from the
    // caller or from shared state.
    CodecRequestEntityModel dataRequestEntityModel = new CodecRequestEntityModel(new JSONObject());
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(dataRequestEntityModel);
    StringEntity entity;
    try {
      entity = new StringEntity(entityString, "utf-8");
    } catch (UnsupportedEncodingException exception) {
      Norratia.Logger.d("Error encoding entity for post.");
      exception.printStackTrace();
      // On failure the request keeps a null entity, meaning no body, and construction still
      // completes.
      entity = null;
    }
    setEntity(entity);
  }

   public AccountPostRequest(String email) {
     Uri.Builder builder = new Uri.Builder()
         .scheme("https")
         .encodedAuthority("sdk.clipshare.example")
         .path("/sdk/v1/account/resetpassword");

     String uriString = builder.build().toString();
     setURI(URI.create(uriString));
     ResetPasswordRequestEntityModel sdkRequestEntityModel = new ResetPasswordRequestEntityModel(email);
     KC_c jsonMapper = new KC_c();
     String entityString = jsonMapper.a(sdkRequestEntityModel);
     try {
       StringEntity entity = new StringEntity(entityString, "UTF-8");
       setEntity(entity);
     }
     catch (UnsupportedEncodingException exception) {

     }
     // Standard headers are added after the body step, so they are still added when encoding
     // fails, and the request then has headers but no body.
     RequestHeaders.addStandardHeaders(this);
     addHeader("content-type", "application/json");
     // Called last, so it receives the request with URI, body and all headers already in place.
     KC_a.a(this);
  }

  public AccountPostRequest(String oldPassword, String newPassword) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/account/changepassword");

    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    ChangePasswordRequestEntityModel sdkRequestEntityModel = new ChangePasswordRequestEntityModel(oldPassword, newPassword);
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
}
