/*
 * Watches web view navigation for URLs that start with a given prefix. Such a URL is passed with
 * the callback and the handler to AuthRedirectHandler, the hosting activity is finished and the
 * load is reported as overridden.
 */
package com.norratia.android.ui.adapters;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.a.a.d.KC_i;
import com.norratia.social.auth.KC_b;
import com.norratia.android.AuthRedirectHandler;
import com.norratia.android.Norratia;

public class AuthRedirectWebViewClient extends WebViewClient {
    private String urlPrefix;
    private KC_b authCallback;
    private KC_i authHandler;
    public Activity activity;

    public AuthRedirectWebViewClient(String urlPrefix,KC_b authCallback, KC_i authHandler, Activity activity) {
        super();
        this.urlPrefix = urlPrefix;
        this.authCallback = authCallback;
        this.authHandler = authHandler;
        this.activity = activity;
        
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean shouldOverride = false;
        // A null url, or one not starting with urlPrefix, returns false so the web view loads it
        // itself.
        if ((url != null) && url.startsWith(urlPrefix)) {
            shouldOverride = true;
        
            Norratia.getAuthCenter();
            AuthRedirectHandler.handleRedirect(url, authCallback, authHandler);
            
            activity.finish();
        }
        return shouldOverride;
    }
}
