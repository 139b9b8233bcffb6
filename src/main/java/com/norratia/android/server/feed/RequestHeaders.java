package com.norratia.android.server.feed;

import com.norratia.android.NorratiaSession;
import com.norratia.android.DeviceTokenProvider;
import com.norratia.android.Norratia;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * The user-token header is optional, so logged-out requests still carry the device and developer
 * identity.
 */
final class RequestHeaders {
  public static void addStandardHeaders(HttpRequestBase request) {
    // This version string is fixed and must be updated together with the SDK release.
    request.addHeader("user-agent", "android_sdk_1.6.5");
    request.addHeader("device-token", DeviceTokenProvider.getDeviceToken());
    request.addHeader("developer-key", NorratiaSession.getDeveloperKey());
    // The token NorratiaShare.getUserToken() reads, read here so the client builds without the share screens.
    String userToken = Norratia.getSharedPreferences().getString("NorratiaUserToken", null);
    if (userToken != null) {
      request.addHeader("user-token", userToken);
    }
  }
}
