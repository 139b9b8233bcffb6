package app.common.core.base;

import a.a.a.a.KC_e;
import a.a.a.a.KC_f;

import android.content.Intent;

/**
 * Base of the SDK's fragments: the hosting activity, and activity results handed on by request
 * code.
 */
public class BaseFragment extends KC_e {

    public KC_f getHostActivity() {
        return h();
    }

    public void startForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** Called with the request code given to startForResult once that activity returns. */
    public void onResultCode(int requestCode) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onResultCode(requestCode);
    }
}
