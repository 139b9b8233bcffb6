/*
 * Plays one video or a playlist taken from a list of VideoModel entries, with a pull-to-refresh
 * list below it. The list holds a header (stats, author, like and follow buttons, comment box) and
 * a paged comment list. o() builds a new MediaPlayer, wraps it in a StreamingPlayerControl and
 * begins preparing it. p() saves the position and tears the player down. ReadyHandler starts
 * playback once the prepared player and a live surface have both been reported. Background tasks
 * report through the callbacks here, which change the shared comments list or the current
 * VideoModel's counters and then redraw the header through updateVideoStats.
 */
package com.norratia.android.ui.account;

import static app.res.NorratiaUtils.getDimensionResource;
import static app.res.NorratiaUtils.getQuantityString;
import static app.res.NorratiaUtils.getResourceId;
import static app.res.NorratiaUtils.getStringResource;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratia.android.AppVersionTask;
import com.norratia.android.Norratia;
import com.norratia.android.fonts.FontManager;
import com.norratia.android.share.SocialPlatform;
import com.norratia.android.share.SocialPlatforms;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapters.CommentAdapter;
import com.norratia.android.ui.adapters.StreamingPlayerControl;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.SignInDialog;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.loaders.CommentDeleteTask;
import com.norratia.android.ui.loaders.CommentPoster;
import com.norratia.android.ui.loaders.CommentsTask;
import com.norratia.android.ui.loaders.FollowToggleTask;
import com.norratia.android.ui.loaders.LikeToggleTask;
import com.norratia.android.ui.loaders.AddViewTask;
import com.norratia.android.ui.views.AspectRatioSurfaceView;
import com.norratia.android.ui.views.FollowUnfollowButton;
import com.norratia.android.ui.views.LikeUnlikeButton;
import com.norratia.android.ui.views.PullToRefreshListView;

import a.a.a.a.KC_f;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The class implements the seven MediaPlayer listener interfaces itself, so o() can register one
 * object for every player event. It also implements each task callback, so comment, follow, like
 * and view tasks all report back to this instance.
 */
