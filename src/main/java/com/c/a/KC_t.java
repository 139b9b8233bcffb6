package com.c.a;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Image loader under its obfuscated name, over Picasso: a(Context) gives the one loader and
 * a(String) starts a request for an image URL.
 */
public final class KC_t {
    private static KC_t instance;
    final Picasso picasso;
    final LruCache cache;

    private KC_t(Context context) {
        cache = new LruCache(context);
        picasso = new Picasso.Builder(context).memoryCache(cache).build();
    }

    public static synchronized KC_t a(Context context) {
        if (instance == null) {
            instance = new KC_t(context.getApplicationContext());
        }
        return instance;
    }

    public final KC_x a(String url) {
        return new KC_x(picasso.load(url));
    }
}
