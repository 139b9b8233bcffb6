/*
 * Intercepts web view navigation to URLs that start with urlPrefix. Such a URL goes to
 * AuthRedirectHandler with the callback alone, the activity is finished and true is returned;
 * other URLs, and null, load normally.
 */
package com.norratia.android.ui.adapters;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.social.auth.KC_b;
import com.norratia.android.AuthRedirectHandler;
import com.norratia.android.Norratia;

public class SimpleAuthWebViewClient extends WebViewClient {
    private String urlPrefix;
    private KC_b authCallback;
    public Activity activity;

    public SimpleAuthWebViewClient(String urlPrefix,KC_b authCallback, Activity activity) {
        super();
        this.urlPrefix = urlPrefix;
        this.authCallback = authCallback;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean shouldOverride = false;
        // This is a plain prefix test, so any path or query after the prefix still matches.
        if ((url != null) && url.startsWith(urlPrefix)) {
            shouldOverride = true;

            Norratia.getAuthCenter();
            AuthRedirectHandler.handleRedirect(url, authCallback);
            
            activity.finish();
        }
        return shouldOverride;
    }
}
