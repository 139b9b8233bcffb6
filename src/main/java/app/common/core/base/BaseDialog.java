package app.common.core.base;

import a.a.a.a.KC_f;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the SDK's support dialogs: subclasses build the dialog in onCreateDialog(); a(...) and
 * showDialog(...) show it.
 */
public abstract class BaseDialog extends DialogFragment {

    public abstract Dialog onCreateDialog();

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateDialog();
    }

    public KC_f getHostActivity() {
        return (KC_f) getActivity();
    }

    public final void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
