package a.a.a.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Support-library fragment under its obfuscated name. Each lifecycle callback hands on to its
 * obfuscated twin and the twin's default to the real one, so a fragment that overrides either name
 * is called; within one class chain a callback keeps one of the two names.
 */
public class KC_e extends Fragment {

    public final void f(Bundle args) {
        setArguments(args);
    }

    public final KC_f h() {
        return (KC_f) getActivity();
    }

    public final View n() {
        return getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        e();
    }

    public void e() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        o();
    }

    public void o() {
        super.onResume();
    }

    @Override
    public void onPause() {
        p();
    }

    public void p() {
        super.onPause();
    }
}
