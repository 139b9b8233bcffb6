/*
 * Lets the user request a password reset by username or email. The done key and the button both
 * call resetPassword. That method shows an error on the field for empty input, shows a
 * no-connection dialog when offline, and otherwise cancels any previous ResetPasswordTask before
 * starting a new one. The task reports back through onError, which shows a dialog with a server or
 * fallback message, or through onSuccess, whose dialog pops this screen once its button is tapped.
 * onDestroyView cancels a running task.
 */
package com.norratia.android.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.legal.FormatUtils;
import com.norratia.android.ui.loaders.ResetPasswordTask;

/**
 *
 * Allows the user to reset their password. Checks the username/email entered by the
 * user and triggers the server-side reset email.
 *
 */

public final class ForgotPasswordFragment extends BaseFragment implements ResetPasswordTask.Callback {
  private View rootView;
  private EditText emailField;
  private ResetPasswordTask resetTask;

  /**
   * The checks run in a fixed order: empty input first, then the network. A task is created only
   * when both pass.
   */
  private void resetPassword(String usernameOrEmail) {
    if (usernameOrEmail.length() == 0) {
      emailField.setError(NorratiaUtils.getStringResource("norratiaEnterUsernameOrEmail"));
    }

    else if (!NorratiaUtils.isNetworkAvailable()) {
      new NoConnectionDialog().show(getActivity().getFragmentManager(), null);
    } else {
      if (resetTask != null) resetTask.cancel(true);

      resetTask = new ResetPasswordTask(this);
      resetTask.execute(usernameOrEmail);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_forgot_password"), container, false);
    emailField = (EditText) view.findViewById(NorratiaUtils.getResourceId("id", "usernameOrEmail"));

    rootView = view;

    emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          resetPassword(emailField.getText().toString());
        }

        // Returning true marks every editor action as handled, not just done.
        return true;
      }
    });

    Button resetPasswordButton = (Button) rootView.findViewById(NorratiaUtils.getResourceId("id", "resetPassword"));
    resetPasswordButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        resetPassword(emailField.getText().toString());
      }
    });

    return rootView;
  }

  @Override
  public void onError(StatusModel errModel) {
    Norratia.Logger.log("Something when wrong when resetting password.");
    if (errModel != null) {
      Norratia.Logger.log("    status_code: " + errModel.status_code);
      Norratia.Logger.log("    status_reason: " + errModel.status_reason);
    }

    // There are three outcomes. A null errModel gives the check-connection text. A model whose
    // formatted message is null gives the try-again text. Any other model gives its formatted
    // message.
    String description = NorratiaUtils.getStringResource("norratiaCheckInternetConnection");
    if (errModel != null) {
      description = FormatUtils.getErrorMessage(errModel);
      if (description == null) {
        description = NorratiaUtils.getStringResource("norratiaTryAgainLater");
      }
    }
    new ErrorDialog().setTitle(NorratiaUtils.getStringResource("norratiaEmailNotSent")).setMessage(description).show(getActivity().getSupportFragmentManager(), "");
  }

  @Override
  public void onSuccess() {
    
    // The screen is popped only when the dialog's button is tapped, not as soon as the reset
    // succeeds.
    new ErrorDialog().setTitle(NorratiaUtils.getStringResource("norratiaEmailSent")).setMessage(NorratiaUtils.getStringResource("norratiaWeveEmailedYou")).setOnClickListener(new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        ((NorratiaActivity) getActivity()).getTabFragmentManager().pop();
      }
    }).show(getActivity().getSupportFragmentManager(), "");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A running reset task is cancelled once the view is gone.
    if (resetTask != null) resetTask.cancel(true);
  }
}
