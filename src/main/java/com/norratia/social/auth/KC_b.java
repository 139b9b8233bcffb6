package com.norratia.social.auth;

/** The sign-in service a redirect is handed back to; OAuthService is the one kind. */
public interface KC_b
{
}
