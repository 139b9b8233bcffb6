/*
 * Sign-in screen where the button and the keyboard's Done action both call signIn. signIn checks
 * both fields and starts an AuthTokenTask only when the network is available, showing a loading
 * overlay on the root view's parent. On success the account details are saved to shared
 * preferences and some ClassRegistry entries are removed. The tab fragment manager is then reset,
 * and a dialog appears if the account has unclaimed videos. On error the overlay and keyboard are
 * hidden and an error dialog is shown.
 */
package com.norratia.android.ui.account;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.fonts.FontManager;
import com.norratia.android.server.client.tabs.ClassRegistry;
import com.norratia.android.server.model.sdk.AuthTokenModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.dialog.UnclaimedVideosDialog;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.loaders.AuthTokenTask;

import app.res.NorratiaUtils;
import app.common.core.base.BaseFragment;

public final class SignInFragment extends BaseFragment implements AuthTokenTask.Callback {
    private View rootView;
    private EditText usernameField;
    private EditText passwordField;
    private Button signInButton;
    private AuthTokenTask signInTask;

    class SignInClickListener implements View.OnClickListener {
        private SignInFragment fragment;

        SignInClickListener(SignInFragment signInFragment) {
            this.fragment = signInFragment;
        }

        @Override
        public final void onClick(View view) {
            // Reads the current text of both fields at tap time and hands it to the same
            // validation used by the keyboard action.
            this.fragment.signIn(this.fragment.usernameField.getText().toString(), this.fragment.passwordField.getText().toString());
        }
    }

    class PasswordActionListener implements TextView.OnEditorActionListener {
        private SignInFragment fragment;

        PasswordActionListener(SignInFragment signInFragment) {
            this.fragment = signInFragment;
        }

        @Override
        public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the Done action signs in, but true is returned for every action, so the event
            // is always consumed.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                this.fragment.signIn(this.fragment.usernameField.getText().toString(), this.fragment.passwordField.getText().toString());
            }
            return true;
        }
    }

    class ForgotPasswordClickListener implements View.OnClickListener {
        private SignInFragment fragment;

        ForgotPasswordClickListener(SignInFragment signInFragment) {
            this.fragment = signInFragment;
        }

        @Override
        public final void onClick(View view) {
            ((NorratiaActivity) this.fragment.getActivity()).getTabFragmentManager().pushFragment(new ForgotPasswordFragment());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_sign_in"), container, false);
        TextView textView = (TextView) view.findViewById(NorratiaUtils.getResourceId("id", "forgotPassword"));
        // underline the link text
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setTypeface(FontManager.getTypeface(FontManager.FontStyle.REGULAR));
        textView.setOnClickListener(new ForgotPasswordClickListener(this));
        this.rootView = view;
        this.usernameField = (EditText) this.rootView.findViewById(NorratiaUtils.getResourceId("id", "username"));
        this.passwordField = (EditText) this.rootView.findViewById(NorratiaUtils.getResourceId("id", "password"));
        this.passwordField.setOnEditorActionListener(new PasswordActionListener(this));
        this.signInButton = (Button) this.rootView.findViewById(NorratiaUtils.getResourceId("id", "signIn"));
        this.signInButton.setOnClickListener(new SignInClickListener(this));
        // Drops the AccountFragment entry from ClassRegistry each time this view is built.
        ClassRegistry.remove(AccountFragment.class);
        return this.rootView;
    }

    @Override
    public final void onSuccess(AuthTokenModel authTokenModel) {
        // The overlay was shown on the root view's parent in signIn, so it is hidden from that
        // same parent.
        TabBuilder.hideLoadingOverlay((ViewGroup) this.rootView.getParent());
        String email = authTokenModel.user.email;
        String username = authTokenModel.user.username;
        String token = authTokenModel.auth_token;
        String userId = authTokenModel.user.id;
        boolean hasUnclaimedVideos = authTokenModel.has_unclaimed_videos;
        // apply() writes the preferences in the background, while the in-memory values are updated
        // at once for later reads.
        Norratia.getSharedPreferences().edit().putString("NorratiaEmail", email).putString("NorratiaUsername", username)
                .putString("NorratiaUserToken", token).putString("NorratiaUserId", userId).apply();
        TabBuilder.hideKeyboard(getActivity(), this.passwordField);
        // The registry entries are removed and the tab manager reset only after the new account
        // details are saved.
        ClassRegistry.remove(ProfileFragment.class);
        ClassRegistry.remove(VideoWatchFragment.class);
        ((NorratiaActivity) getActivity()).getTabFragmentManager().reset();
        if (hasUnclaimedVideos) {
            new UnclaimedVideosDialog().show(getActivity().getFragmentManager(), null);
        }
    }

    @Override
    public final void onError(StatusModel statusModel) {
        // Overlay and keyboard are cleared first, even when the activity is gone; the dialog needs
        // the activity and is skipped without it.
        TabBuilder.hideLoadingOverlay((ViewGroup) this.rootView.getParent());
        TabBuilder.hideKeyboard(getActivity(), this.passwordField);
        if (getActivity() != null) {
            // Without a status model the message falls back to a check-your-connection text.
            ErrorDialog errorDialog = new ErrorDialog().setTitle(NorratiaUtils.getStringResource("norratiaSignInError")).setMessage(NorratiaUtils.getStringResource("norratiaCheckInternetConnection"));
            if (statusModel != null) {
                // Any server status gives its reason; the invalid-credentials code has a specific
                // message.
                errorDialog.setMessage(statusModel.status_reason);
                if (StatusModel.ERROR_CODE_INVALID_CREDENTIALS.equals(statusModel)) {
                    errorDialog.setMessage(NorratiaUtils.getStringResource("norratiaInvalidUsernameOrPassword"));
                }
            }
            errorDialog.showDialog(getActivity().getSupportFragmentManager(), "");
        }
    }

    public final void signIn(String username, String password) {
        // Flag that stays true only while both fields pass.
        boolean valid = true;
        if (username.length() == 0) {
            this.usernameField.setError(NorratiaUtils.getStringResource("norratiaUsernameEnter"));
            valid = false;
        }
        if (password.length() == 0) {
            this.passwordField.setError(NorratiaUtils.getStringResource("norratiaPasswordEnter"));
            valid = false;
        }
        if (valid) {
            if (NorratiaUtils.isNetworkAvailable()) {
                TabBuilder.showLoadingOverlay((ViewGroup) this.rootView.getParent());
                // Cancels any earlier sign-in request so only the newest one can report back.
                if (this.signInTask != null) {
                    this.signInTask.cancel(true);
                }
                this.signInTask = new AuthTokenTask(this);
                this.signInTask.execute(username, password);
                return;
            }
            // Without a network no overlay is shown and no request starts; only the dialog
            // appears.
            new NoConnectionDialog().show(getActivity().getFragmentManager(), null);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels a pending sign-in so its callback never runs against a destroyed view.
        if (this.signInTask != null) {
            this.signInTask.cancel(true);
        }
    }
}
