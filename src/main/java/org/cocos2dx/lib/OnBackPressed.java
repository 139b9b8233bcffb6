/*
 * Callback type whose single abstract Invork method returns a boolean.
 */
package org.cocos2dx.lib;

public abstract class OnBackPressed {
	public abstract boolean Invork();
}
