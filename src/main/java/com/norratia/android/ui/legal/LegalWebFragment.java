/*
 * Web fragment that shows a legal page in a CustomWebView. The page address arrives in the "url"
 * argument, which TabBuilder.showLegalFragment sets. The page loads with JavaScript enabled, after
 * a loading overlay covers the inner WebView. With no network the fragment shows a
 * NoConnectionDialog and loads nothing.
 */
package com.norratia.android.ui.legal;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.NorratiaUtils;

import com.norratia.android.ui.account.WebFragment;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.views.CustomWebView;
import com.norratia.android.ui.adapters.WatchWebViewClient;

final class LegalWebFragment extends WebFragment {
	/** Set, the legal pages come from this base URL (a stand-in site) in place of their own host. */
	static final String SITE_PROPERTY = "norratia.legal.url";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_web"), container, false);

		webView = (CustomWebView) view.findViewById(NorratiaUtils.getResourceId("id", "webView"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WatchWebViewClient());
		webView.setBackgroundColor(NorratiaUtils.getColorResource("norratiaLegalBackground"));

		// get the url from the bundle
		Bundle bundle = getArguments();
		// Without arguments or without a "url" key, the view comes back blank and no dialog is
		// shown.
		if (bundle != null) {
			if (bundle.containsKey("url")) {

				if (NorratiaUtils.isNetworkAvailable()) {
					TabBuilder.showLoadingOverlay(webView.getWebView());
					// When the system property is set, only the path of the given url is kept, so
					// its scheme, host, query and fragment are dropped.
					String url = bundle.getString("url"), site = System.getProperty(SITE_PROPERTY);
					String path = Uri.parse(url).getPath();
					// For example, a base B and a url whose path is /legal/terms/ loads
					// B/legal/terms/index.html; without the property the url loads unchanged.
					webView.loadUrl(site == null ? url : site + path + (path.endsWith("/") ? "index.html" : ""));
				} else {
					// show pop up modal
					NoConnectionDialog noConnectionDialog = new NoConnectionDialog();
					noConnectionDialog.show(getActivity().getFragmentManager(), null);
				}
			}
		}

		return view;
	}

}
