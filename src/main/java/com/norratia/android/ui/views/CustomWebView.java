/*
 * RelativeLayout that hosts one WebView, passes page calls through to it, and adds two behaviours.
 * A touch listener on the WebView draws a thin bar at the top that widens as the user pulls down
 * from the top of the page. Once the pull reaches the set fraction of this view's height, it calls
 * every registered PullToRefreshListener. initKeyboardTranslator adds a layout listener that
 * shifts this view vertically when the window's visible height changes. destroy() tears down the
 * WebView, so it comes last.
 */
package com.norratia.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.res.NorratiaUtils;

import com.norratia.android.Norratia;

import java.util.HashSet;

@SuppressLint("ClickableViewAccessibility")
public class CustomWebView extends RelativeLayout {

	private WebView webView;
	private ViewGroup.LayoutParams originalLayoutParams = null;
	/**
	 * Visible window height at the last shift; it stays -1 until initKeyboardTranslator records a
	 * first value.
	 */
	private int lastVisibleHeight = -1;
	private boolean refreshable = false;
	/**
	 * Pull distance that triggers a refresh, as a fraction of this view's height: with 0.3 and a
	 * 1000 px height, a 300 px pull triggers.
	 */
	private float refreshDistanceFraction = 0.3f;
	/**
	 * A set, so adding the same listener twice registers it once, and listeners are called in no
	 * fixed order.
	 */
	private HashSet<PullToRefreshListener> refreshListeners = new HashSet<PullToRefreshListener>();

	public void setRefreshDistanceHeightFraction(float refreshDistanceFraction) {
		this.refreshDistanceFraction = refreshDistanceFraction;
	}

	public interface PullToRefreshListener {
		public abstract void pulledToRefresh();
	}

	public void removePullToRefreshListener(PullToRefreshListener listener) {
		this.refreshListeners.remove(listener);
	}

	public void addPullToRefreshListener(PullToRefreshListener listener) {
		this.refreshListeners.add(listener);
	}

