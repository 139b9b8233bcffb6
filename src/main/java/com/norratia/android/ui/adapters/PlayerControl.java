package com.norratia.android.ui.adapters;

/**
 * A player as the media controller drives it: play, pause, seek and the state it shows.
 */
public interface PlayerControl {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int msec);

    boolean isPlaying();

    /**
     * The one method beyond those of Android's MediaController.MediaPlayerControl, which otherwise
     * has the same set.
     */
    boolean isCompleted();

    int getBufferPercentage();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    int getAudioSessionId();
}
