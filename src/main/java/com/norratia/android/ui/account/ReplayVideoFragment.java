/*
 * Plays a replay video on a texture view, with an optional separate voice track, through a
 * ReplayPlayerControl that wraps both media players. Playback can begin only once the player is
 * prepared and the texture's surface exists, and these two events arrive in either order. Both are
 * therefore sent as messages to PlaybackHandler, which keeps the two flags and starts playback
 * when both hold. onResume builds fresh players and starts preparing them. onPause saves the
 * position, releases everything and clears the prepared flag, so the next resume prepares again
 * and seeks back. This fragment is the listener for every callback of both players.
 */
package com.norratia.android.ui.account;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

import com.a.a.KC_c;
import com.norratia.android.DeviceTokenProvider;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.intents.ReplayVideoPlayerIntentModel;
import com.norratia.android.ui.ReplayActivity;
import com.norratia.android.ui.adapters.ReplayPlayerControl;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.views.AspectRatioTextureView;
import app.res.NorratiaUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class ReplayVideoFragment extends BasePlayerFragment implements OnBufferingUpdateListener, OnCompletionListener,
        OnErrorListener, OnInfoListener, OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener,
        SurfaceTextureListener
{
    /**
     * A Handler built without a looper uses the looper of the thread that creates the fragment, so
     * flag updates and start checks run one at a time.
     */
    private Handler playbackHandler = new PlaybackHandler(this);
    private ReplayVideoPlayerIntentModel videoModel;
    /**
     * Stays null when the model has no voice URI, and ReplayPlayerControl is then given null for
     * the voice track.
     */
    private MediaPlayer voicePlayer = null;
    /**
     * Set in onPause and cleared by the next playback start; while it is set, that start seeks but
     * does not play.
     */
    private boolean paused = false;
    /** Where playback was when the fragment paused, in milliseconds; resumed from there. */
    int savedPosition = 0;

    private AspectRatioTextureView textureView;
    private ReplayPlayerControl playerController;
    private MediaPlayer mediaPlayer;
    /** The surface the player draws on, released when the fragment pauses. */
    private Surface surface;

    /**
     * Message codes: 0 clears both flags, 1 marks the player prepared, 2 marks the surface
     * available, 3 marks it gone, and 4 clears prepared after the players are released. Holding
     * the fragment weakly keeps queued messages from keeping it alive.
     */
    private static final class PlaybackHandler extends Handler
    {
        private final WeakReference<ReplayVideoFragment> ownerRef;
        private boolean prepared = false, surfaceAvailable = false;

        PlaybackHandler(ReplayVideoFragment owner)
        {
            ownerRef = new WeakReference<ReplayVideoFragment>(owner);
        }

        public final void handleMessage(Message msg)
        {
            Norratia.Logger.debug("handleMessage with msg.what: " + msg.what);
            switch (msg.what)
            {
            case 0:
                prepared = false;
                surfaceAvailable = false;
                break;
            case 1:
                prepared = true;
                tryStartPlayback();
                break;
            case 2:
                surfaceAvailable = true;
                tryStartPlayback();
                break;
            case 3:
                surfaceAvailable = false;
                break;
            case 4:
                prepared = false;
                break;
            }
        }

        /**
         * Runs after codes 1 and 2. It needs both flags, a live controller (which is null after
         * onPause) and a surface texture on the view; otherwise it waits for the next message.
         */
        private void tryStartPlayback()
        {
            ReplayVideoFragment owner = ownerRef.get();
            if (prepared && surfaceAvailable && owner.playerController != null)
            {
                if (owner.textureView.getSurfaceTexture() != null)
                {
                    try
                    {
                        // Each start wraps the current texture in a new Surface, which onPause
                        // releases.
                        owner.surface = new Surface(owner.textureView.getSurfaceTexture());
                        owner.mediaPlayer.setSurface(owner.surface);
                    } catch (Throwable t)
                    {
                        Norratia.Logger.error("Couldn't set the MediaPlayer surface, audio playback only, for now.");
                        t.printStackTrace();
                    }

                    // Resume trace: after pausing at 42000 ms, savedPosition is 42000 and paused
                    // is true, so the player seeks to 42000 but stays stopped. On the very first
                    // start, savedPosition is 0 and paused is false, so playback begins from the
                    // start.
                    if (owner.savedPosition > 0)
                    {
                        owner.playerController.seekTo(owner.savedPosition);
                    }
                    if (!owner.paused)
                    {
                        owner.playerController.start();
                    }
                    owner.paused = false;
                    owner.mediaController.show();
                    DeviceTokenProvider.setState(2);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
    {
        // The inherited layout supplies videoContainer, mediaController and intermediateList,
        // which are used below.
        View rootView = super.onCreateView(pInflater, pContainer, pSavedInstanceState);
        textureView = new AspectRatioTextureView(getActivity());
        textureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoContainer.addView(textureView);
        // Surface availability and loss reach PlaybackHandler through the texture listener methods
        // below.
        textureView.setSurfaceTextureListener(this);

        videoModel = new KC_c().a(getArguments().getString("serialized"),
                ReplayVideoPlayerIntentModel.class);

        // A model without a video URI shows an error dialog, and intermediateList is not hidden.
        if (videoModel.video_uri == null)
        {
            new ErrorDialog().setMessage(NorratiaUtils.getStringResource("norratiaNoVideoAvailable")).show(getActivity().getSupportFragmentManager(), "");
        }
        else
        {
            intermediateList.setVisibility(View.GONE);
            mediaController.disableToggleFullscreen();
        }

        return rootView;
    }

    @Override
    public final void hideSurface()
    {
        textureView.hide();
    }

    @Override
    public final void showSurface()
    {
        textureView.show();
    }

    public final void onDestroyView()
    {
        super.onDestroyView();
        if (textureView != null)
        {
            // Detached so that later texture callbacks no longer reach this fragment.
            textureView.setSurfaceTextureListener(null);
        }
    }

    public final void onResume()
    {
        super.onResume();
        // A new player is built on each resume because onPause releases the previous one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        if (videoModel.voice_uri != null)
        {
            voicePlayer = new MediaPlayer();
            voicePlayer.setOnBufferingUpdateListener(this);
            voicePlayer.setOnCompletionListener(this);
            voicePlayer.setOnErrorListener(this);
            voicePlayer.setOnInfoListener(this);
            voicePlayer.setOnPreparedListener(this);
            voicePlayer.setOnSeekCompleteListener(this);
            voicePlayer.setOnVideoSizeChangedListener(this);
        }

        // Both players share this fragment's listeners, so callbacks such as onCompletion check
        // which player sent them.
        playerController = new ReplayPlayerControl(mediaPlayer, voicePlayer);
        mediaController.setMediaPlayer(playerController);
        mediaController.setEnabled(true);
        // A failure here is logged and shown; playback then waits for a prepared callback that
        // never comes.
        try
        {
            playerController.setDataSource(videoModel.video_uri, videoModel.voice_uri);
            playerController.startPreparing();
        } catch (IllegalStateException e)
        {
            Norratia.Logger.error("Media player source could not be set.");
            e.printStackTrace();
            new ErrorDialog().setMessage(NorratiaUtils.getStringResource("norratiaNoVideoAvailable")).show(getActivity().getSupportFragmentManager(), "");
        } catch (IOException e)
        {
            Norratia.Logger.error("Video data could not be read.");
            e.printStackTrace();
            new ErrorDialog().setMessage(NorratiaUtils.getStringResource("norratiaNoVideoAvailable")).show(getActivity().getSupportFragmentManager(), "");
        }
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // Refreshes the controller's progress display on each buffering update from either player.
        mediaController.setProgress();
    }

    @Override
    public final void onCompletion(MediaPlayer mp)
    {
        // Only the video track's end completes the replay; a voice track may end sooner.
        if (mp == voicePlayer)
            return;
        // The replay ends by leaving the screen, unless the user has already pressed back.
        playerController.markCompleted();
        ReplayActivity activity = (ReplayActivity) getActivity();
        if (!activity.getBackPressed())
        {
            activity.onBackPressed();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Under MediaPlayer's contract, returning false here makes the player also call
        // onCompletion.
        return playerController.onError(what);
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        switch (what)
        {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            // While the stream buffers, a loading overlay covers the video container.
            TabBuilder.showLoadingOverlay(videoContainer);
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            TabBuilder.hideLoadingOverlay(videoContainer);
            break;
        }
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp)
    {
        playerController.onPlayerPrepared(mp);

        // Called once for each player that finishes preparing; the handler is told only when the
        // controller reports itself prepared.
        if (playerController.isPrepared())
        {
            playbackHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp)
    {
        playerController.onSeekComplete();
        mediaController.setProgress();
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        playbackHandler.sendEmptyMessage(2);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        playbackHandler.sendEmptyMessage(3);
        // Returning true lets the TextureView release the SurfaceTexture itself. Message 3 keeps
        // playback from starting until a new texture arrives.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        // Keeps the view's shape matched to the width and height the player reports.
        textureView.setAspectRatio(width, height);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        if (mediaController != null)
        {
            // Pending controller messages are removed before the players go away.
            mediaController.removeHandlerMessages();
        }
        if (playerController != null)
        {
            // The position is read first, while the player still holds it; the next playback start
            // seeks back to it.
            savedPosition = playerController.getCurrentPosition();
            playerController.reset();
            playerController.release();
            playerController = null;

            if (mediaPlayer != null)
            {
                // Listeners are cleared so that late callbacks from the discarded players do not
                // reach this fragment.
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnVideoSizeChangedListener(null);
            }
            mediaPlayer = null;

            if (voicePlayer != null)
            {
                voicePlayer.setOnBufferingUpdateListener(null);
                voicePlayer.setOnCompletionListener(null);
                voicePlayer.setOnErrorListener(null);
                voicePlayer.setOnInfoListener(null);
                voicePlayer.setOnPreparedListener(null);
                voicePlayer.setOnSeekCompleteListener(null);
                voicePlayer.setOnVideoSizeChangedListener(null);
            }
            voicePlayer = null;

            // Clears the prepared flag so the next resume must prepare again before playback
            // starts; the surface flag stays as the texture last reported it.
            playbackHandler.sendEmptyMessage(4);
        }
        if (surface != null)
        {
            // The surface made in tryStartPlayback is released, and a new one is built at the next
            // start.
            surface.release();
            surface = null;
        }

        // Makes the next playback start seek without playing.
        paused = true;
    }
}
