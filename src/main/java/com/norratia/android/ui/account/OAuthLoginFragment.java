/*
 * Hosts an OAuth provider's login page in a web view and keeps navigation inside that provider's
 * domain. onCreateView reads the arguments. The host of loginUrl sets baseDomain, and the "oauth"
 * value picks a 1.0 or 2.0 client with a request built by OAuthRequestBuilder. It then either
 * shows a no-connection dialog and cancels, or shows a loading overlay and loads loginUrl. Both
 * clients hide the keyboard, let their base class check the URL first, then send market links and
 * off-domain URLs without "oauth" to an external viewer. The request and baseDomain fields are
 * shared with both clients and are set before the page loads.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.social.oauth.OAuthRequestBuilder;
import com.norratia.android.ui.adapters.AuthRedirectWebViewClient;
import com.norratia.android.ui.adapters.SimpleAuthWebViewClient;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.social.auth.model.AccessToken;
import com.norratia.social.auth.OAuthService;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OAuthLoginFragment extends WebFragment {

	// Captures the last two labels of a host name, e.g. the registrable domain
	private static final Pattern HOST_PATTERN = Pattern
			.compile(".*?([^.]+\\.[^.]+)$");

	/**
	 * Built in onCreateView only when "oauth" is "1.0" or "2.0"; otherwise it stays null and
	 * cancelAuth does nothing.
	 */
	private OAuthService request;
	/**
	 * Set from the login URL's host; stays "" when that host has fewer than two labels.
	 */
	private String baseDomain = "";

	/**
	 * Client for OAuth 1.0, which also carries the request token passed in the arguments.
	 */
	final class OAuth1WebViewClient extends AuthRedirectWebViewClient {
		private OAuthLoginFragment fragment;

		OAuth1WebViewClient(String callback, OAuthService request,
				AccessToken requestToken, Activity activity) {
			super(callback, request, requestToken, activity);
			// Captured so the client can reach the fragment's activity and webView.
			this.fragment = OAuthLoginFragment.this;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			TabBuilder.hideLoadingOverlay(view);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The keyboard is hidden on every navigation, even one the base class then consumes,
			// so it does not stay open over the next page.
			InputMethodManager imm = (InputMethodManager) fragment.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(fragment.webView.getWindowToken(), 0);

			// True from the base class means it consumed this URL, so the domain check below is
			// skipped.
			if (super.shouldOverrideUrlLoading(view, url)) {
				return true;
			}

			boolean result = false;
			Uri uri = Uri.parse(url);

			// Host reduced to its last two labels so subdomains of the login site compare equal to
			// baseDomain; e.g. "api.twitter.com" and "mobile.twitter.com" both give "twitter.com".
			// A single-label host, or none (a mail or phone link), fails the match and yields "",
			// which never equals a captured domain.
			Matcher m = HOST_PATTERN.matcher(uri.getHost() != null ? uri.getHost() : "");
			String host;
			if (m.matches()) {
				host = m.group(1);
			} else {
				host = "";
			}

			// Store links and pages outside the login domain that are not part
			// of the OAuth flow are opened externally
			if (uri.getScheme().equals("market")
					|| (!host.equals(baseDomain) && !uri.toString().contains(
							"oauth"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				result = true;
			}

			return result;
		}

	}

	/**
	 * Client for OAuth 2.0; unlike the 1.0 client it takes no request token.
	 */
	final class OAuth2WebViewClient extends SimpleAuthWebViewClient {

		private OAuthLoginFragment fragment;

		OAuth2WebViewClient(String callback, OAuthService request,
				Activity activity) {
			super(callback, request, activity);
			this.fragment = OAuthLoginFragment.this;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			TabBuilder.hideLoadingOverlay(view);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// While the view is disabled every navigation is swallowed and nothing is loaded.
			if (!view.isEnabled()) {
				return true;
			}
			InputMethodManager imm = (InputMethodManager) fragment.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(fragment.webView.getWindowToken(), 0);

			if (super.shouldOverrideUrlLoading(view, url)) {
				return true;
			}

			boolean result = false;
			Uri uri = Uri.parse(url);

			// Same reduction to the last two host labels as in the OAuth 1.0 client.
			Matcher m = HOST_PATTERN.matcher(uri.getHost() != null ? uri.getHost() : "");
			String host;
			if (m.matches()) {
				host = m.group(1);
			} else {
				host = "";
			}

			// Store links and pages outside the login domain that are not part
			// of the OAuth flow are opened externally
			if (uri.getScheme().equals("market")
					|| (!host.equals(baseDomain) && !uri.toString().contains(
							"oauth"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				result = true;
			}

			return result;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		webView.setBackgroundColor(Color.WHITE);
		Bundle arguments = getArguments();

		// Without loginUrl nothing is configured or loaded and the bare root view is returned.
		if (arguments != null && arguments.containsKey("loginUrl")) {
			Uri baseUri = Uri.parse(arguments.getString("loginUrl"));

			Matcher m = HOST_PATTERN.matcher(baseUri.getHost());
			if (m.matches()) {
				baseDomain = m.group(1);
			}

			String oauthVersion = arguments.getString("oauth");
			if (oauthVersion != null) {
				// Only the 2.0 request carries a scope; only the 1.0 client gets a token.
				if (oauthVersion.equals("2.0")) {
					request = new OAuthRequestBuilder()
							.provider((Class) arguments
									.getSerializable("class"))
							.apiKey(arguments.getString("apiKey"))
							.apiSecret(arguments.getString("apiSecret"))
							.scope(arguments.getString("scope"))
							.callback(arguments.getString("callback")).build();

					webView.setWebViewClient(new OAuth2WebViewClient(arguments
							.getString("callback"), request, getActivity()));
				} else if (oauthVersion.equals("1.0")) {
					request = new OAuthRequestBuilder()
							.provider((Class) arguments
									.getSerializable("class"))
							.apiKey(arguments.getString("apiKey"))
							.apiSecret(arguments.getString("apiSecret"))
							.callback(arguments.getString("callback")).build();
					// A missing "token" argument reaches the client as a null AccessToken.
					Serializable token = arguments.getSerializable("token");

					webView.setWebViewClient(new OAuth1WebViewClient(arguments
							.getString("callback"), request,
							(AccessToken) token, getActivity()));
				} else {
					Norratia.Logger.d("Error: unknown oauth version " + oauthVersion);
				}
			}

			// When offline, the request just built is logged out and the page is never loaded, so
			// the overlay is never shown.
			if (!NorratiaUtils.isNetworkAvailable()) {
				(new NoConnectionDialog()).show(getActivity().getFragmentManager(), null);

				cancelAuth();
			} else {
				// The overlay is shown before loading and removed by the client's onPageFinished.
				TabBuilder.showLoadingOverlay(webView.getWebView());
				webView.loadUrl(arguments.getString("loginUrl"));
			}
		}

		return rootView;
	}

	/**
	 * Overwrites both layout dimensions of the inner web view, then requestLayout makes the new
	 * size take effect.
	 */
	public final void resizeWebView(int width, int height) {
		ViewGroup.LayoutParams params = webView.getWebView().getLayoutParams();
		params.width = width;
		params.height = height;

		webView.getWebView().requestLayout();
	}

	/**
	 * Logs out the request built in onCreateView; does nothing if none was built.
	 */
	public final void cancelAuth() {
		if (request != null) {
			request.logout();
		}
	}
}
