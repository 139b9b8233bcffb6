package com.c.a;

/**
 * Image loader cache calls under their obfuscated names.
 */
public final class KC_f {

    public static final class KC_a {
        /** Empties the loader's memory cache. */
        public static void a(KC_t loader) {
            loader.cache.clear();
        }
    }
}
