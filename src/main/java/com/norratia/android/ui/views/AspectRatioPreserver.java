package com.norratia.android.ui.views;

import android.view.View;

/**
 * Sizes a view to the largest box within the given bounds that has the stored width-to-height
 * ratio.
 */
public class AspectRatioPreserver {
	private double ratio = -1.0;
	private View view;

	public AspectRatioPreserver(View view) {
		this.view = view;
	}

	public double getAspectRatio() {
		return ratio;
	}

	public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
		// Get the width and height bounds
		// Do not use this width and height!
		// Only use the targetW and targetH
		int boundW = View.MeasureSpec.getSize(widthMeasureSpec);
		int boundH = View.MeasureSpec.getSize(heightMeasureSpec);

		// The final dimensions of the view
		int targetW = 0;
		int targetH = 0;

		// With no ratio set both sizes come out as 0 EXACTLY. Example: ratio 16/9 and bounds
		// 1000x400 gives a height of 562, over 400, so the result is 711x400.
		if (ratio > 0) {
			int fH = (int) (boundW / ratio);
			if (fH > boundH) {
				targetW = (int) (boundH * ratio);
				targetH = boundH;
			} else {
				targetW = boundW;
				targetH = fH;
			}
		}

		return new int[] { View.MeasureSpec.makeMeasureSpec(targetW, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(targetH, View.MeasureSpec.EXACTLY) };
	}

	public void setAspectRatio(int width, int height) {
		// A zero or negative height clears the ratio instead of dividing by it.
		if (height > 0) {
			ratio = ((double) width) / height;
		} else {
			ratio = -1.0;
		}
		view.requestLayout();
	}
}
