/*
 * Static helpers for tab screens, plus a builder for NorratiaTab. The two overlay helpers share
 * one fixed view id. showLoadingOverlay adds a touch-swallowing frame with a spinner under that
 * id, and hideLoadingOverlay fades it out and lets FadeOutRemoveListener detach it, after which it
 * can be shown again. showLegalFragment hands the address to LegalWebFragment through its "url"
 * argument and pushes that fragment on the activity's tab stack. The builder fields keep their
 * defaults until build() turns them into a tab whose label view fits the activity's orientation
 * and screen size.
 */
package com.norratia.android.ui.legal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.account.WebFragment;
import com.norratia.android.ui.views.NorratiaTab;

import java.util.Locale;

/**
 * Fluent builder for a NorratiaTab; every setter returns this so calls chain, and build() needs an
 * Activity or it returns null.
 */
public class TabBuilder {
	private NorratiaTab.TabType tabType = NorratiaTab.TabType.SHARE;
	/**
	 * Default label, uppercased with the English locale; build() uppercases it again with the US
	 * locale.
	 */
	private String label = NorratiaUtils.getStringResource("norratiaShare").toUpperCase(Locale.ENGLISH);
	private boolean requiresInternet = false;
	private int index = 0;
	private Activity activity = null;
	private TabLabelType labelType = TabLabelType.TEXT;
	/*
	 * These are only used if the label type is IMAGE
	 */
	private int imageResId = 0;
	/**
	 * Holds pixels, not dp, once setImagePadding has converted its argument.
	 */
	private float imagePadding = 0;

	enum TabLabelType {
		TEXT, IMAGE
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token; flags 0 hides the keyboard however it was
		// shown.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showLoadingOverlay(ViewGroup parentView) {
		if (parentView != null) {
			// check to make sure that its not already added
			if (parentView.findViewById(31415926) == null) {
				// With no network nothing is added, so a later hideLoadingOverlay on this parent
				// finds nothing and does nothing.
				if (NorratiaUtils.isNetworkAvailable()) {
					ProgressBar loadingView = new ProgressBar(parentView.getContext());
					FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
					loadingView.setLayoutParams(layout);
					FrameLayout overlayView = new FrameLayout(parentView.getContext());
					FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
					overlayView.setLayoutParams(overlayParams);
					overlayView.addView(loadingView);
					overlayView.setId(31415926);
					// Swallowing every touch keeps taps from reaching the content under the
					// overlay while it shows.
					overlayView.setOnTouchListener(new ConsumeTouchListener());
					// Starts fully transparent and fades to opaque over 100 ms.
					overlayView.setAlpha(0f);
					overlayView.animate().alpha(1.0f).setDuration(100);
					// While a hide fade is still running, the old overlay keeps this id in the
					// parent, so a show call during that fade adds nothing.
					parentView.addView(overlayView);
				}
			}

		}
	}

	public static void showLegalFragment(NorratiaActivity activity, String legalUrl) {
		WebFragment legalWeb = new LegalWebFragment();
		Bundle bundle = new Bundle();
		// This key must match the "url" key that LegalWebFragment reads in onCreateView.
		bundle.putString("url", legalUrl);
		legalWeb.setArguments(bundle);
		activity.getTabFragmentManager().pushFragment(legalWeb);
	}

	public static void hideLoadingOverlay(ViewGroup parentView) {
		if (parentView != null) {
			View overlayView = parentView.findViewById(31415926);

			// only fade out if the overlay is present
			if (overlayView != null) {
				// Fades out over 200 ms, after which the listener removes the overlay from
				// parentView.
				overlayView.animate().alpha(0.0f).setDuration(200).setListener(new FadeOutRemoveListener(parentView, overlayView));
			}

		}
	}

	public final TabBuilder setIndex(int index) {
		this.index = index;
		return this;
	}

	public final TabBuilder setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public final TabBuilder setTabType(NorratiaTab.TabType type) {
		this.tabType = type;
		return this;
	}

	public final TabBuilder setRequiresInternet(boolean requiresInternet) {
		this.requiresInternet = requiresInternet;
		return this;
	}

	public final TabBuilder setImageResource(int resourceId) {
		// Choosing an image switches build() from a text label to an ImageView.
		this.labelType = TabLabelType.IMAGE;
		this.imageResId = resourceId;
		return this;
	}

	public final TabBuilder setImagePadding(int sdp) {
		// The padding in dp is converted to pixels, so setActivity must come first or activity is
		// null here.
		this.imagePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sdp, activity.getResources().getDisplayMetrics());
		// For example, 8 dp on a display with density 2.0 gives 16 pixels.
		return this;
	}

	public final NorratiaTab build() {
		// Initialize the Tab object
		NorratiaTab tab = new NorratiaTab();
		if (activity != null) {
			// Fill in fields
			tab.setType(tabType);
			tab.setText(label);
			tab.setRequiresInternet(requiresInternet);
			tab.setIndex(index);

			// Landscape orientations use split view; on phones the tabs are then stacked vertically
			boolean isSplitView = activity.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					|| activity.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

			// Split view is judged from the orientation the activity requested, not the current
			// one, and a smallest width of 600 dp or more counts as a tablet.
			boolean isTablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;

			// Specify the margin params that are applied to all labeltypes
			LinearLayout.LayoutParams llp = null;

			// Both arrangements give every tab weight 1 and zero size along the bar, so the tabs
			// share the bar equally; the separation margin goes on the leading side, top when
			// stacked and left when side by side.
			if (isSplitView && !isTablet) {
				// vertical arrangement
				llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
				llp.topMargin = activity.getResources().getDimensionPixelSize(NorratiaUtils.getResourceId("dimen", "norratiaTabbarItemSeparation"));
			} else {
				// horizontal arrangement
				llp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
				llp.leftMargin = activity.getResources().getDimensionPixelSize(NorratiaUtils.getResourceId("dimen", "norratiaTabbarItemSeparation"));
			}

			if (labelType == TabLabelType.IMAGE) {

				ImageView iv = new ImageView(activity);
				iv.setImageResource(imageResId);
				iv.setBackgroundResource(NorratiaUtils.getResourceId("drawable", "norratia_tab_background_selector"));
				iv.setLayoutParams(llp);

				// Padding runs across the bar: left and right when tabs are stacked, top and
				// bottom when they sit side by side.
				if (isSplitView && !isTablet) {
					// vertical arrangement
					iv.setPadding((int) imagePadding, 0, (int) imagePadding, 0);
				} else {
					// horizontal orientation
					iv.setPadding(0, (int) imagePadding, 0, (int) imagePadding);
				}

				tab.setDisplayView(iv);
			} else if (labelType == TabLabelType.TEXT) {
				TextView tv = new TextView(activity);
				// Uses the label already copied onto the tab.
				tv.setText(tab.getText().toUpperCase(Locale.US));
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				tv.setTypeface(null, Typeface.BOLD);

				tv.setBackgroundResource(NorratiaUtils.getResourceId("drawable", "norratia_tab_background_selector"));
				tv.setLayoutParams(llp);
				tab.setDisplayView(tv);
			}
		} else {
			Norratia.Logger.d("You must provide a context to build a tab!");
			// Without an activity no views can be made, so the result is null and callers must
			// check for it.
			tab = null;
		}
		return tab;
	}
}
