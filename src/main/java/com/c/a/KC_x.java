package com.c.a;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * An image request under its obfuscated name, over Picasso's: a(Object) tags it and a(ImageView)
 * loads the image into the view.
 */
public final class KC_x {
    private final RequestCreator request;

    KC_x(RequestCreator request) {
        this.request = request;
    }

    public final KC_x a(Object tag) {
        request.tag(tag);
        return this;
    }

    public final void a(ImageView target) {
        request.into(target);
    }
}
