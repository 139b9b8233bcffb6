/*
 * Shows an OAuthLoginFragment in a window that lets outside touches pass and also reports them, so
 * tapping outside cancels the auth and closes the activity, and back cancels it too. After the
 * first layout pass, a one-shot listener hands the content view's width and height to the
 * fragment. The fragment is created with the intent extras on first launch and looked up in the
 * fragment manager on recreation.
 */
package com.norratia.android.ui;

import a.a.a.a.KC_f;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import app.res.NorratiaUtils;

import com.norratia.android.ui.account.OAuthLoginFragment;

public class WebActivity extends KC_f {

    OAuthLoginFragment webFragment;

    @Override
    public void onBackPressed() {
        webFragment.cancelAuth();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // NOT_TOUCH_MODAL lets touches outside the window go to windows behind it;
        // WATCH_OUTSIDE_TOUCH also delivers them here as ACTION_OUTSIDE, which onTouchEvent
        // handles.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        setContentView(NorratiaUtils.getResourceId("layout", "z_norratia_activity_login"));

        View fragContainer  = findViewById(NorratiaUtils.getResourceId("id", "main"));
        // The container gets a fixed id, used both to add the fragment and to find it again on
        // recreation.
        fragContainer.setId(12321);

        final View rootView = findViewById(android.R.id.content);

        final WebActivity activity = this;

        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Now that the content view has settled, let's resize the frame

                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Runs once, because the listener removes itself first; it reads webFragment at
                // layout time, after onCreate has assigned it.
                activity.webFragment.resizeWebView(rootView.getWidth(), rootView.getHeight());
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // On recreation the fragment manager has restored the login fragment into the container.
        if (savedInstanceState == null) {
            webFragment = new OAuthLoginFragment();

            webFragment.f(this.getIntent().getExtras());

            getSupportFragmentManager().a().a(fragContainer.getId(), webFragment).a();
        } else {
            webFragment = (OAuthLoginFragment) getSupportFragmentManager().findFragmentById(fragContainer.getId());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_OUTSIDE arrives only because of the watch-outside flag; returning true consumes
        // it.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            webFragment.cancelAuth();
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