@SuppressLint("SetJavaScriptEnabled")
public class VideoWatchFragment extends BasePlayerFragment implements OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener, OnInfoListener,
		OnPreparedListener, OnSeekCompleteListener,
		OnVideoSizeChangedListener, SurfaceHolder.Callback, CommentPoster.Callback, AddViewTask.Callback, CommentsTask.Callback, 
		CommentDeleteTask.Callback, FollowToggleTask.Callback, LikeToggleTask.Callback, PullToRefreshListView.PullToRefreshListener {

	/**
	 * When true, the controller gets previous and next buttons and completion moves on to the next
	 * video. When false, a(...) forces currentIndex to 0.
	 */
	private boolean playlistMode;
	/**
	 * Every part reads this list at currentIndex. When it is empty, a(...) shows an error dialog
	 * and skips the header, and o() returns before creating a player.
	 */
	List<VideoModel> videos;
	/**
	 * The pager item that was current when the view was built; startPlaybackIfReady pauses instead
	 * of showing controls if the pager has moved away. It stays -1 until a(...) runs.
	 */
	private int initialTabIndex = -1;
	/**
	 * Non-null from o() until p() clears it; startPlaybackIfReady checks it before touching the
	 * player.
	 */
	public StreamingPlayerControl player;
	protected int currentIndex = 0;

	private RelativeLayout headerView;
	private FrameLayout footerLoadingView;
	private TextView footerErrorView;
	/**
	 * The same list object is handed to CommentAdapter and to every CommentsTask, so pages added
	 * by a task show up once the adapter is notified in onPage.
	 */
	private List<CommentModel> comments = new ArrayList<CommentModel>();
	private CommentAdapter commentAdapter;
	/**
	 * Set before each page fetch and cleared by onPage or onCommentsError. It stops onScroll from
	 * starting a second fetch while one is running.
	 */
	private boolean loadingComments = false;
	/**
	 * Set once onPage sees that every comment or the last page is in. Cleared by resetAndReload
	 * and a(...) so a fresh list can page again.
	 */
	private boolean allCommentsLoaded = false;
	/**
	 * Cursor for the next page; null asks CommentsTask for the first page.
	 */
	private String commentsCursor = null;
	private CommentsTask commentsTask;
	/**
	 * Package-private so PostCommentClickListener can cancel a running post and store its
	 * replacement; e() cancels it too.
	 */
	CommentPoster postCommentTask;
    private AspectRatioSurfaceView videoSurface;
    private MediaPlayer mediaPlayer;
	
	//so that lifecycle stuff won't do bad things before the player is ready.
	private Handler readyHandler = new ReadyHandler(this);
	/**
	 * Joins two events that can arrive in either order: the player finishing preparation (code 1
	 * from onPrepared) and the surface being created (code 2 from surfaceCreated). Playback starts
	 * when the second one arrives. The fragment is held weakly so queued messages do not keep it
	 * alive.
	 */
	static final class ReadyHandler extends Handler
    {
		
		private final WeakReference<VideoWatchFragment> fragmentRef;
        private boolean playerReady = false;
        private boolean surfaceReady = false;
        
        ReadyHandler(VideoWatchFragment fragment)
        {
        	fragmentRef = new WeakReference<VideoWatchFragment>(fragment);
        }
        
        /**
         * Works only when both flags are set, a player exists and the holder has a surface. It
         * attaches the surface, seeks, starts or stays paused, shows the controls and records a
         * view.
         */
        private void startPlaybackIfReady()
        {
        	VideoWatchFragment fragment = fragmentRef.get();
            
            //if the surface and player are ready, and the player hasn't been
            //destroyed, start playing the video.
            if (playerReady && surfaceReady && fragment.player != null && fragment.videoSurface.getHolder().getSurface() != null)
            {
            	
                try
                {
                	// If attaching fails, the error is logged and sound plays without picture;
                	// showSurface below tries the same call again.
                	fragment.mediaPlayer.setSurface(fragment.videoSurface.getHolder().getSurface());
                }
                catch (Throwable t)
                {
                    Norratia.Logger.warn("Couldn't set the MediaPlayer surface, audio playback only, for now.");
                }
            	
                // position is what p() saved from getCurrentPosition, so a video that was
                // interrupted resumes where it stopped; 0 means play from the start.
                if(fragment.position > 0) fragment.player.seekTo(fragment.position);
                // paused is true after p(), so the first ready cycle after that seeks but does not
                // call start. Clearing it afterwards means later cycles start playback.
                if(!fragment.paused) fragment.player.start();
                fragment.showSurface();
                fragment.paused = false;
                // If the user has switched to another pager item since the view was built, the
                // video is held paused and the controls stay hidden.
                if(((NorratiaActivity)fragment.h()).getViewPager().getCurrentItem() != fragment.initialTabIndex)
                {
                	fragment.player.pause();
                }
                else 
                {
                	fragment.mediaController.show();
                }
                
                // A view is recorded for the current video each time this point is reached; the
                // task's success callback then bumps view_count locally.
                AddViewTask task = new AddViewTask(fragment);
                task.execute(fragment.videos.get(fragment.currentIndex).video_id);
                
        		AppVersionTask.start(4);
            }
        }
        
        /**
         * Both flags are written only in this method, one message at a time, and
         * startPlaybackIfReady reads them right after each change.
         */
        @Override
        public final void handleMessage(Message msg)
        {
        	Norratia.Logger.debug("handleMessage with msg.what: " + msg.what);
            switch (msg.what)
            {
                case 0: //reset
                {
                    playerReady = false;
                    surfaceReady = false;
                    break;
                }
                case 1: //playerReady
                {
                    playerReady = true;
                    startPlaybackIfReady();
                    break;
                }
                case 2: //surfaceReady
                {
                    surfaceReady = true;
                    startPlaybackIfReady();
                    break;
                }
                case 3: //surfaceDestroyed
                {
                    surfaceReady = false;
                    break;
                }
                case 4: //onPause
                {
                    // Forgetting playerReady forces a fresh onPrepared before playback can start
                    // again. surfaceReady is left as is, because the surface's own create and
                    // destroy callbacks track it.
                    playerReady = false;
                    break;
                }
            }
        }
    }
	
	private boolean paused = false;
	
	/**
	 * With an empty list, a(...) shows the no-video dialog and o() creates no player.
	 */
	public VideoWatchFragment() {
		videos = new ArrayList<VideoModel>();
		this.playlistMode = false;
		this.currentIndex = 0;
	}
	
	/**
	 * Keeps the caller's list reference and starts at startIndex; outside playlist mode, a(...)
	 * later resets the index to 0.
	 */
	public VideoWatchFragment(List<VideoModel> videos, boolean playlist, int startIndex)
	{
		this.videos = videos;
		this.playlistMode = playlist;
		this.currentIndex = startIndex;
	}
	
	/**
	 * Binds the header to videos[currentIndex], then adds the header, a loading footer, the
	 * adapter and an endless-scroll listener to the list. Each call adds the header and footer
	 * again, so resetAndReload removes them first.
	 */
	private void setupViews(){
		intermediateList = (PullToRefreshListView) rootView.findViewById(getResourceId("id", "intermediateBottom"));
		intermediateList.setVisibility(View.VISIBLE);
		intermediateList.setPullToRefreshListener(this);
		intermediateList.initKeyboardTranslator();
		// The pull distance is capped at half the configured overscroll dimension.
		intermediateList.setMaxPullDistance(getDimensionResource("norratiaRefreshMaxOverscroll")/2);
		
		updateVideoStats();
		
		Typeface typeface = FontManager.getTypeface(FontManager.FontStyle.REGULAR);
		if(typeface != null) {
			((TextView) headerView.findViewById(getResourceId("id", "title"))).setTypeface(typeface);
			((TextView) headerView.findViewById(getResourceId("id", "author"))).setTypeface(typeface);
			((TextView) headerView.findViewById(getResourceId("id", "comments"))).setTypeface(typeface);
		}
		
		VideoModel video = videos.get(currentIndex);
		
		((TextView) headerView.findViewById(getResourceId("id", "title"))).setText(video.title);
		
		LikeUnlikeButton likeUnlike = (LikeUnlikeButton) headerView.findViewById(getResourceId("id", "likeUnlike"));
		likeUnlike.setVideo(video);
		likeUnlike.setLikeUnlikeTaskListener(this);
		
		
		TextView username = (TextView) headerView.findViewById(getResourceId("id", "author"));
		TextView followers = (TextView) headerView.findViewById(getResourceId("id", "followersCount"));
		FollowUnfollowButton followUnfollow = (FollowUnfollowButton) headerView.findViewById(getResourceId("id", "followUnfollow"));
		followUnfollow.setFollowUnfollowTaskListener(this);
		
		// With no known username, the author, follower count and follow button are hidden. The
		// follow button is shown only when a user is signed in and is not the video's author.
		if(video.user != null && video.user.username != null) {
			username.setText(video.user.username);
			username.setOnClickListener(new AuthorClickListener(this, video));
			SocialPlatform service = SocialPlatforms.getService(SocialPlatforms.PlatformType.NORRATIA);
			if(service.isLoggedIn() && !service.getUsername().equals(video.user.username)){
				followUnfollow.setVisibility(View.VISIBLE);
				//the checked state is set to the opposite of is_user_following before the user is assigned
				if(video.user.is_user_following)
					followUnfollow.setChecked(false);
				else
					followUnfollow.setChecked(true);
				followUnfollow.setUser(video.user);
			}
		}
		else {
			username.setVisibility(View.GONE);
			followers.setVisibility(View.GONE);
			followUnfollow.setVisibility(View.GONE);
		}
		
		final EditText addComment = (EditText) headerView.findViewById(getResourceId("id", "addComment"));
		final Button postComment = (Button) headerView.findViewById(getResourceId("id", "postComment"));
		
		// The watcher shows the post button only while the box has text.
		addComment.addTextChangedListener(new CommentTextWatcher(this, addComment, postComment));
		
		postComment.setOnClickListener(new PostCommentClickListener(this, addComment, postComment));
		
		intermediateList.addHeaderView(headerView);
		
		// This spinner footer stays until onPage finds every comment loaded, or until
		// onCommentsError replaces it with an error message.
		footerLoadingView = new FrameLayout(h());
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		footerLoadingView.setLayoutParams(footerParams);
		footerLoadingView.setPadding(0, getDimensionResource("norratiaWatchPadding"), 0, getDimensionResource("norratiaWatchPadding"));
		TabBuilder.showLoadingOverlay(footerLoadingView);
		intermediateList.addFooterView(footerLoadingView);
		
		commentAdapter = new CommentAdapter(h(), 0, comments, this);
		intermediateList.setAdapter(commentAdapter);
		
		// Captured because inside the anonymous listener below, this refers to the listener and
		// not to the fragment.
		final VideoWatchFragment fragment = this;
		
		intermediateList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public final  void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Fires when the last row, the footer, comes into view. For example, with header,
				// 10 comments and footer, totalItemCount is 12; a first visible row of 5 plus 7
				// visible rows gives 12, so the next page is requested from commentsCursor.
				if(!loadingComments && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					if(!allCommentsLoaded) {
						loadingComments = true;
						// Any earlier task is cancelled so that two tasks never append to comments
						// at the same time.
						if(commentsTask != null) {
							commentsTask.cancel(true);
						}
						commentsTask = new CommentsTask(comments, fragment, videos.get(currentIndex).video_id, commentsCursor);
						commentsTask.execute();
					}
				}
			}
		});
		
	}
	
	/**
	 * Writes the current model's counters into the header. Every callback that changes a counter
	 * locally calls it afterwards.
	 */
	private void updateVideoStats() {
		VideoModel video = videos.get(currentIndex);
		((TextView) headerView.findViewById(getResourceId("id", "views"))).setText(Integer.toString(video.view_count));
		((TextView) headerView.findViewById(getResourceId("id", "likes"))).setText(Integer.toString(video.like_count));
		((TextView) headerView.findViewById(getResourceId("id", "commentsCount"))).setText(" \u00b7 " + Integer.toString(video.comment_count));
		TextView followers = (TextView) headerView.findViewById(getResourceId("id", "followersCount"));
		// The follower count is passed twice: once to choose the plural form and once as the
		// format argument.
		if(video.user != null) followers.setText(getQuantityString("norratiaFollowers", video.user.followers_count, video.user.followers_count));
		
	}
	
	/**
	 * Restarts paging from the first page by clearing the cursor. It does not empty the comments
	 * list itself, so resetAndReload and a(...) clear it before calling.
	 */
	private void refreshComments(){
		loadingComments = true;
		VideoModel video = videos.get(currentIndex);
		
		if(commentsTask != null) {
			commentsTask.cancel(true);
		}
		commentsCursor = null;
		commentsTask = new CommentsTask(comments, this, video.video_id, commentsCursor);
		commentsTask.execute();
	}
	
	/**
	 * Empties the list and removes the header and both footers before setupViews adds them back,
	 * so repeated reloads do not stack duplicate header or footer rows.
	 */
	private void resetAndReload()
	{
		comments.clear();
		commentAdapter.notifyDataSetChanged();
		allCommentsLoaded = false;
		intermediateList.removeHeaderView(headerView);
		intermediateList.removeFooterView(footerLoadingView);
		intermediateList.removeFooterView(footerErrorView);
		
		setupViews();
		refreshComments();
	}
	
	public void reload()
	{
		
	}
	
	/**
	 * Reuses the existing player: reset, new data source, then preparation. onPrepared then sends
	 * code 1 to ReadyHandler to resume playback. The title reads like "Clip - 3/7" for
	 * currentIndex 2 of 7 videos. The comment list is reloaded for the new video.
	 */
	private void loadCurrentVideo() {
		try {
			mediaController.removeHandlerMessages();
			player.reset();
			TabBuilder.showLoadingOverlay(videoContainer);
			String videoUrl = videos.get(currentIndex).mp4_video_url;
            player.setDataSource(videoUrl);
            player.startPreparing();
            mediaController.setVideoTitle(videos.get(currentIndex).title + " - " + (currentIndex + 1) + "/" + videos.size());
			
		} catch (IOException e) {
			e.printStackTrace();
			new ErrorDialog().setTitle(getStringResource("norratiaNoVideoAvailable"))
				.a(h().getSupportFragmentManager(), null);
		} catch (IllegalStateException e) {
			// When the player is in the wrong state for these calls, the code calls onBackPressed
			// on the value from h() instead of showing a dialog.
			h().onBackPressed();
		}
		resetAndReload();
	}
	
	/**
	 * At index 0 this does nothing; there is no wrap-around to the end of the list.
	 */
	public synchronized final void playPrevious() {
		if(currentIndex > 0) {
            currentIndex--;
			loadCurrentVideo();
		}
	}
	
	/**
	 * Never reset, so onBackPressed is called at most once even if a completion and a Next tap
	 * both run past the end.
	 */
	private boolean exitRequested = false;
	public synchronized final void playNext() {
		// With 3 videos, indexes 0 and 1 move forward; at index 2 the exit branch runs instead.
		if(currentIndex < videos.size() - 1) {
            currentIndex++;
            loadCurrentVideo();
		}
		else {
			if(!exitRequested) {
                exitRequested = true;
				h().onBackPressed();
			}
		}
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		player.setBufferPercentage(percent);
		this.mediaController.setProgress();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        // In playlist mode, completion moves on or exits through playNext. Otherwise the play
        // button and controls are refreshed, and fullscreen is left so the comment list comes
        // back.
        player.markCompleted();
        if(this.playlistMode) {
			playNext();
		} 
		else {
			mediaController.updatePausePlay();
			mediaController.show();
			if(mediaController.isFullscreen()) {
				this.onUserVisibleChanged(false);
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        // The returned value goes back to MediaPlayer; returning false makes the platform call
        // onCompletion as well.
        return player.onError(what);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The loading overlay is shown while the stream stalls and hidden when it recovers.
        // Returning false tells MediaPlayer the event was not consumed.
        switch(what){
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            TabBuilder.showLoadingOverlay(videoContainer);
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            TabBuilder.hideLoadingOverlay(videoContainer);
            break;
        }
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        TabBuilder.hideLoadingOverlay(videoContainer);
        player.onPrepared();
        // Code 1 tells ReadyHandler the player is ready; actual playback still waits for the
        // surface.
        this.readyHandler.sendEmptyMessage(1);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Redraws the frame at the new position and updates the progress bar once a seek lands.
		player.showFirstFrame();
		this.mediaController.setProgress();
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Lets the surface resize itself to keep the video's proportions.
		videoSurface.setAspectRatio(width, height);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // Code 2 tells ReadyHandler the surface exists; playback starts here if the player is
        // already prepared.
        this.readyHandler.sendEmptyMessage(2);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Code 3 clears surfaceReady so a later onPrepared does not try to draw on a surface that
        // is gone.
        this.readyHandler.sendEmptyMessage(3);
	}
	
	/**
	 * Adds a full-size video surface to the container built by super.a, registers this as its
	 * holder callback and records the current pager item. It then builds the header, the
	 * controller buttons and the first comment page, unless the video list is empty.
	 */
	@Override
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View ret = super.a(inflater, container, savedInstanceState);
        videoSurface = new AspectRatioSurfaceView(h());
        videoSurface.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.videoContainer.addView(videoSurface);
        
        videoSurface.getHolder().addCallback(this);
		
		initialTabIndex  = ((NorratiaActivity)this.h()).getViewPager().getCurrentItem();
		
		// No header is inflated on this path, so setupViews and refreshComments never run for an
		// empty list.
		if(videos.size() == 0){
			new ErrorDialog().setTitle(getStringResource("norratiaNoVideoAvailable"))
			.a(h().getSupportFragmentManager(), "");
		}
		else {
			headerView = (RelativeLayout) inflater.inflate(getResourceId("layout",  "z_norratia_header_intermediate"), null, false);
			
			
			if(this.playlistMode) {
				mediaController.setListeners(new PreviousListener(this), new NextListener(this), new FullscreenListener(this));
				
			}
			else {
				// Single-video mode always plays the first entry, whatever startIndex was given.
				currentIndex = 0;
				mediaController.setListeners(null, null, new SingleVideoFullscreenListener(this));
			}
			
			// In playlist mode the title gets a position suffix, such as "Clip - 2/5" for index 1
			// of 5 videos.
			String title = playlistMode ? videos.get(currentIndex).title + " - " + (currentIndex + 1) + "/" + videos.size(): videos.get(0).title;
			mediaController.setVideoTitle(title);
			mediaController.setIncludeTitle(false);
			// A view built again on this fragment lists its comments afresh.
			comments.clear();
			allCommentsLoaded = false;
			setupViews();
			refreshComments();
		}
		return ret;
	}
	
	@Override
	public final void hideSurface() {
		videoSurface.hide();
	}
	
	/**
	 * Errors from setSurface are ignored here; startPlaybackIfReady makes the same call and logs
	 * its own failure.
	 */
	@Override
	public final void showSurface() {
        videoSurface.show();
        try
        {
        	mediaPlayer.setSurface(videoSurface.getHolder().getSurface());
        }
        catch (Throwable t)
        {
        	
        }
    }

	/**
	 * Puts the new comment at the top and records its id in the adapter's ownCommentIds. It bumps
	 * the local comment count, clears the box, hides the keyboard and re-enables the post button
	 * that PostCommentClickListener disabled.
	 */
	@Override
	public final void onCommentPosted(CommentModel result) {
		comments.add(0, result);
		commentAdapter.ownCommentIds.add(result.id);
		commentAdapter.notifyDataSetChanged();
		videos.get(currentIndex).comment_count++;
		updateVideoStats();
		EditText addComment = (EditText) headerView.findViewById(getResourceId("id", "addComment"));
		addComment.clearFocus();
		// Clearing the text makes CommentTextWatcher see length 0 and hide the post button.
		addComment.setText(null);
		InputMethodManager imm = (InputMethodManager)h().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.n().getWindowToken(), 0);
		headerView.findViewById(getResourceId("id", "postComment")).setEnabled(true);
		
	}
	
	/**
	 * Returns early when h() gives null, so no dialog is built. When error equals
	 * ERROR_CODE_USER_NOT_AUTHORIZED, a sign-in prompt is shown; otherwise a connection error
	 * dialog appears. Either way the post button is re-enabled.
	 */
	@Override
	public final void onCommentError(StatusModel error) {
		final KC_f activity = h();
		if(activity == null) return;
		if( error!= null && StatusModel.ERROR_CODE_USER_NOT_AUTHORIZED.equals(error)) {
			new SignInDialog((NorratiaActivity)activity, getStringResource("norratiaMustSignInToComment"))
				.a(activity.getSupportFragmentManager(), null);
		}
		else {
			new ErrorDialog().setTitle(getStringResource("norratiaErrorComment"))
			.setMessage(getStringResource("norratiaCheckInternetConnection"))
			.a(activity.getSupportFragmentManager(), null);	
		} 
		headerView.findViewById(getResourceId("id", "postComment")).setEnabled(true);
	}
	
	/**
	 * After a delete, removes the first entry equal to result, forgets its id and lowers the local
	 * comment count by one, for example 8 to 7.
	 */
	@Override
	public final void onSuccess(CommentModel result) {
		comments.remove(result);
		commentAdapter.ownCommentIds.remove(result.id);
		commentAdapter.notifyDataSetChanged();
		videos.get(currentIndex).comment_count--;
		updateVideoStats();
		
	}
	
	@Override
	public final void onDeleteError() {
		final KC_f activity = h();
		if(activity == null) return;
		new ErrorDialog().setTitle(getStringResource("norratiaCouldntDeleteComment"))
			.setMessage(getStringResource("norratiaCheckInternetConnection"))
			.a(activity.getSupportFragmentManager(), "");
	}
	
	/**
	 * Updates the author model to match the finished toggle. A follow takes followers_count from
	 * 41 to 42 and sets is_user_following; an unfollow does the reverse.
	 */
	@Override
	public final void onSuccess(FollowToggleTask task) {
		UserModel user = videos.get(currentIndex).user;
		if(user != null){
			if(task.getAction() == FollowToggleTask.FollowAction.FOLLOW) {
				++user.followers_count;
				user.is_user_following = true;
			}
			else {
				--user.followers_count;
				user.is_user_following = false;
			}
			updateVideoStats();
		}
	}
	
	@Override
	public final void onError(FollowToggleTask task) {
		final KC_f activity = h();
		if(activity == null) return;
		String action = task.getAction() == FollowToggleTask.FollowAction.FOLLOW ? getStringResource("norratiaErrorFollow") : getStringResource("norratiaErrorUnfollow");
		new ErrorDialog().setTitle(action)
			.setMessage(getStringResource("norratiaCheckInternetConnection"))
			.a(activity.getSupportFragmentManager(), null);
	}

	@Override
	public final void onVideoUpdated() {
		updateVideoStats();
	}

	@Override
	public final void onSuccess() {
		videos.get(currentIndex).view_count++;
		updateVideoStats();
	}
	
	@Override
	public final void onError(LikeToggleTask task) {
		final KC_f activity = h();
		if(activity == null) return;
		String action = task.getAction() == LikeToggleTask.LikeAction.LIKE ? getStringResource("norratiaErrorLike") : getStringResource("norratiaErrorUnlike");
		new ErrorDialog().setTitle(action)
			.setMessage(getStringResource("norratiaCheckInternetConnection"))
			.a(activity.getSupportFragmentManager(), "");
	}
	
	@Override
	public final void onPage(String cursor, int totalCount) {
		commentAdapter.notifyDataSetChanged();
		intermediateList.setRefreshable(true);
		loadingComments = false;
		commentsCursor = cursor;
		if(comments.size() >= totalCount || cursor == null){
			allCommentsLoaded = true;
			intermediateList.removeFooterView(footerLoadingView);
		}
		intermediateList.removeFooterView(footerErrorView);
	}
	
	@Override
	public final void onCommentsError() {
		intermediateList.setRefreshable(true);
		loadingComments = false;
		intermediateList.removeFooterView(footerLoadingView);
		intermediateList.removeFooterView(footerErrorView);
		footerErrorView = new TextView(h());
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		footerErrorView.setLayoutParams(footerParams);
		footerErrorView.setPadding(getDimensionResource("norratiaWatchPadding"), 
				getDimensionResource("norratiaWatchPadding"), 
				getDimensionResource("norratiaWatchPadding"),
				getDimensionResource("norratiaWatchPadding"));
		footerErrorView.setGravity(Gravity.CENTER);
		footerErrorView.setText(getStringResource("norratiaErrorRetrievingComments"));
		footerErrorView.setTextColor(Color.BLACK);
		intermediateList.addFooterView(footerErrorView);
	}
	
	@Override
	public void onRefresh(PullToRefreshListView list) {
		intermediateList.setRefreshable(false); 
		resetAndReload();
	}
	
	/**
	 * Size of the main app view saved on entering fullscreen; 0 in both means nothing is saved to
	 * restore.
	 */
	private int savedWidth = 0;
	private int savedHeight = 0;
	
	
	/**
	 * true expands the video: it hides the tab bar and comment list and makes the app view and
	 * video container fill the parent. false restores the tab bar, the list and a height of 0 with
	 * weight 3 for the container.
	 */
	@Override
	protected final void onUserVisibleChanged(boolean visible) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		NorratiaActivity activity = (NorratiaActivity)h();
        View appView = activity.findViewById(getResourceId("id", "norratia_main"));
        android.view.ViewGroup.LayoutParams params = appView.getLayoutParams();
		
		if(visible) {
            activity.getTabBar().hide();
			intermediateList.setVisibility(View.GONE);
			mediaController.setIncludeTitle(true);
			
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
			
			savedWidth = params.width;
			savedHeight = params.height;
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
		}
		else {
            activity.getTabBar().show();
			intermediateList.setVisibility(View.VISIBLE);
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = 0;
			layoutParams.weight = 3;
			mediaController.setIncludeTitle(false);
			
			// Saved sizes are restored once and then zeroed, so a second false call leaves the app
			// view as it is.
			if(savedWidth != 0 && savedHeight != 0) {
				params.width = savedWidth;
				params.height = savedHeight;
				savedWidth = 0;
				savedHeight = 0;
			}
		}
		appView.setLayoutParams(params);
		videoContainer.setLayoutParams(layoutParams);
	}
	
	/**
	 * Shows the tab bar, leaves fullscreen, cancels any running comment fetch or post, and
	 * unregisters the surface callback so no more surface events reach this fragment.
	 */
	@Override
	public final void e(){
		super.e();
		
		NorratiaActivity activity = (NorratiaActivity)h();
        activity.getTabBar().show();
		if(mediaController.isFullscreen()) {
			this.onUserVisibleChanged(false);
		}
		if(commentsTask != null){
			commentsTask.cancel(true);
		}
		
		if(postCommentTask != null){
			postCommentTask.cancel(true);
		}
		
		if (videoSurface != null && videoSurface.getHolder() != null)
        {
            videoSurface.getHolder().removeCallback(this);
        }
		
	}
	
	
	/**
	 * Steps back one video; playPrevious ignores taps at the first entry.
	 */
	static final class PreviousListener implements OnClickListener {
		private final VideoWatchFragment fragment;

		PreviousListener(VideoWatchFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onClick(View v) {
			fragment.playPrevious();
		}
	}

	/**
	 * Steps forward one video; at the last entry playNext calls onBackPressed once.
	 */
	static final class NextListener implements OnClickListener {
		private final VideoWatchFragment fragment;

		NextListener(VideoWatchFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onClick(View v) {
			fragment.playNext();
		}
	}

	/** The fullscreen button of the featured playlist. */
	static class FullscreenListener implements OnClickListener {
		private final VideoWatchFragment fragment;

		FullscreenListener(VideoWatchFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public final void onClick(View v) {
			fragment.onUserVisibleChanged(fragment.mediaController.isFullscreen());
		}
	}

	/** The fullscreen button of a single video. */
	static final class SingleVideoFullscreenListener extends FullscreenListener {
		SingleVideoFullscreenListener(VideoWatchFragment fragment) {
			super(fragment);
		}
	}

	/**
	 * Attached only when the video has a user with a username. It pauses playback if the player
	 * allows, then pushes the author's profile using video.user.id.
	 */
	static final class AuthorClickListener implements OnClickListener {
		
		private VideoWatchFragment fragment;
		private VideoModel video;
		
		AuthorClickListener(VideoWatchFragment fragment, VideoModel video){
			this.fragment = fragment;
			this.video = video;
		}
		
		@Override
		public final void onClick(View v) {
			if(fragment.player.canPause()) {
				fragment.player.pause();
			}
			ProfileFragment profile = new ProfileFragment(video.user.id);
            ((NorratiaActivity)fragment.h()).getTabFragmentManager().push(profile);
			
		}
		
	}
	
	/**
	 * Shows the post button only while the comment box holds at least one character.
	 */
	static final class CommentTextWatcher implements TextWatcher {
		
		private EditText comment;
		private Button post;
		
		CommentTextWatcher(VideoWatchFragment fragment, EditText comment, Button post){
			this.comment = comment;
			this.post = post;
		}
		
		@Override
		public final void afterTextChanged(Editable s) {}
		
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			if(comment.getEditableText().toString().length() > 0){
				post.setVisibility(View.VISIBLE);
			} else {
				post.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * When signed in, disables the button so a second tap cannot post twice until onCommentPosted
	 * or onCommentError re-enables it, and cancels any earlier post. When signed out, shows a
	 * sign-in prompt instead.
	 */
	static final class PostCommentClickListener implements OnClickListener {
		
		private VideoWatchFragment fragment;
		private EditText comment;
		private Button post;
		
		PostCommentClickListener(VideoWatchFragment fragment, EditText comment, Button post){
			this.fragment = fragment;
			this.comment = comment;
			this.post = post;
		}
		
		@Override
		public final void onClick(View v) {
			SocialPlatform service = SocialPlatforms.getService(SocialPlatforms.PlatformType.NORRATIA);
			if(service.isLoggedIn()) {
				String videoId = fragment.videos.get(fragment.currentIndex).video_id;
				String text = comment.getEditableText().toString();
				post.setEnabled(false);
				if(fragment.postCommentTask != null) {
					fragment.postCommentTask.cancel(true);
				}
				fragment.postCommentTask = new CommentPoster(fragment, videoId, service.getUsername(), text);
				fragment.postCommentTask.execute();
			}
			else {
				final NorratiaActivity activity = (NorratiaActivity)fragment.h();
				new SignInDialog(activity, getStringResource("norratiaMustSignInToComment"))
					.a(activity.getSupportFragmentManager(), null);	
			}
		}
		
	}

    /**
     * Saves the playback position, releases the player and drops both player references, tells
     * ReadyHandler with code 4, hides the surface and marks the fragment paused.
     */
    @Override
    public final void p()
    {
        super.p();
        //remember where we were to pick up again later
        if(mediaController != null)
        	mediaController.removeHandlerMessages();
        
        if(player != null) {
        	// The position has to be read before reset, which discards it; startPlaybackIfReady
        	// seeks back to it.
        	position = player.getCurrentPosition();
            player.reset();
            player.release();
            player = null;
            if(mediaPlayer != null)
            {
            	// Clearing the listeners drops this MediaPlayer's references to the fragment
            	// before the reference is set to null.
            	mediaPlayer.setOnBufferingUpdateListener(null);
            	mediaPlayer.setOnCompletionListener(null);
            	mediaPlayer.setOnErrorListener(null);
            	mediaPlayer.setOnInfoListener(null);
            	mediaPlayer.setOnPreparedListener(null);
            	mediaPlayer.setOnSeekCompleteListener(null);
            	mediaPlayer.setOnVideoSizeChangedListener(null);
            }
            mediaPlayer = null;
            this.readyHandler.sendEmptyMessage(4);
        }
        
        videoSurface.hide();
        
        paused = true;
        
    }

    /**
     * With a non-empty list, creates a new MediaPlayer and registers this as every listener. It
     * wraps the player for the controller and starts preparing the current video; onPrepared then
     * reports readiness to ReadyHandler.
     */
    @Override
    public final void o()
    {
        super.o();
        if (videos.isEmpty()) return;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        player = new StreamingPlayerControl(mediaPlayer);
        mediaController.setMediaPlayer(player);
		mediaController.setEnabled(true);
		
		//prepare the media player and get ready to play
        try {
            // The overlay stays until onPrepared hides it; on failure it is hidden here and a
            // no-video dialog is shown.
            TabBuilder.showLoadingOverlay(videoContainer);
            String streamUrl = videos.get(currentIndex).mp4_video_url;
            player.setDataSource(streamUrl);
            player.startPreparing();
        } catch(IllegalStateException e) {
            Norratia.Logger.warn("Media player source could not be set.");
            e.printStackTrace();
            TabBuilder.hideLoadingOverlay(videoContainer);
            new ErrorDialog().setTitle(getStringResource("norratiaNoVideoAvailable")).a(h().getSupportFragmentManager(), null);
        } catch (IOException e) {
            Norratia.Logger.warn("Video data could not be read.");
            e.printStackTrace();
            TabBuilder.hideLoadingOverlay(videoContainer);
            new ErrorDialog().setTitle(getStringResource("norratiaNoVideoAvailable")).a(h().getSupportFragmentManager(), null);
        }
    }
}
