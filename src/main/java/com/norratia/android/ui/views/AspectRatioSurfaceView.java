package com.norratia.android.ui.views;

import android.content.Context;
import android.view.SurfaceView;

/** The streamed video's surface, kept at the video's aspect ratio (AspectRatioPreserver). */
public class AspectRatioSurfaceView extends SurfaceView {
	private final AspectRatioPreserver preserver = new AspectRatioPreserver(this);

	public AspectRatioSurfaceView(Context context) {
		super(context);
	}

	public void setAspectRatio(int width, int height) {
		preserver.setAspectRatio(width, height);
	}

	/**
	 * Hidden by alpha, so the view keeps its size and place in the layout while hidden.
	 */
	public void hide() {
		setAlpha(0f);
	}

	public void show() {
		setAlpha(1f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A ratio of zero or below means none has been set, so the view measures like a plain
		// SurfaceView.
		if (preserver.getAspectRatio() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int[] specs = preserver.measure(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(specs[0], specs[1]);
	}
}
