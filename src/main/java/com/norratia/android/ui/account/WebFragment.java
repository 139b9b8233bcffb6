/*
 * Loads the page named by the url argument in a CustomWebView with JavaScript enabled. A loading
 * overlay covers the web view until PageLoadClient sees the page finish. Without a network a
 * no-connection dialog appears instead, and without a url argument nothing loads. The web view is
 * destroyed with the fragment.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.views.CustomWebView;

import app.res.NorratiaUtils;
import app.common.core.base.BaseFragment;

@SuppressLint({"ValidFragment"})
public class WebFragment extends BaseFragment {
    protected CustomWebView webView;

    static final class PageLoadClient extends WebViewClient {
        PageLoadClient() {
        }

        // keeps the view on the page that was loaded
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true tells the WebView the link was handled, and nothing here loads it, so
            // tapped links do nothing.
            return true;
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // Removes the overlay shown in onCreateView once a page has finished loading.
            TabBuilder.hideLoadingOverlay(webView);
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_web"), container, false);
        this.webView = (CustomWebView) view.findViewById(NorratiaUtils.getResourceId("id", "webView"));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new PageLoadClient());
        this.webView.setBackgroundColor(NorratiaUtils.getColorResource("norratiaActivityBackground"));
        Bundle arguments = getArguments();
        // Nothing is loaded without a url argument, leaving an empty view with the background
        // color set above.
        if (arguments != null && arguments.containsKey("url")) {
            if (NorratiaUtils.isNetworkAvailable()) {
                TabBuilder.showLoadingOverlay(this.webView.getWebView());
                this.webView.loadUrl(arguments.getString("url"));
            } else {
                new NoConnectionDialog().show(getActivity().getFragmentManager(), null);
            }
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Frees the web view's resources; it must come after super.onDestroy and never be used
        // again.
        this.webView.destroy();
    }
}
