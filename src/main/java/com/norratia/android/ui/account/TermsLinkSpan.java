package com.norratia.android.ui.account;

import android.text.style.URLSpan;
import android.view.View;

import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.legal.TabBuilder;

/**
 * Opens the linked legal page inside the app's own tab stack instead of sending the URL to a
 * browser.
 */
final class TermsLinkSpan extends URLSpan {
  private CreateProfileFragment owner;

  TermsLinkSpan(CreateProfileFragment owner, String url) {
    super(url);
    this.owner = owner;
  }

  /**
   * Requires the owner fragment to be attached to a NorratiaActivity when the link is tapped.
   */
  @Override
  public void onClick(View view) {
    TabBuilder.showLegalFragment((NorratiaActivity)
      owner.getActivity(), getURL());
  }
}
