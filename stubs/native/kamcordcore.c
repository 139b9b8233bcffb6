/*
 * Stand-in for the video SDK's native recorder library libkamcordcore.so (the device-level frame
 * capture and encoder, not in this tree), which ShareFragment and the recorder load with
 * System.loadLibrary("kamcordcore"). It captures no frames: each recorded stretch is the
 * solid-colour placeholder clip stubs/recorder/placeholder.mp4 (1 s, made once with ffmpeg), and
 * the microphone's voice track, when the player turned the voice overlay on, is the silent
 * stubs/recorder/voice.mp4 (1 s); both are embedded here and written out by
 * recorder.ClipRecorder.writeClip. Built by the pom with gcc into target/native.
 */
#include <jni.h>
#include <stdio.h>

__asm__(".section .rodata\n"
        ".global placeholder_clip\n.hidden placeholder_clip\nplaceholder_clip:\n"
        ".incbin \"stubs/recorder/placeholder.mp4\"\n"
        ".global placeholder_clip_end\n.hidden placeholder_clip_end\nplaceholder_clip_end:\n"
        ".global placeholder_voice\n.hidden placeholder_voice\nplaceholder_voice:\n"
        ".incbin \"stubs/recorder/voice.mp4\"\n"
        ".global placeholder_voice_end\n.hidden placeholder_voice_end\nplaceholder_voice_end:\n"
        ".previous\n");
extern const char placeholder_clip[], placeholder_clip_end[], placeholder_voice[], placeholder_voice_end[];

/*
 * Writes one clip (voice false) or the voice track (voice true) to path; returns its size in
 * bytes, or -1 when the file can't be written.
 */
JNIEXPORT jint JNICALL Java_recorder_ClipRecorder_writeClip(JNIEnv *env, jclass cls, jstring path, jboolean voice)
{
    const char *start = voice ? placeholder_voice : placeholder_clip;
    const char *end = voice ? placeholder_voice_end : placeholder_clip_end;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *out = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (out == NULL)
        return -1;
    size_t size = end - start;
    size_t written = fwrite(start, 1, size, out);
    fclose(out);
    return written == size ? (jint) size : -1;
}
