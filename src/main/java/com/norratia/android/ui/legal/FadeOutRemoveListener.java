/*
 * Animation listener that removes one child view from its container when the animation ends, so a
 * faded-out view leaves the layout instead of staying there invisible.
 */
package com.norratia.android.ui.legal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class FadeOutRemoveListener extends AnimatorListenerAdapter {
	private ViewGroup container;
	private View animatedView;

	FadeOutRemoveListener(ViewGroup container, View animatedView) {
		this.container = container;
		this.animatedView = animatedView;
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		container.removeView(animatedView);
	}
}
