/*
 * Keeps the web view on its page by claiming every navigation. When a page finishes, it hides the
 * loading overlay and appends a style with a grey background and horizontal padding.
 */
package com.norratia.android.ui.adapters;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.res.NorratiaUtils;

import com.norratia.android.ui.legal.TabBuilder;

public final class WatchWebViewClient extends WebViewClient {
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        TabBuilder.hideLoadingOverlay(view);
        // The padding dimension goes through dpToPixels before being written as the CSS px value,
        // and the vertical padding stays 0.
        view.loadUrl("javascript:document.getElementsByTagName('html')[0].innerHTML+='<style>body{background-color:#555;padding:0px "
                + NorratiaUtils.dpToPixels(NorratiaUtils.getDimensionResource("norratiaWatchPadding"), view.getContext())
                + "px}</style>';");
    }
}
