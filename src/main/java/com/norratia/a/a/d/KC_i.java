package com.norratia.a.a.d;

import java.io.Serializable;

/** A token handed through the sign-in screens; social.auth.model.AccessToken is the one kind. */
public interface KC_i extends Serializable
{
}
