/*
 * Touch listener that claims every touch, so views beneath the view it is set on never receive
 * them.
 */
package com.norratia.android.ui.legal;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent theEvent) {
		return true;
	}
}
