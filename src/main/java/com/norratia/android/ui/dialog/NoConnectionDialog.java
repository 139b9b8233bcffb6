package com.norratia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import app.res.NorratiaUtils;

/**
 * Tells the user that there is no network connection.
 */
public final class NoConnectionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // OK has a null listener, so pressing it only closes the dialog and nothing is reported
        // back to the activity.
        return new AlertDialog.Builder(getActivity())
                .setTitle(NorratiaUtils.getStringResource("norratiaNoInternet"))
                .setMessage(NorratiaUtils.getStringResource("norratiaCheckInternetConnection"))
                .setNeutralButton(NorratiaUtils.getStringResource("norratiaOk"), null).create();
    }
}