	public void setIsRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public CustomWebView(Context context) {
		super(context);
		webView = new WebView(context);
		setupWebView();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		webView = new WebView(context, attrs, defStyle);
		setupWebView();

	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context, attrs);
		setupWebView();
	}

	private void setupWebView() {
		// Fills this layout and stays transparent, so the layout's own background shows through.
		webView.setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.setBackgroundColor(Color.TRANSPARENT);

		addView(webView);

		final CustomWebView customWebView = this;

		webView.setOnTouchListener(new OnTouchListener() {
			private float touchStartY;
			private boolean pulling = false;

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// if this view is disabled, we should consume the event
				if (!v.isEnabled()) {
					// A disabled WebView swallows the touch, so it neither scrolls nor reaches the
					// refresh logic.
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// scroll down by one pixel and back again
					int scrollY = customWebView.webView.getScrollY();
					customWebView.webView.scrollTo(customWebView.webView.getScrollX(), customWebView.webView.getScrollY() + 1);
					customWebView.webView.scrollTo(customWebView.webView.getScrollX(), scrollY);
					break;

				}
				if (refreshable) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						pulling = true;
						touchStartY = event.getY();
						// If it hasn't been added yet, add it
						if (findViewById(100) == null) {
							// Checks this layout's scroll offset, not the WebView's; the page's
							// own position is checked later with canScrollVertically.
							if (customWebView.getScrollY() == 0) {
								// The bar starts zero wide and about 4 dp high, worked out from
								// xdpi: at 320 xdpi it is 8 px.
								RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(0, Math.round((customWebView.getContext().getResources().getDisplayMetrics().xdpi / 160f) * 4));
								relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
								LinearLayout topLabel = new LinearLayout(customWebView.getContext());
								topLabel.setLayoutParams(relativeLayoutParams);
								// The fixed id lets later events find and remove the bar through
								// findViewById on this layout.
								topLabel.setId(100);
								topLabel.setBackgroundResource(NorratiaUtils.getResourceId("color", "norratiaButtonActive"));
								customWebView.addView(topLabel);
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// Lifting the finger ends the pull and always drops the bar, whether or
						// not a refresh fired.
						pulling = false;
						View topLabel = findViewById(100);
						if (topLabel != null) {
							customWebView.removeView(topLabel);
						}
						break;

					case MotionEvent.ACTION_MOVE:
						// The bar grows only while the page is already at its top.
						if (pulling && !webView.canScrollVertically(-1)) {
							LinearLayout topLabelView = (LinearLayout) findViewById(100);
							if (topLabelView != null) {
								float touchY = event.getY();
								float yDifference = touchY - touchStartY;
								if (yDifference < 0) {
									// Moving up drags the start point along with the finger, so
									// the pull is measured from the highest point reached.
									touchStartY += yDifference;
									yDifference = 0;
								}
								float segmentToMeasureBy = Math.max(yDifference / (customWebView.getHeight() * refreshDistanceFraction), 0);

								segmentToMeasureBy = Math.min(segmentToMeasureBy, 1);

								// At the full distance the bar is removed before the listeners
								// run, so later moves in the same gesture find no bar and the
								// listeners fire once per press.
								if (segmentToMeasureBy == 1) {
									Norratia.Logger.log("CustomWebView", "Reloading page.");
									customWebView.removeView(topLabelView);

									for (PullToRefreshListener listeners : refreshListeners) {
										listeners.pulledToRefresh();
									}
								}

								RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) topLabelView.getLayoutParams();

								// The square root makes the bar widen fast at first: with a 1000
								// px height and fraction 0.3, a 75 px pull gives 0.25 and a bar
								// half this view's width.
								final double easeOutExponential = Math.pow(segmentToMeasureBy, .5);

								relativeLayoutParams.width = (int) (customWebView.getWidth() * easeOutExponential);

								topLabelView.setLayoutParams(relativeLayoutParams);

							}
						}
						break;
					}
				}
				return false; // never consume the event
			}
		});

	}

	public WebSettings getSettings() {
		return webView.getSettings();
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void loadData(String encodedData, String mime, String encoding) {
		webView.loadData(encodedData, mime, encoding);
	}

	public void postUrl(String url, byte[] postData) {
		webView.postUrl(url, postData);

	}

	public void destroy() {
		if (webView != null) {
			// After this, getWebView returns null and the delegating methods have no WebView to
			// call.
			removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebViewClient(WebViewClient client) {
		webView.setWebViewClient(client);
	}

	private int getVisibleHeight() {
		Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);
		// Height of the part of the window not covered by system UI such as the soft keyboard.
		return (r.bottom - r.top);
	}

	/**
	 * Needs a root view containing id norratia_main; until that is found no shift happens and
	 * lastVisibleHeight stays as it was.
	 */
	public void initKeyboardTranslator() {
		// setTranslationY exists only from Honeycomb on, so older versions get no shifting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			lastVisibleHeight = getVisibleHeight();
			final CustomWebView customWebView = this;
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (originalLayoutParams == null) {
						// The first layout records the params; while they are still null, no shift
						// is tried.
						originalLayoutParams = customWebView.getLayoutParams();
					}

					if (originalLayoutParams != null) {
						int visibleHeight = getVisibleHeight();

						if (visibleHeight != lastVisibleHeight) {
							// When the visible height changes (e.g. the soft keyboard opens or closes),
							// shift this view relative to the bottom of the main view.
							int rootViewHeight = getRootView().getHeight();

							View mainView = getRootView().findViewById(NorratiaUtils.getResourceId("id", "norratia_main"));

							if (mainView != null) {
								int mainViewBottom = mainView.getBottom();
								int dHeight = rootViewHeight - visibleHeight;

								if (dHeight > 0) {
									// For a positive gap this equals visibleHeight minus the main
									// view's bottom: root 1920, visible 1200 and main bottom 1800
									// give -600, lifting this view by 600 px.
									customWebView.setTranslationY(rootViewHeight + -dHeight - mainViewBottom);
								} else {
									// When the visible height matches the root, the translation
									// returns to 0.
									customWebView.setTranslationY(-dHeight);
								}
								Norratia.Logger.log("ClickCorrectWebView", "translating by " + dHeight);

								// Updated only after a shift, so a change seen while the main view
								// is missing is tried again on the next layout.
								lastVisibleHeight = visibleHeight;
							}

						}

					}
				}
			});
		}
	}
}
