/*
 * Stand-in for the game's native library libgame.so (the cocos2d-x game itself, not in this tree),
 * which seawar_2_1_5_android loads with System.loadLibrary("game"). It holds the two JNI entries
 * of com.mivovel.seawar.extHelper: Init keeps the helper the game is given, and BackgroundLoopCall
 * counts the background ticks and logs each to the Android log, as the game's own log would show.
 * Built by the pom with gcc into target/native, which is on java.library.path for the runs.
 */
#include <jni.h>
#include <stdio.h>

static jobject helper;
static long loops;

static void logInfo(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_mivovel_seawar_extHelper_Init(JNIEnv *env, jclass cls, jobject ext)
{
    if (helper != NULL)
        (*env)->DeleteGlobalRef(env, helper);
    helper = (*env)->NewGlobalRef(env, ext);
    logInfo(env, "Init");
}

JNIEXPORT void JNICALL Java_com_mivovel_seawar_extHelper_BackgroundLoopCall(JNIEnv *env, jclass cls)
{
    char text[48];
    snprintf(text, sizeof text, "BackgroundLoopCall %ld", ++loops);
    logInfo(env, text);
}
