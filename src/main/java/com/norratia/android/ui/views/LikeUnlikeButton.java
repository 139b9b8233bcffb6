/*
 * A like toggle for one video: once setVideo supplies a model the button appears, and each click
 * adjusts the model's like_count locally and starts a LikeToggleTask for the video's id that
 * reports to the callback given through setLikeUnlikeTaskListener.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.loaders.LikeToggleTask;

public class LikeUnlikeButton extends ToggleButton {

	private LikeToggleTask likeTask;
	private VideoModel video;
	private LikeToggleTask.Callback taskListener;
	private OnClickListener clickListener;
	
	public LikeUnlikeButton(Context context) {
		super(context);
		init();
	}
	
	public LikeUnlikeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LikeUnlikeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Clears both labels so only the background shows; the button stays invisible until setVideo
	 * receives a non-null video.
	 */
	private void init() {
		setTextOn("");
		setTextOff("");
		final LikeUnlikeButton button = this;
		// Installed through super because this class's setOnClickListener only stores an outside
		// listener, which this handler calls first.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onClick(view);
				}
				
				if (video != null) {
					// The earlier task is asked to stop before a new one starts, so repeated taps
					// leave only the latest action running.
					if (likeTask != null) {
						likeTask.cancel(true);
					}
					
					// ToggleButton flips its checked state before calling the click listener, so
					// isChecked is the new state; checked means not liked, so becoming checked
					// unlikes and decrements.
					if (button.isChecked()) {
						video.like_count--;
						likeTask = new LikeToggleTask(taskListener, LikeToggleTask.LikeAction.UNLIKE);
					} else {
						video.like_count++;
						likeTask = new LikeToggleTask(taskListener, LikeToggleTask.LikeAction.LIKE);						
					}
					
					likeTask.execute(video.video_id);
				}
			}
		});
		
		setVisibility(View.INVISIBLE);
	}
	
	public void setLikeUnlikeTaskListener(LikeToggleTask.Callback taskListener) {
		this.taskListener = taskListener;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}
	
	public void setVideo(VideoModel video) {
		
		// With a null video the field stays null, so later clicks reach only the outside listener,
		// while checked state and visibility stay as they were.
		this.video = null;
		
		if (video != null) {
			// Checked is the inverse of is_user_liking: a liked video shows unchecked.
			if (video.is_user_liking) {
				setChecked(false);
			} else {
				setChecked(true);
			}
			this.video = video;
			setVisibility(View.VISIBLE);
		}
	}
}
