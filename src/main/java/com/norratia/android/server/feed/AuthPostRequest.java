/*
 * Builds POST requests for the auth endpoints. The no-argument form sends a test-config-log model
 * to the data host with only a content-type header. The two-string form posts a token request
 * built from a username and password to the SDK host. Both forms turn a model into body text with
 * the mapper's a method and wrap it as a UTF-8 string entity. Only the token form adds the
 * standard headers and then passes the request to KC_a.a.
 */
package com.norratia.android.server.feed;

import android.net.Uri;

import app.res.KC_a;

import com.a.a.KC_c;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.data.TestConfigLogRequestEntityModel;
import com.norratia.android.server.model.sdk.AuthTokenRequestEntityModel;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class AuthPostRequest extends HttpPost {
  public AuthPostRequest() {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("data.clipshare.example")
        .path("/v1/testconfiglog/");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    addHeader("Content-Type", "application/json");
    TestConfigLogRequestEntityModel dataRequestEntityModel = new TestConfigLogRequestEntityModel();
    KC_c jsonMapper = new KC_c();
    String entityString = jsonMapper.a(dataRequestEntityModel);
    StringEntity entity;
    try {
      entity = new StringEntity(entityString, "utf-8");
    } catch (UnsupportedEncodingException exception) {
      Norratia.Logger.d("Error encoding entity for post.");
      exception.printStackTrace();
      // A null entity leaves the request with no body instead of failing construction.
      entity = null;
    }
    setEntity(entity);
  }

  public AuthPostRequest(String username, String password) {
    Uri.Builder builder = new Uri.Builder()
        .scheme("https")
        .encodedAuthority("sdk.clipshare.example")
        .path("/sdk/v1/auth/token");
    String uriString = builder.build().toString();
    setURI(URI.create(uriString));
    // The credentials travel only in the body, never in the path or a query parameter.
    AuthTokenRequestEntityModel sdkRequestEntityModel = new AuthTokenRequestEntityModel(username, password);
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
