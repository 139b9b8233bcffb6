/*
 * A playback control overlay that attaches itself to an anchor FrameLayout, fades in and out, and
 * drives a PlayerControl through play/pause, seek, fullscreen, next and previous controls.
 * setAnchorView inflates the controller layout and binds its child views; show and hide then add,
 * animate and remove the overlay. A MessageHandler carries two message kinds: what 1 hides the
 * overlay after a timeout, and what 2 refreshes the seek bar and time labels and reschedules
 * itself while playing. The seek listener, the dragging flag and setProgress share seekPosition
 * and wasPlaying so a drag pauses live updates and playback, then seeks and resumes on release.
 */
package com.norratia.android.ui.views;

import app.res.NorratiaUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.ui.adapters.PlayerControl;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView extends FrameLayout {

    /**
     * Set through setMediaPlayer; every update method and the handler return early while it is
     * null.
     */
    PlayerControl mediaPlayer;
    View.OnClickListener fullscreenListener;

    private View controllerView;
    private Context context;

    /**
     * Whether playback was running when a seek drag began, so release resumes only in that case.
     */
    private boolean wasPlaying;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; setProgress returns 0 and the
     * handler stops rescheduling while it is set.
     */
    private boolean dragging;
    /**
     * Tracks whether the overlay is meant to be visible, and guards the fade-out's removal against
     * a show that arrives during the animation.
     */
    private boolean shown;
    private boolean includeTitle;
    boolean fullscreen = false;
    private boolean toggleFullscreenEnabled = true;

    /**
     * Target position in milliseconds chosen by the user's drag, applied with seekTo when the drag
     * ends.
     */
    private int seekPosition;

    private String videoTitle = "";
    private ViewGroup anchorView;

    private View.OnClickListener prevListener;
    private View.OnClickListener nextListener;
    /**
     * Toggles playback, refreshes the icon and restarts the 4 second auto-hide timer, so each tap
     * keeps the controls on screen.
     */
    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                updatePausePlay();
            }
            show(4000);
        }
    };

    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Created at field initialisation, so it is bound to the thread that constructs the view,
     * normally the UI thread.
     */
    private Handler messageHandler = new MessageHandler(this);

    private ImageView pauseImage;
    private LinearLayout pauseButton;
    private ImageView fullscreenImage;
    private LinearLayout fullscreenButton;
    private ImageView nextImage;
    private LinearLayout nextButton;
    private ImageView prevImage;
    private LinearLayout prevButton;
    private ProgressBar progressBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView titleView;

    public MediaControllerView(Context context) {
        super(context);

        this.context = context;
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * The seek bar's maximum is set to 1000 in bindViews, so progress values here are thousandths
     * of the clip duration.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        private boolean tracking = false;

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (mediaPlayer != null) {
                if (fromUser) {
                    int duration = mediaPlayer.getDuration();
                    // With progress 250 of max 1000 and duration 120000 ms the value is 0.25,
                    // giving seekPosition 30000; only the label moves, the seek itself waits for
                    // release.
                    float value = (float) progress / bar.getMax();
                    seekPosition = (int) (duration * value);

                    if (currentTimeView != null) {
                        currentTimeView.setText(formatTime(seekPosition));
                    }
                }
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            Norratia.Logger.debug("mSeekListener.onStartTrackingTouch()");

            // An hour-long timeout keeps the overlay up for the whole drag; onStopTrackingTouch
            // shortens it back to 4 seconds.
            show(3600000);
            dragging = true;
            seekPosition = mediaPlayer.getCurrentPosition();

            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            wasPlaying = mediaPlayer.isPlaying();
            // Playback is paused during the drag so the position does not advance under the user's
            // finger.
            if (wasPlaying) {
                mediaPlayer.pause();
            }
            messageHandler.removeMessages(2);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            Norratia.Logger.debug("mSeekListener.onStopTrackingTouch()");
            dragging = false;
            // The seek is applied once on release, using the last position computed in
            // onProgressChanged.
            mediaPlayer.seekTo(seekPosition);
            if (wasPlaying) {
                mediaPlayer.start();
            }
            setProgress();
            updatePausePlay();
            show(4000);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            messageHandler.sendEmptyMessage(2);
        }
    };

    /**
     * Converts milliseconds to H:MM:SS when an hour or more, else MM:SS; 3725000 becomes 1:02:05
     * and 65000 becomes 01:05. Needs the formatter created in bindViews.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends into formatBuilder, so it is cleared first or each call would
        // return all earlier results concatenated.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Looks up every child view by resource name and wires its handlers; it reads
     * toggleFullscreenEnabled, includeTitle and videoTitle, so values set before this runs are
     * applied here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View root) {
        // Bind pause button, setup handlers
        pauseImage = (ImageView) root.findViewById(
                NorratiaUtils.getResourceId("id", "pauseImage"));
        pauseButton = (LinearLayout) root.findViewById(NorratiaUtils.getResourceId("id", "pauseButton"));
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        // Bind fullscreen button, setup handlers
        fullscreenImage = (ImageView) root.findViewById(
                NorratiaUtils.getResourceId("id", "fullscreenImage"));
        fullscreenButton = (LinearLayout) root.findViewById(
                NorratiaUtils.getResourceId("id", "fullscreenButton"));
        if (fullscreenButton != null) {
            // The fullscreen click handler set here is replaced by the toggling one that
            // setListeners installs.
            if (!toggleFullscreenEnabled) {
                fullscreenButton.setVisibility(View.GONE);
                fullscreenImage.setVisibility(View.GONE);
            } else {
                fullscreenButton.requestFocus();
                fullscreenButton.setOnClickListener(fullscreenListener);
            }
        }

        // Hide next button.
        nextImage = (ImageView) root.findViewById(
                NorratiaUtils.getResourceId("id", "nextImage"));
        nextButton = (LinearLayout) root.findViewById(
                NorratiaUtils.getResourceId("id", "nextButton"));
        // Next and previous start hidden; setListeners shows each one only when a listener is
        // supplied.
        if (nextButton != null) {
            nextImage.setImageResource(
                    NorratiaUtils.getResourceId("drawable", "norratia_player_next_icon"));
            nextButton.setVisibility(View.GONE);
        }

        // Hide previous button.
        prevImage = (ImageView) root.findViewById(
                NorratiaUtils.getResourceId("id", "prevImage"));
        prevButton = (LinearLayout) root.findViewById(
                NorratiaUtils.getResourceId("id", "prevButton"));
        if (prevButton != null) {
            prevImage.setImageResource(
                    NorratiaUtils.getResourceId("drawable", "norratia_player_prev_icon"));
            prevButton.setVisibility(View.GONE);
        }

        // Bind progress bar, setup handlers
        progressBar = (ProgressBar) root.findViewById(
                NorratiaUtils.getResourceId("id", "mediacontroller_progress"));
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                ((SeekBar) progressBar).setOnSeekBarChangeListener(seekListener);
            }
            // A range of 0 to 1000 gives per-mille resolution, matching the arithmetic in
            // setProgress and the seek listener.
            progressBar.setMax(1000);
        }

        // Bind time views
        totalTimeView = (TextView) root.findViewById(NorratiaUtils.getResourceId("id", "time"));
        currentTimeView = (TextView) root.findViewById(NorratiaUtils.getResourceId("id", "time_current"));
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Bind title views
        titleView = (TextView) root.findViewById(NorratiaUtils.getResourceId("id", "title_text"));
        titleView.setText(videoTitle);
        if (!includeTitle) {
            titleView.setVisibility(View.GONE);
        }

        RelativeLayout filler = (RelativeLayout) root.findViewById(NorratiaUtils.getResourceId("id", "filler"));
        // Returning false from the filler and root listeners leaves those touches unhandled so
        // they pass to whatever lies beneath.
        filler.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        root.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Prevents onTouch events from bubbling down to the video view
        LinearLayout titleBar = (LinearLayout) root.findViewById(
                NorratiaUtils.getResourceId("id", "title_bar"));
        titleBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                show(4000);
                return true;
            }
        });

        LinearLayout controlBar = (LinearLayout) root.findViewById(
                NorratiaUtils.getResourceId("id", "control_bar"));
        // The control bar consumes its touches without rescheduling the hide timer.
        controlBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Must be called after setAnchorView because it reads controllerView; the button itself is
     * hidden by the next updateFullScreen or bindViews.
     */
    public void disableToggleFullscreen() {
        toggleFullscreenEnabled = false;

        // Adjust total clip time position
        TextView totalTime = (TextView) controllerView.findViewById(NorratiaUtils.getResourceId("id", "time"));
        int space = NorratiaUtils.getDimensionResource("norratiaMediaControlsSpacing");

        // Right padding gives the total time label spacing at the end of the bar once the
        // fullscreen button is gone.
        totalTime.setPadding(0, 0, space, 0);
    }

    /**
     * Fades the overlay out over 250 ms and stops progress ticks; it does nothing until
     * setAnchorView has supplied an anchor.
     */
    public void hide() {
        if (anchorView != null) {
            try {
                Animation animation = new Fader(1.0f, 0.0f);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation a) {
                        // Removal is skipped if show ran during the fade, since shown is true
                        // again and the view must stay attached.
                        if (!shown && anchorView.indexOfChild(MediaControllerView.this) != -1) {
                            anchorView.removeView(MediaControllerView.this);
                        }
                    }

                    public void onAnimationRepeat(Animation a) {
                        // No-op
                    }

                    public void onAnimationStart(Animation a) {
                        // No-op
                    }
                });
                controllerView.clearAnimation();
                controllerView.startAnimation(animation);
                messageHandler.removeMessages(2);
            } catch (IllegalArgumentException e) {
                Norratia.Logger.warning("MediaController", "already removed");
            }
            // Cleared straight away, before the fade ends, so isShowing reports false and a
            // following show starts a fresh fade-in.
            shown = false;
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isShowing() {
        return shown;
    }

    @Override
    public void onFinishInflate() {
        if (controllerView != null) {
            bindViews(controllerView);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MediaControllerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaControllerView.class.getName());
    }

    /**
     * Drops both pending hide and progress messages, stopping the handler's timers for this view.
     */
    public void removeHandlerMessages() {
        messageHandler.removeMessages(2);
        messageHandler.removeMessages(1);
    }

    /**
     * Discards any earlier controller layout, inflates a new one and binds it; show, hide and
     * disableToggleFullscreen depend on this having run.
     */
    public void setAnchorView(FrameLayout view) {
        anchorView = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Clearing children first means calling this again replaces the controls instead of
        // stacking a second copy.
        removeAllViews();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controllerView  = inflater.inflate(
                NorratiaUtils.getResourceId("layout", "z_norratia_media_controller"), null);

        bindViews(controllerView);
        addView(controllerView, frameParams);
    }

    /**
     * Next and previous stay disabled without a listener even when the whole view is enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled && nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled && prevListener != null);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    public void setIncludeTitle(boolean title) {
        includeTitle = title;

        if (titleView != null) {
            if (includeTitle) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each button gets its listener, is enabled only if the listener is non-null, and becomes
     * visible only then; a null listener disables a button but leaves its visibility as it was.
     */
    public void setListeners(View.OnClickListener prev, View.OnClickListener next,
                             View.OnClickListener fullscreen) {
        nextListener = next;
        prevListener = prev;
        fullscreenListener = fullscreen;

        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextListener != null);

            if (nextListener != null) {
                nextButton.setVisibility(View.VISIBLE);
                nextImage.setImageResource(
                        NorratiaUtils.getResourceId("drawable", "norratia_player_next_icon"));
            }
        }

        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
            prevButton.setEnabled(prevListener != null);

            if (prevListener != null) {
                prevButton.setVisibility(View.VISIBLE);
                prevImage.setImageResource(
                        NorratiaUtils.getResourceId("drawable", "norratia_player_prev_icon"));
            }
        }

        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mediaPlayer != null) {
                        // The fullscreen flag flips only once a player is attached, and
                        // updateFullScreen then swaps the icon before the caller's listener runs.
                        MediaControllerView.this.fullscreen = !MediaControllerView.this.fullscreen;
                        updateFullScreen();
                    }

                    fullscreenListener.onClick(view);
                    show(4000);
                }
            });
            fullscreenButton.setEnabled(fullscreenListener != null);

            if (fullscreenListener != null) {
                fullscreenButton.setVisibility(View.VISIBLE);
                fullscreenImage.setImageResource(
                        NorratiaUtils.getResourceId("drawable", "norratia_player_fullscreen_icon"));
            }
        }
    }

    /**
     * Refreshes both icons immediately so they match the new player's state.
     */
    public void setMediaPlayer(PlayerControl player) {
        mediaPlayer = player;
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * Returns the displayed position in ms, or 0 without a player or during a drag so the
     * handler's reschedule math stays defined.
     */
    public int setProgress() {
        if (mediaPlayer == null || dragging) {
            return 0;
        }

        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();

        // A finished clip shows the full duration
        if (mediaPlayer.isCompleted()) {
            // A completed clip reports its full duration, so the bar reads full and both labels
            // match.
            currentPosition = duration;
        }

        if (progressBar != null) {
            if (duration > 0) {
                // Computed in long because 1000 times a position above about 2147483 ms, around 36
                // minutes, overflows int; 30000 of 120000 gives 250. A zero duration leaves the
                // primary progress unchanged.
                long percentMaxTimes1000 = 1000L * currentPosition / duration;
                progressBar.setProgress((int) percentMaxTimes1000);
            }

            int bufferPercentage = mediaPlayer.getBufferPercentage();
            // Buffer percentage 0 to 100 is scaled by 10 to the bar's 0 to 1000 range.
            progressBar.setSecondaryProgress(bufferPercentage * 10);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(currentPosition));
        }

        return currentPosition;
    }

    public void setVideoTitle(String title) {
        videoTitle = title;

        if (titleView != null) {
            titleView.setText(videoTitle);
        }
    }

    public void show() {
        show(4000);
    }

    /**
     * Only the first call while hidden does the fade-in; every call refreshes icons, queues a
     * progress tick and, for a positive timeout, restarts the hide timer.
     */
    public void show(int timeout) {
        if (!shown && anchorView != null) {
            setProgress();

            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            // The overlay removes itself from the anchor after a fade-out, so it is re-added here
            // on the next show.
            if (anchorView.indexOfChild(this) == -1) {
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                anchorView.addView(this, frameParams);
            }

            // Initial animation
            Animation animation = new Fader(0.0f, 1.0f);
            controllerView.clearAnimation();
            controllerView.startAnimation(animation);

            shown = true;
        }
        // These run on every call, even when already shown, so the icons reflect any state change
        // made before it.
        updatePausePlay();
        updateFullScreen();

        // Cause the progress bar to be updated even if we are paused.
        messageHandler.sendEmptyMessage(2);

        // A timeout of 0 or less schedules no hide and leaves any hide message already queued in
        // place.
        Message message = messageHandler.obtainMessage(1);
        if (timeout > 0) {
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(message, timeout);
        }
    }

    /**
     * The flag and the view's visibility are each flipped on their own, so the visibility toggles
     * from whatever state the view is in.
     */
    public void toggleTitle() {
        includeTitle = !includeTitle;

        if (titleView != null) {
            if (titleView.getVisibility() == View.GONE) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the unfullscreen icon while in fullscreen and the fullscreen icon otherwise; it
     * returns early until a layout, a fullscreen button and a player all exist.
     */
    public void updateFullScreen() {
        if (controllerView == null || fullscreenButton == null || mediaPlayer == null) {
            return;
        }

        if (fullscreen) {
            fullscreenImage.setImageResource(
                    NorratiaUtils.getResourceId("drawable", "norratia_player_unfullscreen_icon"));
        } else {
            fullscreenImage.setImageResource(
                    NorratiaUtils.getResourceId("drawable", "norratia_player_fullscreen_icon"));
        }

        // Once disableToggleFullscreen has run, this hides the button on every refresh.
        if (!toggleFullscreenEnabled) {
            fullscreenButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows pause while playing, replay once completed, and play in any other state.
     */
    public void updatePausePlay() {
        if (controllerView == null || pauseButton == null || mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            pauseImage.setImageResource(
                    NorratiaUtils.getResourceId("drawable", "norratia_player_pause_icon"));
        } else if (mediaPlayer.isCompleted()){
            pauseImage.setImageResource(
                    NorratiaUtils.getResourceId("drawable", "norratia_player_replay_icon"));
        } else {
            pauseImage.setImageResource(
                    NorratiaUtils.getResourceId("drawable", "norratia_player_play_icon"));
        }
    }

    /**
     * Holds the controller through a WeakReference so queued delayed messages do not keep the view
     * reachable; messages arriving after it is collected are ignored.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<MediaControllerView> controllerRef;

        MessageHandler(MediaControllerView mediaController) {
            controllerRef = new WeakReference<MediaControllerView>(mediaController);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView controller = controllerRef.get();
            if (controller != null && controller.mediaPlayer != null) {
                switch (msg.what) {
                    // The auto-hide message only hides while playing, so a paused clip keeps its
                    // controls visible.
                    case 1:
                        if (controller.mediaPlayer.isPlaying()) {
                            controller.hide();
                        }
                        break;
                    case 2:
                        int pos = controller.setProgress();
                        if (!controller.dragging && controller.shown && controller.mediaPlayer.isPlaying()) {
                            removeMessages(2);
                            msg = obtainMessage(2);
                            // The delay aligns ticks to 100 ms boundaries of playback time; at
                            // position 12345 it waits 55 ms. Ticks stop while paused, hidden or
                            // dragging until show queues another.
                            sendMessageDelayed(msg, 100 - pos % 100);
                        }
                        break;
                }
            }
        }
    }

    /**
     * A 250 ms alpha fade with deceleration, used for both fade-in and fade-out.
     */
    class Fader extends AlphaAnimation {

        public Fader(float from, float to) {
            super(from, to);

            setDuration(250);
            setInterpolator(new DecelerateInterpolator());
        }
    }
}
