package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper (the engine's Java side is not in this tree).
 * The engine's sound, sensors and native bridge are not rebuilt: these are the members the host
 * activity calls, and they only let it run.
 */
public class Cocos2dxHelper {
    public static void init(Context context, Cocos2dxHelperListener listener) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** What the engine asks of its host activity. */
    public interface Cocos2dxHelperListener {
        void showDialog(String pTitle, String pMessage);

        void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);

        void runOnGLThread(Runnable pRunnable);
    }
}
