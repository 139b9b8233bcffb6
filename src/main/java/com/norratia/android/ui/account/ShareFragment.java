/*
 * Runs the share screen for a recorded clip: it shows a thumbnail that opens a replay, a
 * description field, a voice overlay switch and up to four share slots, then uploads the clip and
 * hands it to the chosen platforms. onCreateView loads the clip either from the SDK or from saved
 * state, registers this fragment with the event, local video and auth notifiers, inflates the
 * layout and maps four configured targets onto a 2x2 grid of slots. Each slot's on/off switch
 * lives in shared preferences under "shareOn" plus the platform name. When the local clip is
 * ready, showVideo wires the replay and share buttons. ShareClickListener then builds one
 * ShareModel per switched-on slot and starts the upload service. Upload callbacks act only when
 * their id equals the current clip's local id; shareTo sends each model to its platform, and
 * onDestroy unregisters from all four notifiers.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norratia.android.AuthListener;
import com.norratia.android.EventDispatcher;
import com.norratia.android.Norratia;
import com.norratia.android.SdkSettings;
import com.norratia.android.UploadNotifier;
import com.norratia.android.VideoStatusListener;
import com.norratia.android.VoiceOverlayNotifier;
import com.norratia.android.core.ClipBatch;
import com.norratia.android.core.LocalVideoNotifier;
import com.norratia.android.server.model.intents.ReplayVideoPlayerIntentModel;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.VideoMetadataModel;
import com.norratia.android.share.EmailShare;
import com.norratia.android.share.FacebookShare;
import com.norratia.android.share.KakaoShare;
import com.norratia.android.share.LineShare;
import com.norratia.android.share.NicoNicoShare;
import com.norratia.android.share.SocialPlatform;
import com.norratia.android.share.SocialPlatforms;
import com.norratia.android.share.TwitterShare;
import com.norratia.android.share.YouTubeShare;
import com.norratia.android.ui.ReplayActivity;
import com.norratia.android.ui.adapters.DimOnTouchListener;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.upload.UploadBuilder;
import com.norratia.social.auth.model.AccessToken;
import com.a.a.KC_c;
import com.google.gson.reflect.TypeToken;

import app.res.NorratiaUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import app.common.core.base.BaseFragment;

/**
 * Callbacks from the auth center, EventDispatcher, LocalVideoNotifier and UploadNotifier all
 * arrive on this one instance, which it registers with itself.
 */
