package com.norratia.android;

/** Told by Norratia.getAuthCenter() when a platform signs in or out, or has a new username. */
public interface AuthListener
{
	void onAuthChange(String source, boolean isAuthenticated);

	void onUsernameUpdate(String source);
}
