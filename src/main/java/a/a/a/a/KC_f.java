package a.a.a.a;

import android.support.v4.app.FragmentActivity;

/**
 * Support-library FragmentActivity under its obfuscated name; its fragment manager is the
 * obfuscated KC_h over the real one.
 */
public class KC_f extends FragmentActivity {
    private KC_h fragmentManager;

    @Override
    public KC_h getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new KC_h(super.getSupportFragmentManager());
        }
        return fragmentManager;
    }
}
