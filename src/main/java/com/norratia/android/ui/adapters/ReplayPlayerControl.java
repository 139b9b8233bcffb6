/*
 * Wraps a primary MediaPlayer, and optionally a second player played alongside it, behind
 * PlayerControl, and tracks a lifecycle state that gates every command. Callers go through
 * setDataSource, then startPreparing, then report each player's readiness to onPlayerPrepared;
 * only after that are start, pause and seekTo accepted. reset returns the control to IDLE and
 * release moves it to END. A command made in a state that does not allow it is logged and moves
 * the control to ERROR instead of reaching the players. In dual mode each command goes to both
 * players, and after start or seek the second player is moved to the primary's position after a
 * short delay.
 */
package com.norratia.android.ui.adapters;

import android.media.MediaPlayer;
import android.os.Handler;

import com.norratia.android.Norratia;

import java.io.IOException;

public final class ReplayPlayerControl implements PlayerControl {
    private MediaPlayer secondPlayer = null; // optional, kept in sync with the primary player
    private MediaPlayer primaryPlayer;

    private boolean dual = false; // true while a second player is in use

    /**
     * Lifecycle state kept by this class; each command checks it before touching a player.
     */
    private PlayerState state = PlayerState.IDLE;

    /**
     * Set as each player reports preparation, and both are cleared once PREPARED is reached, so
     * the next prepare cycle starts fresh.
     */
    private boolean firstPrepared = false;
    private boolean secondPrepared = false;

    /**
     * Dual mode depends only on whether a second player is passed here; setDataSource can later
     * switch it off.
     */
    public ReplayPlayerControl(MediaPlayer primaryPlayer, MediaPlayer secondaryMediaPlayer) {
        this.primaryPlayer = primaryPlayer;
        this.secondPlayer = secondaryMediaPlayer;

        if ((this.secondPlayer != null)) {
            dual = true;
        }
    }

    public final boolean isPrepared() {
        return (state == PlayerState.PREPARED);
    }

    @Override
    public final int getAudioSessionId() {
        // Reports a fixed 0 instead of querying either player.
        return 0;
    }

    @Override
    public final int getBufferPercentage() {
        // Reports a fixed 100 percent instead of tracking buffering.
        return 100;
    }

