/*
 * Adds the headers shared by every SDK-host request: a fixed user agent, the device token and the
 * developer key. A user-token header is added as well, but only when a user token exists, and
 * otherwise it is left off rather than sent empty.
 */
package com.norratia.android.server.feed;

import com.norratia.android.NorratiaSession;
import com.norratia.android.DeviceTokenProvider;
import com.norratia.android.share.NorratiaShare;

import org.apache.http.client.methods.HttpRequestBase;

final class RequestHeaders {
  public static void addStandardHeaders(HttpRequestBase request) {
    request.addHeader("user-agent", "android_sdk_1.6.5");
    request.addHeader("device-token", DeviceTokenProvider.getDeviceToken());
    request.addHeader("developer-key", NorratiaSession.getDeveloperKey());
    String userToken = NorratiaShare.getUserToken();
    if (userToken != null) {
      request.addHeader("user-token", userToken);
    }
  }
}
