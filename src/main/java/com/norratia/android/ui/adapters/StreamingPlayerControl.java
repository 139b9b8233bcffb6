/*
 * Wraps one MediaPlayer behind PlayerControl and tracks a lifecycle state, so each command is
 * checked before it reaches the player. Callers go through setDataSource and startPreparing, and
 * then call onPrepared once the player reports readiness; after that, start, pause and seekTo are
 * accepted. reset returns the control to IDLE and release moves it to END. A command made in a
 * disallowed state is logged and moves the control to ERROR. Buffering progress is fed in from
 * outside through setBufferPercentage and reported back unchanged.
 */
package com.norratia.android.ui.adapters;

import android.media.MediaPlayer;

import com.norratia.android.Norratia;

import java.io.IOException;

public final class StreamingPlayerControl implements PlayerControl {
    private PlayerState state = PlayerState.IDLE;

    private MediaPlayer player;

    /**
     * Holds whatever value setBufferPercentage last gave, with no range check; it is 0 until the
     * first update.
     */
    private int bufferPercentage = 0;

    public StreamingPlayerControl(MediaPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override
    public final synchronized boolean canPause() {
        return (state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.COMPLETED);
    }

    @Override
    public final boolean canSeekBackward() {
        return true;
    }

    @Override
    public final boolean canSeekForward() {
        return true;
    }

    @Override
    public final int getAudioSessionId() {
        // Reports a fixed 0 instead of the player's session id.
        return 0;
    }

    @Override
    public final int getBufferPercentage() {
        return bufferPercentage;
    }

    public final void setBufferPercentage(int percent) {
        bufferPercentage = percent;
    }

    /**
     * Returns the current position of the video.
     */
    @Override
    public final synchronized int getCurrentPosition() {
        // This is allowed in any state but ERROR and END, including IDLE, where the underlying
        // player may itself reject the call.
        if ((state != PlayerState.ERROR) && (state != PlayerState.END)) {
            // Outside ERROR and END, the call goes straight to the player, whatever the tracked
            // state.
            return player.getCurrentPosition();
        } else {
            Norratia.Logger.error("StreamingPlayerControl", "Could not get current position in state " + state + "!");
            return -1;
        }
    }

    /**
     * Returns the duration of the video.
     *
     * @return duration. -1 if invalid.
     */
    @Override
    public final synchronized int getDuration() {
        // Only the states in which MediaPlayer allows getDuration pass through; every other state
        // returns -1.
        if (!((state == PlayerState.PREPARED) || (state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.STOPPED) || (state == PlayerState.COMPLETED))) {
            Norratia.Logger.error("StreamingPlayerControl", "Could not get duration in state " + state + "!");
            return -1;
        }

        return player.getDuration();
    }

    @Override
    public final synchronized boolean isCompleted() {
        return state == PlayerState.COMPLETED;
    }

    @Override
    public final synchronized boolean isPlaying() {
        return state == PlayerState.STARTED;
    }

    /**
     * If video player is currently playing/started, pause the video and set state as paused
     *
     */
    @Override
    public final synchronized void pause() {
        Norratia.Logger.debug("StreamingPlayerControl", "pause()");

        // A repeated pause, or a pause after COMPLETED, is accepted; from PREPARED it is an error.
        if (!((state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.COMPLETED))) {
            Norratia.Logger.error("StreamingPlayerControl", "Could not pause playback in state " + state + "!");
            state = PlayerState.ERROR;

            return;
        }

        state = PlayerState.PAUSED;

        player.pause();
    }

    /**
     * Issue a seek to position request for the video.
     *
     * @param msec Position to seek in milliseconds
     */
    @Override
    public final synchronized void seekTo(int msec) {
        // Seeking is allowed from PREPARED, before playback starts, unlike pause.
        if (!((state == PlayerState.PREPARED) || (state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.COMPLETED))) {
            Norratia.Logger.error("StreamingPlayerControl", "Could not seek in state " + state + "!");
            state = PlayerState.ERROR;

            return;
        }

        player.seekTo(msec);
    }

    public final synchronized void release() {
        // From here on, the queries return -1 and every command except reset is refused.
        state = PlayerState.END;

        player.release();
    }

    public final synchronized void reset() {
        // Accepted from any state; it is the only way back to IDLE after ERROR.
        state = PlayerState.IDLE;

        player.reset();
    }

    /**
     * Set video file path
     */
    public final synchronized void setDataSource(String videoPath) throws IOException {
        Norratia.Logger.debug("StreamingPlayerControl", "setDataSource(" + videoPath + ")");

        // The state is set after setDataSource, so an IOException leaves it IDLE.
        if (state == PlayerState.IDLE) {
            player.setDataSource(videoPath);

            state = PlayerState.INITIALIZED;
        } else {
            Norratia.Logger.error("StreamingPlayerControl", "Could not set data source in state " + state + "!");
            // A second call without a reset ends here.
            state = PlayerState.ERROR;

            return;
        }
    }

    /**
     * Start video playback
     */
    @Override
    public final synchronized void start() {
        Norratia.Logger.debug("StreamingPlayerControl", "start()");

        if (!((state == PlayerState.PREPARED) || (state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.COMPLETED))) {
            Norratia.Logger.error("StreamingPlayerControl", "Could not start playback in state " + state + "!");
            state = PlayerState.ERROR;

            return;
        }

        // The state is set before the player is told to start.
        state = PlayerState.STARTED;

        player.start();
    }

    /*
     * Prepare the player asynchronously.
     */
    public final synchronized void startPreparing() {
        Norratia.Logger.debug("StreamingPlayerControl", "prepareAsync()");

        // The state stays PREPARING until onPrepared is called.
        if ((state == PlayerState.INITIALIZED) || (state == PlayerState.STOPPED)) {
            state = PlayerState.PREPARING;

            player.prepareAsync();
        } else {
            Norratia.Logger.error("StreamingPlayerControl", "Could not call prepareAsync() in state " + state + "!");
            state = PlayerState.ERROR;

            return;
        }
    }

    /**
     * Error code 1 is treated as handled. Any other code moves the control to ERROR and returns
     * false.
     */
    public final synchronized boolean onError(int what) {
        // Only the code is examined; the extra error detail MediaPlayer supplies is not passed in.
        boolean handled = true;

        switch (what) {
            case 1: {
                break;
            }

            default: {
                state = PlayerState.ERROR;

                handled = false;
                break;
            }
        }

        return handled;
    }

    /**
     * start, pause and seek are still accepted after completion.
     */
    public final synchronized void markCompleted() {
        state = PlayerState.COMPLETED;
    }

    /**
     * Sets PREPARED whatever the current state; it is the only way out of PREPARING.
     */
    public final synchronized void onPrepared() {
        state = PlayerState.PREPARED;
    }

    public final synchronized void showFirstFrame() {
        // The tracked state is not touched, so the control stays PAUSED; in any other state
        // nothing happens.
        if (state == PlayerState.PAUSED) {
            // Briefly start and pause to show the current frame
            player.start();
            player.pause();
        }
    }

    enum PlayerState {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        STOPPED,
        PAUSED,
        COMPLETED,
        ERROR,
        END
    }
}
