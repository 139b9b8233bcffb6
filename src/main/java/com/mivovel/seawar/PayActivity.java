package com.mivovel.seawar;

import android.os.Bundle;

import org.cocos2dx.lib.FragmentCocos2dxActivity;

/**
 * The game's own activity base, on the cocos2d-x host activity: hands the helper to the native
 * game when it starts, and the background loop to the native game while it is in the background.
 * It is also the host of the purchase.
 */
public class PayActivity extends FragmentCocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extHelper.Init(extHelper.instance());
	}

	@Override
	protected void OnBackgroundLoop() {
		extHelper.BackgroundLoopCall();
	}
}