public final class ShareFragment extends BaseFragment
        implements AuthListener, EventDispatcher.Listener, VideoStatusListener
{
    Button shareButton;
    ImageButton thumbnailButton;
    EditText descriptionField;
    /**
     * Slot views indexed col * 2 + row, so indexes 0 to 3 hold share_0_0, share_0_1, share_1_0 and
     * share_1_1.
     */
    LinearLayout[] shareLayouts = new LinearLayout[4];
    /** The share target configured for each slot, -1 for a disabled slot. */
    int[] platformIds;
    /**
     * The clip on screen, set by showVideo; the upload callbacks compare its localId with their
     * video id before acting.
     */
    ClipBatch video;
    /**
     * Platform per slot, looked up from platformIds; a null entry makes every per-slot step skip
     * that slot.
     */
    SocialPlatform[] platforms = new SocialPlatform[4];
    
    // Sub-components
    private View rootView;
    private ImageView thumbnailPlayOverlay;
    private ProgressBar videoProgressBar;
    private TextView voiceOverlayStatus;
    private TextView[] shareTexts           = new TextView[4];
    /**
     * Holds only slots whose target is not -1, so shareTo drops any source missing here; if two
     * slots share a source, the later slot wins.
     */
    private HashMap<ShareModel.Source, SocialPlatform> targetsBySource       = new HashMap<ShareModel.Source, SocialPlatform>();
    /**
     * Clip given to the screen; it becomes video only once it is ready, through showVideo.
     */
    private ClipBatch localVideo            = null;
    private boolean                        voiceOverlayDevEnabled    = false;
    private boolean                        voiceOverlayPlayerEnabled = false;
    private boolean                        voiceTrackExists          = false;
    /**
     * Stage counter for onCreateView, printed if it fails.
     */
    private int                            progressStep;
    ToggleButton voiceOverlayToggle;
    
    /**
     * State of a LINE share held back by shareTo until onResultCode; all four fields are set
     * together and cleared together.
     */
    private boolean lineAndEmailPending = false;
    private String pendingVideoId        = null;
    private String pendingShareText      = null;
    private ShareModel pendingLineModel  = null;

    /**
     * Reapplies each non-null slot's stored switch (false when never stored) through
     * setShareEnabled, which writes the same value back and sets the slot's selected look. It runs
     * at creation and again on every resume.
     */
    private void restoreShareToggles()
    {
        try
        {
            SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
            for (int slot = 0; slot < 4; slot++)
            {
                if (platforms[slot] != null) setShareEnabled(slot, sharedPreferences.getBoolean("shareOn" + platforms[slot].getName(), false));
            }
        }
        catch (Throwable t)
        {
            // Any failure is only logged, so the slots keep their previous look.
            Norratia.Logger.debug("Something went wrong in onResume()!");
            t.printStackTrace();
        }
    }

    /**
     * Picks among three states. With the developer flag off, the divider, status and toggle are
     * all hidden. With the flag on and a voice track, the toggle mirrors the player setting. With
     * the flag on and no track, the toggle is hidden and the status either invites the player to
     * enable the overlay or confirms it is enabled.
     */
    private void updateVoiceOverlay()
    {
        // The click handler is cleared first, so an earlier invitation does not stay clickable
        // once the text changes.
        voiceOverlayStatus.setOnClickListener(null);
        voiceOverlayStatus.setText(NorratiaUtils.getResourceId("string", "norratiaVoiceOverlay"));
        if (voiceOverlayDevEnabled)
        {
            if (voiceTrackExists) voiceOverlayToggle.setChecked(voiceOverlayPlayerEnabled);
            else
            {
                if (!voiceOverlayPlayerEnabled)
                {
                    voiceOverlayStatus.setText(NorratiaUtils.getResourceId("string", "norratiaEnableVoiceOverlay"));
                    voiceOverlayStatus.setOnClickListener(new EnableVoiceOverlayListener(this));
                    voiceOverlayStatus.setOnTouchListener(new DimOnTouchListener());
                }
                else voiceOverlayStatus.setText(NorratiaUtils.getResourceId("string", "norratiaVoiceOverlayEnabledExclamation"));

                voiceOverlayToggle.setVisibility(View.GONE);
            }
        }
        else
        {
            rootView.findViewById(NorratiaUtils.getResourceId("id", "voiceOverlayDivider")).setVisibility(View.GONE);
            rootView.findViewById(NorratiaUtils.getResourceId("id", "voiceOverlayStatus")).setVisibility(View.GONE);
            voiceOverlayToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the UI thread because it touches a view; it needs an attached activity, since
     * getActivity() is called without a check.
     */
    private void setShareEnabled(int slot, boolean enabled)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            public final void run()
            {
                if (platforms[slot] != null)
                {
                    // The switch is persisted before the view changes, so restoreShareToggles and
                    // the share click read the same value later.
                    Norratia.getSharedPreferences().edit().putBoolean("shareOn" + platforms[slot].getName(), enabled).apply();
                    shareLayouts[slot].setSelected(enabled);
                }
            }
        });
    }

    // Flips the stored share switch of a slot; returns whether it is now on.
    boolean toggleShare(int slot)
    {
        // The return value comes from the stored value read now, not from the posted write. For
        // example, a stored false posts a write of true and returns true right away.
        if (platforms[slot] != null)
        {
            boolean enabled = Norratia.getSharedPreferences().getBoolean("shareOn" + platforms[slot].getName(), false);
            setShareEnabled(slot, !enabled);
            return !enabled;
        }
        return false;
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	try
    	{
	        // Stage 0 covers reading the clip state, 1 registering listeners, 2 inflating and
	        // wiring views, and 3 choosing the thumbnail and button state.
	        progressStep = 0;
	        // A fresh start reads the clip and voice flags from the SDK. A restore rebuilds both
	        // clips from the bundle keys written in onSaveInstanceState: "video_share_*" for
	        // localVideo and "video_*" for video.
	        if (savedInstanceState == null)
	        {
	            localVideo = Norratia.getVideoToShare();
	            voiceOverlayDevEnabled = SdkSettings.isVoiceOverlayDeveloperEnabled();
	            voiceOverlayPlayerEnabled = SdkSettings.isVoiceOverlayPlayerEnabled();
	            voiceTrackExists          = localVideo != null && localVideo.hasVoiceTrack();
	        }
	        else
	        {
	            // Missing keys give an empty id and path, which happens when onSaveInstanceState
	            // had no clip to write.
	            localVideo = new ClipBatch(savedInstanceState.getString("video_share_local_id", ""), savedInstanceState.getString("video_share_directory_path", ""));
	            localVideo.ready                       = savedInstanceState.getBoolean("video_share_ready", false);
	            localVideo.successfullyUploaded        = savedInstanceState.getBoolean("video_share_successfully_uploaded", false);
	            localVideo.title                       = savedInstanceState.getString("video_share_title", null);
	            // One Type instance serves both metadata lists restored below.
	            Type metadataType = new MetadataListType(this).type();
	            // The default "[]" is used when no metadata string was saved.
	            localVideo.metadata                   = (List)(new KC_c().a(savedInstanceState.getString("video_share_metadata", "[]"), metadataType));
	            localVideo.duration                 = savedInstanceState.getDouble("video_share_duration", 0.0);
	            localVideo.serverId                     = savedInstanceState.getString("video_share_server_id", null);
	            video                          = new ClipBatch(savedInstanceState.getString("video_local_id", ""), savedInstanceState.getString("video_directory_path", ""));
	            video.ready                       = savedInstanceState.getBoolean("video_ready", false);
	            video.successfullyUploaded        = savedInstanceState.getBoolean("video_successfully_uploaded", false);
	            video.title                       = savedInstanceState.getString("video_title", null);
	            video.metadata                   = (List)(new KC_c().a(savedInstanceState.getString("video_metadata", "[]"), metadataType));
	            video.duration                 = savedInstanceState.getDouble("video_duration", 0.0);
	            video.serverId                     = savedInstanceState.getString("video_server_id", null);
	            voiceOverlayDevEnabled=savedInstanceState.getBoolean("vo_dev_enabled");
	            voiceOverlayPlayerEnabled=savedInstanceState.getBoolean("vo_player_enabled");
	            voiceTrackExists=savedInstanceState.getBoolean("vo_track_exists");
	            lineAndEmailPending = savedInstanceState.getBoolean("line_and_email");
	            pendingVideoId = savedInstanceState.getString("pending_video_id");
	            pendingShareText = savedInstanceState.getString("pending_share_text");
	            // The default "null" is used when no LINE model was saved.
	            pendingLineModel = new KC_c().a(savedInstanceState.getString("pending_line_model", "null"), ShareModel.class);
	            // The native library is loaded only on restore and only when a voice track was
	            // recorded; if loading fails, voiceTrackExists is cleared, so updateVoiceOverlay
	            // treats the clip as having no track.
	            if (voiceTrackExists)
	                try
	                {
	                    System.loadLibrary("kamcordcore");
	                }
	                catch (Throwable t)
	                {
	                    Norratia.Logger.warn("Couldn't load libkamcordcore! Disabling voice track.");
	                    t.printStackTrace();
	                    voiceTrackExists = false;
	                }
	        }
	        ++progressStep;
	        // Each registration made here is undone in onDestroy.
	        EventDispatcher.addListener(this);
	        LocalVideoNotifier.addListener(this);
	        Norratia.getAuthCenter().addAuthListener(this);
	
	        ++progressStep;
	        rootView = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_share"), container, false);
	
	            thumbnailButton = (ImageButton)rootView.findViewById(NorratiaUtils.getResourceId("id", "thumbnailButton"));
	        thumbnailPlayOverlay = (ImageView)rootView.findViewById(NorratiaUtils.getResourceId("id", "thumbnailPlayOverlay"));
	            shareButton = (Button)      rootView.findViewById(NorratiaUtils.getResourceId("id", "share"));
	            descriptionField = (EditText)  rootView.findViewById(NorratiaUtils.getResourceId("id", "description"));
	        // Hides the keyboard whenever the description loses focus.
	        descriptionField.setOnFocusChangeListener(new DescriptionFocusListener(this));
	        voiceOverlayStatus = (TextView)rootView.findViewById(NorratiaUtils.getResourceId("id", "voiceOverlayStatus"));
	        voiceOverlayToggle = (ToggleButton)rootView.findViewById(NorratiaUtils.getResourceId("id", "voiceOverlayToggle"));
	
	        // Needs voiceOverlayStatus, voiceOverlayToggle and rootView to be set first.
	        updateVoiceOverlay();
	
	        // Attached after updateVoiceOverlay has set the checked state, so that initial
	        // setChecked does not fire the listener.
	        voiceOverlayToggle.setOnCheckedChangeListener(new VoiceToggleListener(this));
	
	        // Touching outside the description field takes the focus away from it.
	        ((FrameLayout)rootView.findViewById(NorratiaUtils.getResourceId("id", "touchInterceptor"))).setOnTouchListener(new View.OnTouchListener()
	        {
	            @SuppressLint("ClickableViewAccessibility")
				public final boolean onTouch(View view, MotionEvent motionEvent)
	            {
	                // Returning false lets the touch continue to the views underneath.
	                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && descriptionField.isFocused())
	                {
	                    // Global visible rect and raw event coordinates are both in screen space,
	                    // so the containment test compares like with like.
	                    Rect v = new Rect();
	
	                    descriptionField.getGlobalVisibleRect(v);
	
	                    if (!v.contains((int)motionEvent.getRawX(), (int)motionEvent.getRawY())) descriptionField.clearFocus();
	                }
	
	                return false;
	            }
	        });
	
	        // A value of -1 marks a slot that is configured as disabled.
	        platformIds = new int[] {SdkSettings.getFirstShareTarget(),
	                                                        SdkSettings.getSecondShareTarget(),
	                                                        SdkSettings.getThirdShareTarget(),
	                                                        SdkSettings.getFourthShareTarget()};
	        for (int slot = 0; slot < 4; ++slot) platforms[slot] = SocialPlatforms.getPlatformById(slot < platformIds.length ? platformIds[slot] : slot);
	
	        for (int mCol = 0; mCol < 2; mCol++)
	        {
	            for (int mRow = 0; mRow < 2; mRow++)
	            {
	                // For example, col 1 and row 0 give index 2 and the ids "share_1_0" and
	                // "share_1_0_text".
	                shareLayouts[mCol * 2 + mRow]       = (LinearLayout)rootView.findViewById(NorratiaUtils.getResourceId("id", "share_" + mCol + "_" + mRow));
	                shareTexts[mCol * 2 + mRow] = (TextView)rootView.findViewById(NorratiaUtils.getResourceId("id", "share_" + mCol + "_" + mRow + "_text"));
	
	                if (platformIds[mCol * 2 + mRow] != -1)
	                {
	                    // Labels are uppercased with Locale.ENGLISH, so the device locale cannot
	                    // change the letters; NICO_NICO labels keep their own case.
	                    String shareText = platforms[mCol * 2 + mRow].getDisplayName();
	                    if (platforms[mCol * 2 + mRow].getSource() != ShareModel.Source.NICO_NICO)
	                        shareText = shareText.toUpperCase(Locale.ENGLISH);
	                    shareTexts[mCol * 2 + mRow].setText(shareText);
	                    targetsBySource.put(platforms[mCol * 2 + mRow].getSource(), platforms[mCol * 2 + mRow]);
	                }
	                else
	                    shareLayouts[mCol * 2 + mRow].setEnabled(false);
	            }
	        }
	
	                videoProgressBar = (ProgressBar)rootView.findViewById(NorratiaUtils.getResourceId("id", "videoProgressBar"));
	
	        // Must come after the loop, because it reads platforms and writes to shareLayouts.
	        restoreShareToggles();
	
	        // Listeners are set on all four slots, including disabled ones; a disabled view does
	        // not deliver clicks.
	        for (int slot = 0; slot < 4; ++slot) shareLayouts[slot].setOnClickListener(new ShareSlotClickListener(this, slot));
	
	        ++progressStep;
	        // With no recorded video the screen says so. Until the local video is ready, sharing is
	        // blocked. localVideoReady or localVideoFailed later replaces this state.
	        if (localVideo == null) showUnavailable();
	        else if (!localVideo.ready)
	        {
	                    // Waiting state: the thumbnail and spinner are shown, the play overlay is
	                    // hidden, and sharing stays blocked.
	                    thumbnailButton.setVisibility(View.VISIBLE);
	                thumbnailPlayOverlay.setVisibility(View.GONE);
	                    videoProgressBar.setVisibility(View.VISIBLE);
	                    shareButton.setText(NorratiaUtils.getResourceId("string", "norratiaWorking"));
	                    shareButton.setEnabled(false);
	        }
	        else showVideo(localVideo);
	        return rootView;
    	}
    	catch(Exception e)
    	{
    		// Any exception gives a null view; the logged stage tells how far creation got.
    		Norratia.Logger.error("ShareFragment","There was an error in onCreateView, progress = "+progressStep);
    		e.printStackTrace();
    		return null;
    	}
    }
    
    @Override
    public final void onResultCode(int resultCode)
    {
        // Only result code 12345 is acted on; any other code is ignored.
        if (resultCode == 12345)
        {
            // The LINE share held back in shareTo is sent now.
            if(lineAndEmailPending && video.localId != null && video.localId.equals(pendingVideoId))
            {
            	// Sends the held LINE share with the description and model saved in shareTo, then
            	// clears the pending state so it goes out only once.
            	targetsBySource.get(ShareModel.Source.LINE).share(this, pendingShareText, pendingLineModel);
            	lineAndEmailPending = false;
            	pendingVideoId = null;
            	pendingShareText = null;
            	pendingLineModel = null;
            }
            // The keyboard is hidden on every 12345 result, pending share or not.
            TabBuilder.hideKeyboard(getActivity(), getView());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles the share button for one clip: without a network it only shows a dialog. With a
     * network it locks the form, builds one ShareModel per switched-on slot, attaches the clip
     * data and device metadata, and starts the upload service.
     */
    final class ShareClickListener implements View.OnClickListener
    {
        private ClipBatch video;
        private ShareFragment owner = ShareFragment.this, fragment;
	
	ShareClickListener(ShareFragment shareFragment, ClipBatch clipBatch)
	{
	    fragment = shareFragment;
	    video = clipBatch;
	}
	
	public final void onClick(View view)
	{
	    if (!NorratiaUtils.isNetworkAvailable()) (new NoConnectionDialog()).show(this.owner.getActivity().getFragmentManager(), null);
	    else
	    {
	        // The form stays locked until uploaderDone unlocks it.
	        fragment.descriptionField.setFocusable(false);
		fragment.descriptionField.setFocusableInTouchMode(false);
		fragment.descriptionField.setEnabled(false);
		fragment.shareButton.setText(NorratiaUtils.getResourceId("string", "norratiaUploading"));
		fragment.shareButton.setEnabled(false);
		for (int slot = 0; slot < 4; ++slot) fragment.shareLayouts[slot].setEnabled(false);
		String shareText = fragment.descriptionField.getEditableText().toString();
		// An empty description counts as none, so the platforms' default titles apply.
		if (shareText.isEmpty()) shareText = null;
		UploadBuilder builder = new UploadBuilder();
		SharedPreferences sharedPreferences = Norratia.getSharedPreferences();
		// The switch is read from preferences, not from the slot's selected state, so it matches
		// what toggleShare stored.
		for (int slot = 0; slot < 4; ++slot)
		{
		    if (owner.platforms[slot] != null && sharedPreferences.getBoolean("shareOn" + owner.platforms[slot].getName(), false))
		    {
			ShareModel shareData = new ShareModel();
                        // A platform that matches none of these branches leaves source null and is
                        // skipped when the shares are added below.
                        if (owner.platforms[slot] instanceof EmailShare)
                        {
			    shareData.source        = ShareModel.Source.EMAIL;
			    shareData.title         = shareText != null ? shareText : SdkSettings.getEmailSubject();
			    shareData.description   = SdkSettings.getEmailBody();
                        }
                        else if (owner.platforms[slot] instanceof FacebookShare)
			{
                            shareData.source        = ShareModel.Source.FACEBOOK;
			    shareData.title         = shareText != null ? shareText : SdkSettings.getDefaultTitle();
			    shareData.description   = SdkSettings.getFacebookDescription();
			    // The token is attached only if one is stored; otherwise access_token keeps its
			    // default.
			    AccessToken storedAccessToken = FacebookShare.getStoredToken();
			    if(storedAccessToken != null)shareData.access_token = storedAccessToken.getToken();
			}
                        else if (owner.platforms[slot] instanceof LineShare)
                        {
                            shareData.source        = ShareModel.Source.LINE;
                            shareData.title         = shareText != null ? shareText : SdkSettings.getDefaultTitle();
                        }
                        else if (owner.platforms[slot] instanceof NicoNicoShare)
			{
                            shareData.source        = ShareModel.Source.NICO_NICO;
			    // For example, game "Racer" with no description and default title "My Clip" gives
			    // "[Racer] My Clip".
			    shareData.title         = "[" + SdkSettings.getGameName() + "] " + (shareText != null ? shareText : SdkSettings.getDefaultTitle());
			    shareData.description   = SdkSettings.getNicoNicoDescription();
			    AccessToken storedAccessToken = NicoNicoShare.getStoredToken();
			    if(storedAccessToken != null)
			    {
				shareData.access_token  = storedAccessToken.getToken();
				shareData.refresh_token = storedAccessToken.getRefreshToken();
			    }
			}
                        else if (owner.platforms[slot] instanceof TwitterShare)
			{
                            shareData.source        = ShareModel.Source.TWITTER;
			    shareData.title         = shareText != null ? shareText : SdkSettings.getTwitterTitle();
			    shareData.description   = SdkSettings.getTwitterDescription();
			}
                        else if (owner.platforms[slot] instanceof YouTubeShare)
			{
                            shareData.source        = ShareModel.Source.YOUTUBE;
			    // The same inputs give "[Racer]My Clip" here, with no space after the bracket.
			    shareData.title         = "[" + SdkSettings.getGameName() + "]" + (shareText != null ? shareText : SdkSettings.getDefaultTitle());
			    shareData.description   = SdkSettings.getYouTubeDescription();
			    AccessToken storedAccessToken = YouTubeShare.getStoredToken();
			    if(storedAccessToken != null)
			    {
				shareData.access_token  = storedAccessToken.getToken();
				shareData.refresh_token = storedAccessToken.getRefreshToken();
			    }
			}
                        else if (owner.platforms[slot] instanceof KakaoShare)
			{
                            shareData.source        = ShareModel.Source.KAKAOTALK;
			    shareData.title        =(shareText != null && !shareText.isEmpty()) ? shareText : SdkSettings.getKakaoTalkMessage();
			}
					
			if(shareData.source != null)builder.addShare(shareData);
		    }
	        }
				
		// May be null when the description was empty.
		builder.setUserTitle(shareText);
		builder.setVideoDirectory(video.directoryPath);
		builder.setLocalId(video.localId);
		// Voice is uploaded only when the clip has a track, the player setting is on and the
		// toggle is checked; ReplayClickListener uses the same three conditions.
		builder.setVoiceEnabled(video.hasVoiceTrack() && SdkSettings.isVoiceOverlayPlayerEnabled() && owner.voiceOverlayToggle.isChecked());
		
		// Device details travel with the video as metadata.
		try
		{
                    // These entries go into video.metadata, and setMetadata below reads that list,
                    // so they must be added first.
                    video.addMetadata(1000, "NorratiaInfoFingerprint", Build.FINGERPRINT);
                    video.addMetadata(1000, "NorratiaInfoDevice", Norratia.getDevice());
                    video.addMetadata(1000, "NorratiaInfoBoard", Norratia.getBoard());
                    video.addMetadata(1000, "NorratiaInfoID", Build.ID);
                    // For example, SDK level 30 is stored as the string "30".
                    video.addMetadata(1000, "NorratiaInfoVersion", new StringBuilder().append(Build.VERSION.SDK_INT).toString());
		}
		catch (JSONException e)
		{
		    // A failure here is logged and the upload goes on with whatever metadata was added.
		    Norratia.Logger.error("Unable to attach Norratia metadata to video!");
		    e.printStackTrace();
		}
				
		builder.setMetadata(video.metadata);
		builder.setServerId(video.serverId);
		builder.setVideoHash(video.videoHash);
		builder.setTampered(video.tampered);
				
		// A clip that already uploaded and has a server id is sent as a reshare with no overlay.
		// Otherwise the loading overlay is shown until videoUploadStarted or uploaderDone hides
		// it.
		if (video.successfullyUploaded && video.serverId != null)builder.markReshare(true);
                    else TabBuilder.showLoadingOverlay((ViewGroup)owner.getActivity().findViewById(NorratiaUtils.getResourceId("id", "mainlayout")));
                // Registered on each share and removed again in uploaderDone and onDestroy.
                UploadNotifier.addListener(owner);
		Intent intent = builder.buildIntent();
		// The intent from UploadBuilder starts the upload service; results come back through the
		// UploadNotifier callbacks below.
		fragment.getActivity().startService(intent);
	    }
	}
    }
    /** The type of the saved metadata list. */
    static final class MetadataListType
    {
        MetadataListType(ShareFragment fragment)
        {
        }

        final Type type()
        {
            return new TypeToken<List<VideoMetadataModel>>() {}.getType();
        }
    }

    /** Hides the keyboard when the description loses the focus. */
    static final class DescriptionFocusListener implements View.OnFocusChangeListener
    {
        private final ShareFragment fragment;

        DescriptionFocusListener(ShareFragment fragment)
        {
            this.fragment = fragment;
        }

        public final void onFocusChange(View view, boolean hasFocus)
        {
            // Focus moving to a view elsewhere or being cleared by the touch interceptor both end
            // here.
            if (!hasFocus) TabBuilder.hideKeyboard(fragment.getActivity(), view);
        }
    }

    /** The voice track switch: its state is read when the clip is shared or replayed. */
    static final class VoiceToggleListener implements CompoundButton.OnCheckedChangeListener
    {
        private final ShareFragment fragment;

        VoiceToggleListener(ShareFragment fragment)
        {
            this.fragment = fragment;
        }

        public final void onCheckedChanged(CompoundButton button, boolean isChecked)
        {
            TabBuilder.hideKeyboard(fragment.getActivity(), button);
        }
    }

    /** Turns the player's voice overlay setting on, and tells the screens. */
    static final class EnableVoiceOverlayListener implements View.OnClickListener
    {
        EnableVoiceOverlayListener(ShareFragment fragment)
        {
        }

        public final void onClick(View view)
        {
            // The setting is stored before listeners are notified, so listeners that reread it see
            // true.
            SdkSettings.setVoiceOverlayEnabled(true);
            VoiceOverlayNotifier.notifyListeners();
        }
    }

    /** A share slot: flips its switch, or starts the sign-in of a platform that needs one first. */
    static final class ShareSlotClickListener implements View.OnClickListener
    {
        private final ShareFragment fragment;
        private final int slot;

        ShareSlotClickListener(ShareFragment fragment, int slot)
        {
            this.fragment = fragment;
            this.slot = slot;
        }

        public final void onClick(View view)
        {
            SocialPlatform platform = fragment.platforms[slot];
            if (platform == null) return;
            // A sign-in leaves the switch unchanged; a later sign-out reaches onAuthChange, which
            // turns the slot off.
            if (platform.requiresLogin() && !platform.isLoggedIn()) platform.login(fragment.getActivity());
            else fragment.toggleShare(slot);
        }
    }

    /** Takes the clip's first frame for the thumbnail, off the UI thread. */
    static final class ThumbnailLoader implements Runnable
    {
        private final ShareFragment fragment;
        private final ClipBatch clip;

        ThumbnailLoader(ShareFragment fragment, ClipBatch clip)
        {
            this.fragment = fragment;
            this.clip = clip;
        }

        /**
         * Reads the frame at time 0 on a background thread. If reading fails, only a warning is
         * logged and the button keeps its image.
         */
        public final void run()
        {
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                retriever.setDataSource(clip.getVideoUri());
                frame = retriever.getFrameAtTime(0);
                retriever.release();
            }
            catch (Exception e)
            {
                Norratia.Logger.warn("No thumbnail for " + clip.getVideoUri());
            }
            final Bitmap thumbnail = frame;
            Activity activity = fragment.getActivity();
            // The bitmap is posted to the UI thread only while the fragment still has an activity,
            // because views may only be changed there.
            if (thumbnail != null && activity != null) activity.runOnUiThread(new Runnable()
            {
                public final void run()
                {
                    fragment.thumbnailButton.setImageBitmap(thumbnail);
                }
            });
        }
    }

    final class ReplayClickListener implements View.OnClickListener
    {
	/**
	 * Opens the replay screen for the current clip, passing a serialized
	 * ReplayVideoPlayerIntentModel under "serialized" and request code 0.
	 */
	private Activity activity;
	private ShareFragment fragment = ShareFragment.this;
	ReplayClickListener(Activity act)
	{
	    activity = act;
	}
	
	public final void onClick(View view)
	{
	    Intent intent = new Intent(activity, ReplayActivity.class);
	    ReplayVideoPlayerIntentModel intentData = new ReplayVideoPlayerIntentModel();
	    intentData.video_uri = fragment.video.getVideoUri();
    		
	    // Adds the voice uri only under the same three conditions the upload uses, so the replay
	    // matches what would be shared.
	    if (fragment.video.hasVoiceTrack() && SdkSettings.isVoiceOverlayPlayerEnabled() && fragment.voiceOverlayToggle.isChecked())intentData.voice_uri = fragment.video.getVoiceUri();
    		
	    intent.putExtra("serialized", new KC_c().a(intentData));
    		
	    activity.startActivityForResult(intent, 0);
	}
    }
    /**
     * Switches to the ready state for a clip: it stores the clip, starts the thumbnail thread,
     * wires the replay and share clicks and the press dimming, and shows the share button. Callers
     * run it on the UI thread, both at creation and from localVideoReady.
     */
    final synchronized void showVideo(ClipBatch new_video)
    {
	video = new_video;
        new Thread(new ThumbnailLoader(this, new_video)).start();
        thumbnailButton.setOnClickListener(new ReplayClickListener(getActivity()));
	final ShareFragment shareFragment = this;
	// Dims the thumbnail while it is pressed.
	thumbnailButton.setOnTouchListener(new View.OnTouchListener()
	{
            @SuppressLint("ClickableViewAccessibility")
			public final boolean onTouch(View view, MotionEvent event)
            {
                // Event coordinates are relative to the button. For example, with a width of 200,
                // x = -5 or x = 210 counts as outside.
                float rel_x = event.getX();
                float rel_y = event.getY();
                // A touch that leaves the button restores full opacity. Inside the button,
                // ACTION_DOWN dims it to half, while ACTION_UP and ACTION_CANCEL restore it.
                if (rel_x < 0 || rel_x > view.getWidth() || rel_y < 0 || rel_y > view.getHeight())shareFragment.thumbnailButton.setImageAlpha(255);
                else
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            shareFragment.thumbnailButton.setImageAlpha(128);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            shareFragment.thumbnailButton.setImageAlpha(255);
                            break;
                        }
                    }
                }
                // Returning false lets the button still receive the click that opens the replay.
                return false;
            }
	});
	// The listener is tied to this clip, so a later showVideo call replaces it with one for the
	// new clip.
	shareButton.setOnClickListener(new ShareClickListener(this, new_video));
	shareButton.setText(NorratiaUtils.getResourceId("string", "norratiaShare"));
	shareButton.setEnabled(true);
	thumbnailButton.setVisibility(View.VISIBLE);
	thumbnailPlayOverlay.setVisibility(View.VISIBLE);
	shareButton.setVisibility(View.VISIBLE);
	videoProgressBar.setVisibility(View.GONE);
    }
    
    /**
     * Also reached from localVideoFailed, so it can replace the waiting state after creation.
     */
    final void showUnavailable()
    {
        thumbnailButton.setVisibility(View.INVISIBLE);
        thumbnailPlayOverlay.setVisibility(View.GONE);
        descriptionField.setVisibility(View.INVISIBLE);
        shareButton.setText(NorratiaUtils.getResourceId("string", "norratiaNoVideoAvailable"));
        shareButton.setEnabled(false);
        videoProgressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onVoiceOverlayChanged()
    {
        // Rereads only the player setting; the developer flag and track flag keep their values
        // from creation.
        voiceOverlayPlayerEnabled = SdkSettings.isVoiceOverlayPlayerEnabled();
        updateVoiceOverlay();
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Keys here must match the reads in onCreateView. A null clip writes nothing, so its
        // restore falls back to empty id and path.
        if (localVideo != null)
        {
            outState.putString("video_share_local_id"               , localVideo.localId);
            outState.putString("video_share_directory_path"         , localVideo.directoryPath);
            outState.putBoolean("video_share_ready"                 , localVideo.ready);
            outState.putBoolean("video_share_successfully_uploaded" , localVideo.successfullyUploaded);
            outState.putString("video_share_title"                  , localVideo.title);
            outState.putString("video_share_metadata"               , new KC_c().a(localVideo.metadata));
            outState.putDouble("video_share_duration"               , localVideo.duration);
            outState.putString("video_share_server_id"              , localVideo.serverId);
        }
        if (video != null)
        {
            outState.putString("video_local_id"                     , video.localId);
            outState.putString("video_directory_path"               , video.directoryPath);
            outState.putBoolean("video_ready"                       , video.ready);
            outState.putBoolean("video_successfully_uploaded"       , video.successfullyUploaded);
            outState.putString("video_title"                        , video.title);
	    outState.putString("video_metadata"                     , new KC_c().a(video.metadata));
            outState.putDouble("video_duration"                     , video.duration);
            outState.putString("video_server_id"                    , video.serverId);
        }
        outState.putBoolean("vo_dev_enabled"                   , voiceOverlayDevEnabled);
        outState.putBoolean("vo_player_enabled"                , voiceOverlayPlayerEnabled);
        outState.putBoolean("vo_track_exists"                  , voiceTrackExists);
        // The pending LINE share survives a restore with its flag.
        outState.putBoolean("line_and_email"                , lineAndEmailPending);
        outState.putString("pending_video_id"                , pendingVideoId);
        outState.putString("pending_share_text"              , pendingShareText);
        // A null model is saved too, which is why the restore falls back to "null".
        outState.putString("pending_line_model"              , new KC_c().a(pendingLineModel));
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void localVideoFailed(ClipBatch cb)
    {
        final ShareFragment fragment = this;
        // Notifier callbacks can arrive off the UI thread, so the view change is posted; an
        // attached activity is required.
        getActivity().runOnUiThread(new Runnable()
        {
            public final void run()
            {
                fragment.showUnavailable();
            }
        });
    }

    @Override
    public final void localVideoReady(ClipBatch cb)
    {
        final ShareFragment fragment = this;
        final ClipBatch video = cb;
        getActivity().runOnUiThread(new Runnable()
        {
            public final void run()
            {
                fragment.showVideo(video);
            }
        });
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        restoreShareToggles();
    }

    @Override
    public final void onAuthChange(String shareSource, boolean isAuthenticated)
    {
        final String shareSourceFinal        = shareSource;
        final boolean isAuthenticatedFinal  = isAuthenticated;
        final ShareFragment selfFragment = this;
        getActivity().runOnUiThread(new Runnable()
        {
            public final void run()
            {
            	try
            	{
	                int slot = -1;
	                if (!isAuthenticatedFinal)
			{
			    for (int i = 0; i < 4; ++i)
			    {
				if (selfFragment.platforms[i] != null && selfFragment.platforms[i].getName().equals(shareSourceFinal))
				{
				    slot = i;
				    break;
				}
			    }
			    if (slot >= 0) setShareEnabled(slot, false);
	                }
            	}
            	catch(Throwable t)
                {
                    // Any failure is logged and dropped, so a sign-out leaves the slot switch as
                    // it was.
                    Norratia.Logger.debug("Something went wrong during an authentication change!");
                }
            }
        });
    }

    @Override
    public final void onUsernameUpdate(String usernameUpdate)
    {
    }

    @Override
    public final void onPause()
    {
    	 super.onPause();
    }
   
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        UploadNotifier.removeListener(this);
        EventDispatcher.removeListener(this);
        LocalVideoNotifier.removeListener(this);
        Norratia.getAuthCenter().removeAuthListener(this);
    }
    
    @Override
    public final void videoUploadStarted(String videoId)
    {
    	// Ignored unless the id is the current clip's local id; the match hides the overlay shown
    	// by the share click.
    	if (video.localId != null && video.localId.equals(videoId))
    	{
    		final ShareFragment shareFragment = this;
    		getActivity().runOnUiThread(new Runnable()
    		{
    			public final void run()
    			{
    				try
    				{
    					TabBuilder.hideLoadingOverlay((ViewGroup)shareFragment.getActivity().findViewById(NorratiaUtils.getResourceId("id", "mainlayout")));
    				}
    				catch(Throwable t)
    				{
    					Norratia.Logger.debug("Something went wrong when starting uploading!");
    				}
    			}
    		});
    	}
    }
    @Override
    public final void videoUploadFinished(String videoId)
    {
    }
    
    @Override
    public final void voiceUploadStarted(String videoId)
    {
    }
    @Override
    public final void voiceUploadFinished(String videoId)
    {
    }
    
    @Override
    public final void uploadStarted(String videoId, int type)
    {
    }
    @Override
    public final void uploadProgressed(String videoId, float progress)
    {
    }
    @Override
    public final void uploadFinished(String id)
    {
    }
    
    @Override
    public final void uploaderDone(String videoId, boolean success)
    {
    	// For the current clip it records the result, then on the UI thread hides the overlay and
    	// unlocks the form. The button then reads Share after success or Retry after failure.
    	if (video.localId != null && video.localId.equals(videoId))
        {
            // Together with serverId, this flag decides whether the next share click marks a
            // reshare.
            video.successfullyUploaded = success;
            final ShareFragment shareFragment = this;
            final boolean success_f = success;
            getActivity().runOnUiThread(new Runnable()
            {
                public final void run()
                {
                	try
                	{
                		TabBuilder.hideLoadingOverlay((ViewGroup)shareFragment.getActivity().findViewById(NorratiaUtils.getResourceId("id", "mainlayout")));
                		shareFragment.shareButton.setEnabled(true);
                		shareFragment.descriptionField.setEnabled(true);
                		shareFragment.descriptionField.setFocusable(true);
                		shareFragment.descriptionField.setFocusableInTouchMode(true);
                		// A slot whose target is -1 stays disabled.
                		for (int slot = 0; slot < 4; slot++) shareFragment.shareLayouts[slot].setEnabled(shareFragment.platformIds[slot] != -1);
                		// Stops upload callbacks until the next share click registers this
                		// fragment again.
                		UploadNotifier.removeListener(shareFragment);
                		
                		if(success_f)
                			shareFragment.shareButton.setText(NorratiaUtils.getResourceId("string", "norratiaShare"));
                		else
                			shareFragment.shareButton.setText(NorratiaUtils.getResourceId("string", "norratiaRetry"));
                	}
                	catch(Throwable t)
                	{
                		Norratia.Logger.debug("Something went wrong when finishing uploading!");
                	}
                }
            });
        }
    }
    
    @Override
    public final void receivedVideoId(String videoId, String serverId)
    {
    	// The stored server id lets a later share of the same clip skip a new upload once
    	// successfullyUploaded is true.
    	if (video.localId!=null && video.localId.equals(videoId)) video.serverId=serverId;
    }
    
	
    @Override
	public final void shareTo(List<ShareModel> models, String videoId, String description) {
		if (video.localId!=null && video.localId.equals(videoId))
		{
			HashMap<ShareModel.Source, ShareModel> sourceMap = new HashMap<ShareModel.Source, ShareModel>();
			for(ShareModel model : models)
			{
				sourceMap.put(model.source, model);
			}
			
			// With both LINE and email, the LINE share waits until onResultCode.
			if(sourceMap.containsKey(ShareModel.Source.LINE) && sourceMap.containsKey(ShareModel.Source.EMAIL)
					&& targetsBySource.containsKey(ShareModel.Source.LINE) && targetsBySource.containsKey(ShareModel.Source.EMAIL))
			{
				lineAndEmailPending  = true;
				pendingVideoId   = videoId;
				pendingShareText = description;
				pendingLineModel = sourceMap.get(ShareModel.Source.LINE);
			}
			// HashMap order is unspecified, so the order in which platforms get their share is not
			// fixed.
			for(ShareModel.Source source : sourceMap.keySet())
			{
				// While the flag is set, every LINE share is skipped here and left to
				// onResultCode.
				if(lineAndEmailPending && source == ShareModel.Source.LINE)continue;
				if(!targetsBySource.containsKey(source))continue;
				
				targetsBySource.get(source).share(this, description, sourceMap.get(source));
			}
		}
	}
}
