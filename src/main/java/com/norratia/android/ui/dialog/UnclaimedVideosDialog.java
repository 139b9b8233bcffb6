package com.norratia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import app.res.NorratiaUtils;

/**
 * Tells a user who just signed in that the account has videos not yet claimed.
 */
public final class UnclaimedVideosDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // OK has a null listener, so pressing it only closes the dialog. Nothing is reported back
        // to the activity.
        return new AlertDialog.Builder(getActivity())
                .setTitle(NorratiaUtils.getStringResource("norratiaUnclaimedVideos"))
                .setMessage(NorratiaUtils.getStringResource("norratiaAnyUnclaimedVideos"))
                .setNeutralButton(NorratiaUtils.getStringResource("norratiaOk"), null).create();
    }
}
