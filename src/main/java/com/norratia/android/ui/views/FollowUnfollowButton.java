/*
 * ToggleButton that follows or unfollows a user through a FollowToggleTask. setUser decides the
 * button's visibility and its starting checked state. The wrapped click handler first runs any
 * outside listener, then starts a task for the current user, and the results go to the callback
 * set with setFollowUnfollowTaskListener. The button stays invisible and ignores users until one
 * is set while the Norratia platform service reports a login.
 */
package com.norratia.android.ui.views;

import app.res.NorratiaUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.norratia.android.share.SocialPlatforms;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.loaders.FollowToggleTask;

public class FollowUnfollowButton extends ToggleButton {
	private UserModel user;
	private FollowToggleTask.Callback taskListener;
	private OnClickListener clickListener;

	private FollowToggleTask followTask;

	private void initialize() {
		// Checked shows the follow text and unchecked shows the unfollow text.
		setTextOn(NorratiaUtils.getStringResource("norratiaFollow"));
		setTextOff(NorratiaUtils.getStringResource("norratiaUnfollow"));

		final FollowUnfollowButton button = this;
		// The real listener goes to the superclass; the overridden setOnClickListener only stores
		// an outside listener, so callers cannot replace this one.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (button.clickListener != null) {
					button.clickListener.onClick(v);
				}
				if (user != null) {
					if (button.followTask != null) {
						// Cancelling the previous task, with interruption, leaves at most one
						// request from this button running.
						button.followTask.cancel(true);
					}
					// A ToggleButton flips its checked state before the click listener runs, so
					// this reads the new state: a user not yet followed starts checked, the click
					// unchecks it, and FOLLOW is sent.
					if (button.isChecked()) {
						button.followTask = new FollowToggleTask(taskListener, FollowToggleTask.FollowAction.UNFOLLOW);
					} else {
						button.followTask = new FollowToggleTask(taskListener, FollowToggleTask.FollowAction.FOLLOW);
					}
					button.followTask.execute(user.id);
				}
			}
		});
		setVisibility(View.INVISIBLE);
	}

	public FollowUnfollowButton(Context context) {
		super(context);
		initialize();
	}

	public FollowUnfollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public FollowUnfollowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();

	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	public void setUser(UserModel user) {
		// the button only acts on a user once it can be shown
		this.user = null;
		if (user != null && SocialPlatforms.getService(SocialPlatforms.PlatformType.NORRATIA).isLoggedIn()) {
			// if there is a user, show the button
			if (user.is_user_following) {
				// already following the viewed user: show the unfollow state
				setChecked(false);
			} else {
				// not following the viewed user: show the follow state
				setChecked(true);
			}
			// The user is stored only after the login check, so clicks do nothing for a user set
			// while logged out.
			this.user = user;
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.INVISIBLE);
		}
	}

	public void setFollowUnfollowTaskListener(FollowToggleTask.Callback taskListener) {
		// The callback is read when each task is created, so a change affects only later clicks.
		this.taskListener = taskListener;

	}
}
