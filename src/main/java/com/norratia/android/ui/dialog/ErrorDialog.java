package com.norratia.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import app.common.core.base.BaseDialog;
import app.res.NorratiaUtils;

/**
 * A message with a title and an OK button; the optional listener is told when OK is pressed.
 */
public final class ErrorDialog extends BaseDialog {
    private String title;
    private String message;
    private DialogInterface.OnClickListener listener;

    /**
     * Each setter returns this so calls can be chained. All of them must run before the dialog is
     * created, because onCreateDialog reads the fields only then.
     */
    public ErrorDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ErrorDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorDialog setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog() {
        // A null listener is allowed. OK then only closes the dialog.
        return new AlertDialog.Builder(getHostActivity()).setTitle(title).setMessage(message)
                .setNeutralButton(NorratiaUtils.getStringResource("norratiaOk"), listener).create();
    }
}
