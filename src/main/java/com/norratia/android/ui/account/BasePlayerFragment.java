/*
 * Abstract base for player screens that inflates the player layout and finds the video container
 * and the pull-to-refresh list. It then builds a MediaControllerView anchored to the video
 * container. A touch anywhere on the root view shows or hides that controller. Subclasses read the
 * protected fields, which are set only once a() has run.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norratia.android.ui.adapters.PlayerListener;
import com.norratia.android.ui.views.MediaControllerView;
import com.norratia.android.ui.views.PullToRefreshListView;

import app.res.NorratiaUtils;
import app.common.core.base.BaseFragment;

public abstract class BasePlayerFragment extends BaseFragment implements PlayerListener {
    protected MediaControllerView mediaController;
    protected FrameLayout videoContainer;
    protected View rootView;
    protected PullToRefreshListView intermediateList;
    protected int position = 0;

    /**
     * Flips the controller: hides it when showing, otherwise calls show(0); mediaController is
     * null until a() has built it, so this must not run before then.
     */
    protected final void toggleControls() {
        if (this.mediaController.isShowing()) {
            this.mediaController.hide();
        } else {
            this.mediaController.show(0);
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_player"), container, false);
        this.videoContainer = (FrameLayout) this.rootView.findViewById(NorratiaUtils.getResourceId("id", "videoSurfaceContainer"));
        this.intermediateList = (PullToRefreshListView) this.rootView.findViewById(NorratiaUtils.getResourceId("id", "intermediateBottom"));
        // Every touch event is consumed by returning true, but only ACTION_DOWN toggles, so one
        // tap (down, moves, up) flips the controls once instead of several times.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public final boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                }
                return true;
            }
        });
        // Built after videoContainer is found because setAnchorView needs that container;
        // getActivity() must be non-null here.
        this.mediaController = new MediaControllerView(getActivity());
        this.mediaController.setAnchorView(this.videoContainer);
        return this.rootView;
    }

    protected void onUserVisibleChanged(boolean visible) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
