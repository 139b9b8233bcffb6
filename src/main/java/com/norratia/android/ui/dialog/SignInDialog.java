/*
 * Asks the user to sign in, with a message supplied by the caller. The Sign In and Create Profile
 * buttons each replace the current tab's fragment through the activity's tab fragment manager, and
 * OK only closes the dialog.
 */
package com.norratia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import app.common.core.base.BaseDialog;
import app.res.NorratiaUtils;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.account.CreateProfileFragment;
import com.norratia.android.ui.account.SignInFragment;

public final class SignInDialog extends BaseDialog
{
    /**
     * The activity is held so the button handlers can switch its tab content after the dialog is
     * shown.
     */
    NorratiaActivity activity;
    /**
     * Shown as the dialog body.
     */
    private String message = "";

    public SignInDialog(NorratiaActivity activity, String message)
    {
        super();
        this.activity = activity;
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle(NorratiaUtils.getStringResource("norratiaSignIn"))
                .setMessage(message)
                .setNegativeButton(NorratiaUtils.getStringResource("norratiaOk"), null)
                .setNeutralButton(NorratiaUtils.getStringResource("norratiaSignIn"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.getTabFragmentManager().replaceFragment(new SignInFragment());
                    }
                })
                .setPositiveButton(NorratiaUtils.getStringResource("norratiaCreateProfile"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.getTabFragmentManager().replaceFragment(new CreateProfileFragment());
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
