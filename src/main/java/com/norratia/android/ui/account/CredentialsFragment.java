/*
 * Runs the account form that changes the email or the password. The user fills three fields, and
 * the form checks them. If they pass and the network is up, it starts a CredentialsTask with the
 * current password and the new value. The task reports back through onSuccess or onError.
 * onCreateView must run before submitForm or clearFields, because it binds the fields and
 * rootView. On success a SuccessDialog targeted at this fragment is shown, and its OK button calls
 * back into clearFields. On failure an ErrorDialog is shown. Only the latest task is kept: a new
 * submit cancels the previous one, and so does destroying the view.
 */
package com.norratia.android.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.loaders.CredentialsTask;
import com.norratia.android.ui.loaders.CredentialsTask.CredentialType;
import com.norratia.android.ui.legal.FormatUtils;

/**
 * Form for changing the account email or password. credType picks the hints, input type,
 * validation messages and the CredentialsTask type; it is kept in the arguments, so a form the system
 * rebuilds keeps it, and it defaults to EMAIL when the no-argument constructor is used.
 */
public final class CredentialsFragment extends BaseFragment implements CredentialsTask.Callback {
    /**
     * SuccessDialog reads this through its target fragment to pick the success message.
     */
    CredentialType credType = CredentialType.EMAIL;
    private EditText currentPasswordField;
    private EditText newCredField;
    private EditText confirmField;
    /**
     * Holds the most recent task, so it can be cancelled before a new submit and in onDestroyView.
     */
    private CredentialsTask credTask;
    private Button changeButton;
    private View rootView;

    /**
     * Used when the system re-creates the fragment; onCreateView then restores credType from the
     * saved arguments, if there are any.
     */
    public CredentialsFragment()
    {
        super();
    }

    public CredentialsFragment(CredentialType type)
    {
        super();
        credType = type;
        Bundle arguments = new Bundle();
        arguments.putSerializable("credType", type);
        setArguments(arguments);
    }

    /**
     * Called from the SuccessDialog OK button. It relies on onCreateView having bound the fields
     * and rootView, whose window token is needed to hide the keyboard.
     */
    public void clearFields()
    {
        currentPasswordField.setText("");
        newCredField.setText("");
        confirmField.setText("");

        InputMethodManager imm = (InputMethodManager)getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public void onSuccess() {
        SuccessDialog dialog = new SuccessDialog();
        // Targeting this fragment lets the dialog reach back to it for credType and clearFields.
        dialog.setTargetFragment(this, 0);
        dialog.show(getHostActivity().getSupportFragmentManager(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final CredentialsFragment fragment = this;
        // The arguments override the field default, so a re-created form keeps the type it was
        // built with.
        if (getArguments() != null)
            credType = (CredentialType) getArguments().getSerializable("credType");
        View view = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_change_creds"), container, false);
        currentPasswordField = (EditText)view.findViewById(NorratiaUtils.getResourceId("id", "currentPasswordEditText"));
        newCredField = (EditText)view.findViewById(NorratiaUtils.getResourceId("id", "newCredEditText"));
        confirmField = (EditText)view.findViewById(NorratiaUtils.getResourceId("id", "newCredAgainEditText"));

        changeButton = (Button)view.findViewById(NorratiaUtils.getResourceId("id", "changeCredButton"));

        String newCredHint = "";
        String confirmHint = "";
        // Only the EMAIL and PASSWORD cases overwrite these placeholders; any other type would
        // leave empty hints and an input type of -1.
        int inputType = -1;
        String changeButtonText = "";

        switch (credType) {
            case EMAIL:
                newCredHint = NorratiaUtils.getStringResource("norratiaNewEmail");
                confirmHint = NorratiaUtils.getStringResource("norratiaNewEmailAgain");
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                changeButtonText = NorratiaUtils.getStringResource("norratiaChangeEmail");
                break;

            case PASSWORD:
                newCredHint = NorratiaUtils.getStringResource("norratiaNewPassword");
                confirmHint = NorratiaUtils.getStringResource("norratiaNewPasswordAgain");
                // The password variation masks what is typed in both the new and confirm fields.
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                changeButtonText = NorratiaUtils.getStringResource("norratiaChangePassword");
                break;
        }

        newCredField.setHint(newCredHint);
        newCredField.setInputType(inputType);
        confirmField.setHint(confirmHint);
        confirmField.setInputType(inputType);
        changeButton.setText(changeButtonText);

        // Kept only so clearFields can get a window token for hiding the keyboard.
        rootView = view;

        // Pressing Done on the last field submits the form like the button does. Returning true
        // consumes every editor action, not only Done.
        confirmField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    fragment.submitForm();
                }
                return true;
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.submitForm();
            }
        });