    /**
     * Returns the current position of the video.
     */
    @Override
    public final synchronized int getCurrentPosition() {
        // This is allowed in any state but ERROR and END, including IDLE, where the underlying
        // player may itself reject the call.
        if ((state != PlayerState.ERROR) && (state != PlayerState.END)) {
            // Only the primary is read; syncSecondPlayer keeps the second player near this
            // position.
            return primaryPlayer.getCurrentPosition();
        } else {
            Norratia.Logger.error("ReplayPlayerControl", "Could not get current position in state " + state + "!");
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
        // These are the states in which MediaPlayer allows getDuration; only the primary's
        // duration is returned.
        if ((state == PlayerState.PREPARED) || (state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.STOPPED) || (state == PlayerState.COMPLETED)) {
            return primaryPlayer.getDuration();
        } else {
            Norratia.Logger.error("ReplayPlayerControl", "Could not get duration in state " + state + "!");
        }

        return -1;
    }

    /**
     * Accepted from any state, including ERROR; the state is set to IDLE first so that a following
     * setDataSource is accepted.
     */
    public final synchronized void reset() {
        state = PlayerState.IDLE;

        primaryPlayer.reset();

        if (dual) {
            secondPlayer.reset();
        }
    }

    /**
     * If video player is currently playing/started, pause the video and set state as paused
     *
     */
    @Override
    public final synchronized void pause() {
        Norratia.Logger.debug("ReplayPlayerControl", "pause()");

        // Pausing again while PAUSED, or after COMPLETED, is accepted and leaves the control
        // PAUSED; from PREPARED or any earlier state it is an error.
        if (!((state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.COMPLETED))) {
            Norratia.Logger.error("ReplayPlayerControl", "Could not pause playback in state "+ state + "!");
            state = PlayerState.ERROR;
            return;
        }

        state = PlayerState.PAUSED;

        primaryPlayer.pause();

        if (dual) {
            secondPlayer.pause();
        }
    }

    /**
     * Issue a seek to position request for the video.
     *
     * @param msec Position to seek in milliseconds
     */
    @Override
    public final synchronized void seekTo(int msec) {
        Norratia.Logger.debug("ReplayPlayerControl", "seekTo("+ msec + ")");

        // Unlike pause, seeking is allowed straight after preparation, in PREPARED.
        if (!((state == PlayerState.PREPARED) || (state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.COMPLETED))) {
            Norratia.Logger.error("ReplayPlayerControl", "Could not seek in state " + state + "!");
            state = PlayerState.ERROR;
            return;
        }

        primaryPlayer.seekTo(msec);

        if (dual) {
            // The second player never gets msec directly: a delayed task copies the primary's
            // position to it, and only if the state is STARTED by then. A seek while PAUSED
            // therefore leaves the second player where it was.
            syncSecondPlayer();
        }
    }

    /**
     * After END, position and duration queries return -1, and start, pause, seek and prepare are
     * refused with ERROR.
     */
    public final synchronized void release() {
        state = PlayerState.END;
        primaryPlayer.release();

        if (dual) {
            secondPlayer.release();
        }
    }

    /**
     * Set video file path
     */
    public final synchronized void setDataSource(String videoPath, String secondPath) throws IOException {
        Norratia.Logger.debug("ReplayPlayerControl", "setDataSource(" + videoPath + ")");

        // The state becomes INITIALIZED only once the sources are set. If setDataSource throws
        // IOException, the control stays IDLE.
        if (state == PlayerState.IDLE) {
            // The primary is set first; if it throws, the second player is untouched and the state
            // stays IDLE.
            primaryPlayer.setDataSource(videoPath);

            // second hookup
            if (dual) {
                if (secondPath != null) {
                    secondPlayer.setDataSource(secondPath);
                } else {
                    // Without a second path, the second player is released and dropped, so the
                    // control runs with one player from now on; reset does not bring dual mode
                    // back.
                    secondPlayer.release();
                    secondPlayer = null;
                    dual = false;
                }
            }

            state = PlayerState.INITIALIZED;
        } else {
            Norratia.Logger.error("ReplayPlayerControl", "Could not set data source in state " + state + "!");
            // A second call without a reset lands here; only reset leads back to IDLE.
            state = PlayerState.ERROR;

            return;
        }
    }

    /**
     * Start video playback
     */
    @Override
    public final synchronized void start() {
        Norratia.Logger.debug("ReplayPlayerControl", "start()");

        // Resuming from PAUSED and restarting from COMPLETED both go through here.
        if (!((state == PlayerState.PREPARED) || (state == PlayerState.STARTED) || (state == PlayerState.PAUSED) || (state == PlayerState.COMPLETED))) {
            Norratia.Logger.error("ReplayPlayerControl", "Could not start playback in state " + state + "!");

            state = PlayerState.ERROR;

            return;
        }

        primaryPlayer.start();

        if (dual) {
            secondPlayer.start();
            // The delayed re-seek checks for STARTED, which is set just below, well before its 100
            // ms delay runs out.
            syncSecondPlayer();
        }

        state = PlayerState.STARTED;
    }

    /*
     * Prepare the players asynchronously.
     */
    public final synchronized void startPreparing() {
        Norratia.Logger.debug("ReplayPlayerControl", "prepareAsync()");

        // Preparation is accepted only from INITIALIZED or STOPPED; it ends through
        // onPlayerPrepared, not here.
        if ((state == PlayerState.INITIALIZED) || (state == PlayerState.STOPPED)) {
            state = PlayerState.PREPARING;

            primaryPlayer.prepareAsync();

            if (dual) {
                secondPlayer.prepareAsync();
            }
        } else {
            Norratia.Logger.error("ReplayPlayerControl", "Could not call prepareAsync() in state " + state + "!");

            state = PlayerState.ERROR;

            return;
        }
    }

    @Override
    public final synchronized boolean isPlaying() {
        // Answers from the tracked state, not by asking the player.
        return state == PlayerState.STARTED;
    }

    /**
     * Error code 1 is treated as handled and leaves the state alone. Any other code moves the
     * control to ERROR and returns false.
     */
    public final synchronized boolean onError(int what) {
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

    @Override
    public final synchronized boolean isCompleted() {
        return state == PlayerState.COMPLETED;
    }

    public final synchronized void markCompleted() {
        // After this, start, pause and seek are still accepted, and canPause stays true.
        state = PlayerState.COMPLETED;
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

    /**
     * Example in dual mode: the primary reports, so firstPrepared is true and the state stays
     * PREPARING; the second then reports, both flags hold, and the state becomes PREPARED. With
     * one player, the primary's report alone is enough. A player that matches neither field
     * changes nothing.
     */
    public final synchronized void onPlayerPrepared(MediaPlayer player) {
        if (player == primaryPlayer) {
            firstPrepared = true;
        }

        if (player == secondPlayer) {
            secondPrepared = true;
        }

        if (firstPrepared && ((secondPrepared) || !dual)) {
            state = PlayerState.PREPARED;

            firstPrepared = false;
            secondPrepared = false;
        }
    }

    /**
     * Only logs; seek completion does not affect the state.
     */
    public final synchronized void onSeekComplete() {
        Norratia.Logger.debug("ReplayPlayerControl", "onSeekComplete");
    }

    /*
     * Sync second video
     */
    private synchronized void syncSecondPlayer() {
        if (dual) {
            // new Handler() binds to the calling thread's Looper, so the caller must be on a
            // thread with one, and the task runs on that thread 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == PlayerState.STARTED)
                        secondPlayer.seekTo(primaryPlayer.getCurrentPosition());
                }
            }, 100);
        }
    }

    /**
     * These values mirror the states of the MediaPlayer lifecycle; no code here ever sets STOPPED.
     */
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
