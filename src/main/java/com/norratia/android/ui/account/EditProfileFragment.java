/*
 * Shows two tappable rows for account changes. Tapping the email row or the password row pushes a
 * new CredentialsFragment onto the tab's fragment stack, given the credential type that row edits.
 * Both rows also get a DimOnTouchListener.
 */
package com.norratia.android.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapters.DimOnTouchListener;
import com.norratia.android.ui.loaders.CredentialsTask;

/**
 * Provides a list of options pertaining to account modification
 */
public final class EditProfileFragment extends BaseFragment {
  /**
   * Held as a field but used only inside onCreateView.
   */
  private View rootView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(
        NorratiaUtils.getResourceId("layout", "z_norratia_fragment_edit_profile"),
        container, false);

    LinearLayout emailLayout = (LinearLayout) rootView.findViewById(
        NorratiaUtils.getResourceId("id", "changeEmailLayout"));
    emailLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap builds a fresh CredentialsFragment, so pressing the row twice pushes two
        // screens.
        CredentialsFragment credentials = new CredentialsFragment(
            CredentialsTask.CredentialType.EMAIL);
        ((NorratiaActivity) getActivity()).getTabFragmentManager().push(
            credentials);
      }
    });
    // A separate listener instance is attached to each row.
    emailLayout.setOnTouchListener(new DimOnTouchListener());

    LinearLayout passwordLayout = (LinearLayout) rootView.findViewById(
        NorratiaUtils.getResourceId("id", "changePasswordLayout"));
    passwordLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CredentialsFragment credentials = new CredentialsFragment(
            CredentialsTask.CredentialType.PASSWORD);
        ((NorratiaActivity) getActivity()).getTabFragmentManager().push(
            credentials);
      }
    });
    passwordLayout.setOnTouchListener(new DimOnTouchListener());

    return rootView;
  }
}
