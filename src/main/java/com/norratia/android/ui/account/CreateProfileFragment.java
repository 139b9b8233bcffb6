/*
 * Builds a sign-up form with username, password and email fields and checks each field locally
 * when it loses focus. For username and email, a value that passes the local check is also sent to
 * a ValidationTask once the network is available. Pressing the button or the keyboard's done
 * action on the email field calls attemptCreateProfile, which runs all three checks and then asks
 * the user to confirm the email in a dialog. Confirming starts a CreateProfileTask. Results return
 * through the two callback interfaces: validation errors appear on the matching field, creation
 * errors appear in a dialog, and success stores the account locally and pops this screen. The
 * agreement text carries two spans that open the legal pages inside the app.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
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
import com.norratia.android.server.feed.ValidationType;
import com.norratia.android.server.client.tabs.ClassRegistry;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.legal.FormatUtils;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.loaders.CreateProfileTask;
import com.norratia.android.ui.loaders.ValidationTask;

/** Shows a form used to create a profile, along with links to the terms of
 *  service and privacy policy.
 */
@SuppressLint("ClickableViewAccessibility")
public final class CreateProfileFragment extends BaseFragment
  implements CreateProfileTask.Callback, ValidationTask.Callback {
  /**
   * Kept so the creation callbacks can hide the loading overlay on its parent, the same view group
   * the confirm handler shows it on.
   */
  private View rootView;
  private EditText usernameField;
  private EditText passwordField;
  private EditText emailField;
  private Button createButton;

  /**
   * Each of these holds the latest task of its kind. A new request cancels the previous one before
   * replacing it, and onDestroyView cancels all three.
   */
  private ValidationTask usernameTask = null;
  private ValidationTask emailTask = null;
  private CreateProfileTask createTask = null;

  @Override
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
      NorratiaUtils.getResourceId("layout", "z_norratia_fragment_create_profile"),
      container, false);

    // Handle the intra-app text view links
    TextView agreement = (TextView) view.findViewById(
      NorratiaUtils.getResourceId("id", "privacyAndTerms"));

    String blurb = NorratiaUtils.getStringResource("norratiaAgreementBlurb");
    String privacyText = NorratiaUtils.getStringResource("norratiaPrivacyPolicy");
    String tosText = NorratiaUtils.getStringResource("norratiaTermsOfService");

    // The blurb resource must contain both phrases exactly, because each span runs from the
    // phrase's start for its length. For example, a phrase found at index 30 with length 14 covers
    // 30 to 44.
    int privacyStart = blurb.indexOf(privacyText);
    int tosStart = blurb.indexOf(tosText);

    // Both spans override onClick to show the linked page through the tab builder inside the app
    // instead of using the default URL handling.
    PrivacyLinkSpan privacy = new PrivacyLinkSpan(this,
      "https://www.legal-pages.example/app/v2/legal/privacy/");

    TermsLinkSpan tos = new TermsLinkSpan(this,
      "https://www.legal-pages.example/app/v2/legal/tos/");

    Spannable message = new SpannableStringBuilder(blurb);

    message.setSpan(privacy, privacyStart,
      privacyStart + privacyText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    message.setSpan(tos, tosStart,
      tosStart + tosText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    agreement.setText(message, TextView.BufferType.SPANNABLE);
    // Without LinkMovementMethod the spans are drawn but taps never reach their onClick.
    agreement.setMovementMethod(LinkMovementMethod.getInstance());

    rootView = view;

    // Listen for focus changes on the username and validate on exit
    usernameField = (EditText) rootView.findViewById(
        NorratiaUtils.getResourceId("id", "username"));
    usernameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // The check runs only when focus leaves the field. The local length rule comes first, and
        // only a value that passes it is sent for the server check while online. The old error is
        // cleared first, so only the server reply can set a new one.
        if (!hasFocus) {
          String username = usernameField.getText().toString();
          if (validateUsername(username)) {
            if (NorratiaUtils.isNetworkAvailable()) {
              usernameField.setError(null);

              if (NorratiaUtils.isNetworkAvailable()) {
                if (usernameTask != null) usernameTask.cancel(true);
                usernameTask = new ValidationTask(CreateProfileFragment.this, ValidationType.USERNAME);
                usernameTask.execute(username);
              }
            }
          }
        }
      }
    });

    // Listen for focus changes on the password and validate it on exit
    passwordField = (EditText) rootView.findViewById(
        NorratiaUtils.getResourceId("id", "password"));
    // The password only gets the local length check and has no server request.
    passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          String password = passwordField.getText().toString();
          validatePassword(password);
        }
      }
    });

    // Listen for focus changes on the email field and validate
    emailField = (EditText) rootView.findViewById(NorratiaUtils.getResourceId("id", "email"));
    emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          String email = emailField.getText().toString();
          // An empty email passes validateEmail, so leaving the field blank while online still
          // starts a server check with an empty string.
          if (validateEmail(email)) {
            if (NorratiaUtils.isNetworkAvailable()) {
              if (emailTask != null) emailTask.cancel(true);
              emailTask = new ValidationTask(CreateProfileFragment.this, ValidationType.EMAIL);
              emailTask.execute(email);
            }
          }
        }
      }
    });

    // Listen for done button events from the keyboard
    // Validate the email and try to create the profile
    emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The done action checks only the email before calling attemptCreateProfile, which checks
        // all three fields again. The method returns true for every action id, so the editor
        // treats each action as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          String username = usernameField.getText().toString();
          String password = passwordField.getText().toString();
          String email = emailField.getText().toString();

          if (validateEmail(email))
            attemptCreateProfile(username, password, email);
        }
        return true;
      }
    });

    createButton = (Button) rootView.findViewById(
        NorratiaUtils.getResourceId("id", "createProfile"));
    createButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The fields are read at click time, so the dialog and the task get whatever text is shown
        // when the button is pressed.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        String email = emailField.getText().toString();

        attemptCreateProfile(username, password, email);
      }
    });

    return rootView;
  }

  /**
   * Called by ValidationTask when a username, email or password availability check fails; the
   * error is shown on the matching field.
   */
  @Override
  public void onError(ValidationType field, StatusModel errModel) {
    Norratia.Logger
      .log("Something when wrong when validating " + field);
    if (errModel != null) {
      Norratia.Logger.log(
        "    status_code: " + errModel.status_code);
      Norratia.Logger.log(
        "    status_reason: " + errModel.status_reason);
    }

    // The PASSWORD case can only come from a caller outside this class, because no password
    // ValidationTask is created here.
    switch (field) {
      case USERNAME:
        usernameField
            .setError(FormatUtils.getErrorMessage(errModel));
        break;
      case EMAIL:
        emailField.setError(FormatUtils.getErrorMessage(errModel));
        break;
      case PASSWORD:
        passwordField.setError(FormatUtils.getErrorMessage(errModel));
        break;
    }
  }

  //
  // Callback methods from CreateProfileTask
  //

  @Override
  public void onError(StatusModel errModel) {
    // The overlay is hidden before the dialog opens, so the form is usable again once the error is
    // read.
    TabBuilder.hideLoadingOverlay((ViewGroup) rootView.getParent());
    // The generic message is used when errModel is null, and again when the formatter gives null
    // for a non-null model.
    String reason = NorratiaUtils.getStringResource("norratiaProfileErrorMessage");
    if (errModel != null) {
      reason = FormatUtils.getErrorMessage(errModel);
    }
    if (reason == null) {
      reason = NorratiaUtils.getStringResource("norratiaProfileErrorMessage");
    }

    new ErrorDialog()
      .setTitle(NorratiaUtils.getStringResource("norratiaProfileErrorTitle"))
        .setMessage(reason).show(getActivity().getSupportFragmentManager(), "");
  }

  @Override
  public void onSuccess(UserModel userModel, String email,
    String userToken) {
    TabBuilder.hideLoadingOverlay((ViewGroup) rootView.getParent());

    final String username = userModel.username;

    // Save the email, username, token and user id locally
    SharedPreferences.Editor editor = Norratia.getSharedPreferences().edit();
    editor.putString("NorratiaEmail", email);
    editor.putString("NorratiaUsername", username);
    editor.putString("NorratiaUserToken", userToken);
    editor.putString("NorratiaUserId", userModel.id);
    editor.apply();

    TabBuilder.hideKeyboard(getActivity(), emailField);

    // Invalidate the profile and watch fragment
    ClassRegistry.invalidate(ProfileFragment.class);
    ClassRegistry.invalidate(VideoWatchFragment.class);

    ((NorratiaActivity) getActivity()).getTabFragmentManager().pop();
  }

  //
  // Private helpers
  //

  private void setFormEnabled(boolean enabled) {
    // The button and all three fields are always switched together, so no field can be edited
    // while the confirmation dialog is open.
    createButton.setEnabled(enabled);
    usernameField.setEnabled(enabled);
    passwordField.setEnabled(enabled);
    emailField.setEnabled(enabled);
  }

  /**
   * The form is disabled once its entries are valid and while the confirmation dialog is open, so no
   * second submission can start.
   */
  final void attemptCreateProfile(final String username,
    final String password, final String email) {
    // All three validators run without stopping at the first failure, so every bad field shows its
    // error at once.
    boolean valid = true;
    if (!validateUsername(username))
      valid = false;
    if (!validatePassword(password))
      valid = false;
    if (!validateEmail(email))
      valid = false;

    if (valid) {
      // The validators accept empty input, so emptiness is checked separately here. For example,
      // an empty username passes validateUsername and then gets the "enter" message below.
      if (username.length() == 0) {
        usernameField
          .setError(NorratiaUtils.getStringResource("norratiaUsernameEnter"));
        valid = false;
      }

      if (password.length() == 0) {
        passwordField
          .setError(NorratiaUtils.getStringResource("norratiaPasswordEnter"));
        valid = false;
      }

      if (email.length() == 0) {
        emailField.setError(NorratiaUtils.getStringResource("norratiaEmailEnter"));
        valid = false;
      }
    }

    if (!valid) {
      return;
    }
    setFormEnabled(false);

    String base = NorratiaUtils.getStringResource("norratiaEmailEntered");
    // Every "%@" in the resource text is replaced with the typed email, so the dialog shows the
    // exact address that will be submitted.
    String message = base.replace("%@", email);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setPositiveButton(
            NorratiaUtils.getStringResource("norratiaYes"), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // The network is checked again when the user confirms. If offline, only the
                // no-connection dialog appears and no task starts.
                if (!NorratiaUtils.isNetworkAvailable()) {
                  new NoConnectionDialog().show(
                      getActivity().getFragmentManager(), null);
                } else {
                  TabBuilder.showLoadingOverlay(
                      (ViewGroup) rootView.getParent());
                  if (createTask != null)
                    createTask.cancel(true);
                  createTask = new CreateProfileTask(CreateProfileFragment.this);
                  createTask.execute(username, password, email);
                }
              }
            })
            .setNegativeButton(NorratiaUtils.getStringResource("norratiaNo"), null)
            .setTitle(NorratiaUtils.getStringResource("norratiaEmailCorrect"))
            .setMessage(message);
    AlertDialog alert = builder.create();
    // The dismiss listener re-enables the form whichever way the dialog closes: yes, no, or
    // cancel. This happens even while the creation task is still running.
    alert
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            setFormEnabled(true);
          }
        });
    alert.show();
  }

  final boolean validateUsername(String username) {
    // Lengths 1 to 4 get the minimum error and lengths of 16 or more get the maximum error.
    // Lengths 0 and 5 to 15 pass: "abcd" is rejected, "abcde" passes, and a 16-character name is
    // rejected.
    if (username.length() < 5 && username.length() > 0) {
      usernameField.setError(
        NorratiaUtils.getStringResource("norratiaUsernameMinCharacters"));
    } else if (username.length() >= 16) {
      usernameField.setError(
        NorratiaUtils.getStringResource("norratiaUsernameMaxCharacters"));
    } else {
      usernameField.setError(null);
      return true;
    }
    return false;
  }

  final boolean validatePassword(String password) {
    // Lengths 1 to 5 and lengths of 31 or more are rejected. Lengths 0 and 6 to 30 pass.
    if (password.length() < 6 && password.length() > 0) {
      passwordField.setError(
        NorratiaUtils.getStringResource("norratiaPasswordMinCharacters"));
    } else if (password.length() >= 31) {
      passwordField.setError(
        NorratiaUtils.getStringResource("norratiaPasswordMaxCharacters"));
    } else {
      passwordField.setError(null);
      return true;
    }
    return false;
  }

  final boolean validateEmail(String email) {
    // An empty string passes here. Any other value must match the platform's email address
    // pattern.
    if (email.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      emailField.setError(NorratiaUtils.getStringResource("norratiaEmailInvalid"));
    } else {
      emailField.setError(null);
      return true;
    }
    return false;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Each running task is cancelled once this fragment's view is gone.
    if (usernameTask != null)
      usernameTask.cancel(true);
    if (emailTask != null)
      emailTask.cancel(true);
    if (createTask != null)
      createTask.cancel(true);
  }
}
