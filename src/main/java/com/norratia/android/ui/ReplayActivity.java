/*
 * Hosts a single ReplayVideoFragment, given the launch intent's extras, in a full-size vertical
 * LinearLayout built in code, and records whether back was pressed.
 */
package com.norratia.android.ui;

import a.a.a.a.KC_f;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norratia.android.ui.account.BasePlayerFragment;
import com.norratia.android.ui.account.ReplayVideoFragment;

public class ReplayActivity extends KC_f {

	private BasePlayerFragment fragment;
	private boolean backPressed = false;

	public boolean getBackPressed() {
		return backPressed;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after the default back handling has run, and read through getBackPressed.
		backPressed = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LinearLayout base = new LinearLayout(this);
		base.setOrientation(LinearLayout.VERTICAL);
		// The fixed id gives the fragment transaction a container to target.
		base.setId(1234321);
		base.setGravity(Gravity.CENTER_HORIZONTAL);
		setContentView(base, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The fragment is added only on a fresh start; on recreation the fragment field stays
		// null.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();

			fragment = new ReplayVideoFragment();
			fragment.f(bundle);

			getSupportFragmentManager().a().a(base.getId(), fragment).a();
		}

	}
}