        return view;
    }

    @Override
    public void onError(CredentialsTask task, StatusModel error) {
        Norratia.Logger.log("Something when wrong when changing credential " + task.type);

        if (error != null) {
            Norratia.Logger.log("    status_code: " + error.status_code);
            Norratia.Logger.log("    status_reason: " + error.status_reason);
        }

        // The title follows the failed task's type rather than this fragment's credType.
        String title = (task.type == CredentialType.EMAIL ? NorratiaUtils.getStringResource("norratiaCouldntChangeEmail") : NorratiaUtils.getStringResource("norratiaCouldntChangePassword"));

        // A null error means no status came back, so the user is told to check the connection. A
        // status with no mapped message falls back to "try again later".
        String message = NorratiaUtils.getStringResource("norratiaCheckInternetConnection");
        if (error != null) {
            message = FormatUtils.getErrorMessage(error);
            if (message == null)
                message = NorratiaUtils.getStringResource("norratiaTryAgainLater");
        }

        new ErrorDialog().setTitle(title).setMessage(message)
                .show(getHostActivity().getSupportFragmentManager(), null);
    }

    public void submitForm() {
        String currentPassword = currentPasswordField.getText().toString();
        String newCred = newCredField.getText().toString();
        String confirm = confirmField.getText().toString();

        boolean valid = true;

        if (currentPassword.length() == 0) {
            valid = false;
            currentPasswordField.setError(NorratiaUtils.getStringResource("norratiaPasswordEnter"));
        }

        if (newCred.length() == 0) {
            valid = false;

            switch (credType) {
                case EMAIL:
                    newCredField.setError(NorratiaUtils.getStringResource("norratiaEmailEnter"));
                    break;

                case PASSWORD:
                    newCredField.setError(NorratiaUtils.getStringResource("norratiaPasswordEnter"));
                    break;
            }
        }

        if (confirm.length() == 0) {
            valid = false;

            switch (credType) {
                case EMAIL:
                    confirmField.setError(NorratiaUtils.getStringResource("norratiaEmailEnter"));
                    break;

                case PASSWORD:
                    confirmField.setError(NorratiaUtils.getStringResource("norratiaPasswordEnter"));
                    break;
            }
        }

        // An empty email also fails the pattern, so its "invalid" error replaces the "enter email"
        // error set above.
        if (credType == CredentialType.EMAIL) {
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(newCred).matches()) {
                valid = false;
                newCredField.setError(NorratiaUtils.getStringResource("norratiaEmailInvalid"));
            }
        }

        if (!newCred.equals(confirm)) {
            valid = false;
            String errorMessage = "";

            switch (credType) {
                case EMAIL:
                    errorMessage = NorratiaUtils.getStringResource("norratiaNewEmailsDoNotMatch");
                    break;

                case PASSWORD:
                    errorMessage = NorratiaUtils.getStringResource("norratiaNewPasswordsDoNotMatch");
                    break;
            }

            confirmField.setError(errorMessage);
        }

        if (valid) {
            // Connectivity is checked only after the form passes validation.
            if (!NorratiaUtils.isNetworkAvailable()) {
                new NoConnectionDialog().show(getHostActivity().getFragmentManager(), null);
                return;
            }

            if (credTask != null) {
                credTask.cancel(true);
            }

            credTask = new CredentialsTask(this, credType);
            // Only the current password and the new value are passed; the confirm text is used for
            // validation alone.
            credTask.execute(currentPassword, newCred);
        }
    }

    @Override
    public void onDestroyView() {
        // Any running task is cancelled when the views it would report into are torn down.
        super.onDestroyView();

        if (credTask != null) {
            credTask.cancel(true);
        }
    }

    /**
     * The form is the dialog's target fragment, which the system restores with both, so OK can
     * clear the form and hide the keyboard.
     */
    public static final class SuccessDialog extends DialogFragment {
        /**
         * The cast relies on onSuccess having set this form as the target.
         */
        final CredentialsFragment getCredentialsFragment() {
            return (CredentialsFragment) getTargetFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = NorratiaUtils.getStringResource("norratiaSuccess");
            String message = "";

            switch (getCredentialsFragment().credType) {
                case EMAIL:
                    message = NorratiaUtils.getStringResource("norratiaSuccessfullyChangedEmail");
                    break;

                case PASSWORD:
                    message = NorratiaUtils.getStringResource("norratiaSuccessfullyChangedPassword");
                    break;
            }

            final SuccessDialog dialog = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The neutral button is the only button, and tapping it clears the form and hides the
            // keyboard.
            builder.setNeutralButton(NorratiaUtils.getStringResource("norratiaOk"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    dialog.getCredentialsFragment().clearFields();
                }
            }).setTitle(title).setMessage(message);
            return builder.create();
        }

    }
}
