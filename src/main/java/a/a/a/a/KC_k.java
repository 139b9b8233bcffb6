package a.a.a.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Support-library FragmentPagerAdapter under its obfuscated name: a() is the page count and a(int)
 * makes the page's fragment.
 */
public abstract class KC_k extends FragmentPagerAdapter {

    public KC_k(KC_h fm) {
        super(fm);
    }

    public abstract int a();

    public abstract KC_e a(int position);

    @Override
    public final int getCount() {
        return a();
    }

    @Override
    public final Fragment getItem(int position) {
        return a(position);
    }
}
