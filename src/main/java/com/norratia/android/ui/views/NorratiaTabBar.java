/*
 * Holds an activity's tabs as the list itself, wires each tab's click to a TabSelectedListener,
 * and draws an upload progress strip. The constructor builds tabs by mode, adds their views to the
 * tabbar_items layout, highlights the initial tab and registers with UploadNotifier; cleanUp
 * unregisters and empties the list. Upload callbacks for the video returned by
 * Norratia.getVideoToShare drive updateProgress and uploadFinished, which animate the
 * tabbar_progress view's width or height through one shared ValueAnimator whose frames land in
 * onAnimationUpdate. Toasts report upload start and completion, each cancelled after one second.
 */
package com.norratia.android.ui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.UploadListener;
import com.norratia.android.UploadNotifier;
import com.norratia.android.core.ClipBatch;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.legal.TabSelectedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NorratiaTabBar extends ArrayList<NorratiaTab> implements UploadListener, ValueAnimator.AnimatorUpdateListener {

	/**
	 * Weak so the bar does not keep the activity reachable; onAnimationUpdate returns early once
	 * it has been collected.
	 */
	WeakReference<NorratiaActivity> activityRef;
	RelativeLayout tabBarLayout;
	/**
	 * Only one progress animation runs at a time: each new run cancels the animator stored here
	 * before replacing it.
	 */
	ValueAnimator progressAnimator;

	private TabSelectedListener listener;

	/**
	 * WATCH_ONLY_MODE builds two tabs (watch, profile), DEFAULT_MODE builds three (share, watch,
	 * profile); any other mode builds none, and highlighting initialSelectedIndex then throws.
	 * The initial index must be below the number of tabs built.
	 */
	public NorratiaTabBar(NorratiaActivity activity, int mode, int initialSelectedIndex) {
		activityRef = new WeakReference<NorratiaActivity>(activity);
		// Both layouts are looked up by resource name through NorratiaUtils.getResourceId, so the
		// activity's layout must contain views named tabbar and tabbar_items.
		tabBarLayout = (RelativeLayout) activity.findViewById(NorratiaUtils.getResourceId("id", "tabbar"));
		LinearLayout tabItemsLayout = (LinearLayout) tabBarLayout.findViewById(NorratiaUtils.getResourceId("id", "tabbar_items"));

		if (mode == NorratiaActivity.WATCH_ONLY_MODE) {

			// Each tab's setIndex equals its list position; the loop below passes getIndex to
			// unhighlightTab, which looks tabs up by list position.
			this.add(0, new TabBuilder()
					.setActivity(activity)
					.setTabType(NorratiaTab.TabType.WATCH)
					.setImageResource(NorratiaUtils.getResourceId("drawable", "norratia_watch_icon"))
					.setImagePadding(11)
					.setRequiresInternet(true)
					.setIndex(0)
					.build());

			this.add(1, new TabBuilder()
					.setActivity(activity)
					.setTabType(NorratiaTab.TabType.PROFILE)
					.setImageResource(NorratiaUtils.getResourceId("drawable", "norratia_profile_icon"))
					.setImagePadding(11)
					.setRequiresInternet(true)
					.setIndex(1)
					.build());
			
		} else if (mode == NorratiaActivity.DEFAULT_MODE) {

			// The share tab is the only one built with setRequiresInternet(false).
			this.add(0, new TabBuilder()
					.setActivity(activity)
					.setTabType(NorratiaTab.TabType.SHARE)
					.setImageResource(NorratiaUtils.getResourceId("drawable", "norratia_share_icon"))
					.setImagePadding(11)
					.setRequiresInternet(false)
					.setIndex(0)
					.build());

			this.add(1, new TabBuilder()
					.setActivity(activity)
					.setTabType(NorratiaTab.TabType.WATCH)
					.setImageResource(NorratiaUtils.getResourceId("drawable", "norratia_watch_icon"))
					.setImagePadding(11)
					.setRequiresInternet(true)
					.setIndex(1)
					.build());

			this.add(2, new TabBuilder()
					.setActivity(activity)
					.setTabType(NorratiaTab.TabType.PROFILE)
					.setImageResource(NorratiaUtils.getResourceId("drawable", "norratia_profile_icon"))
					.setImagePadding(11)
					.setRequiresInternet(true)
					.setIndex(2)
					.build());
			
		}

		// finalIndex captures the loop position for the click handler; views are added in list
		// order and all start unhighlighted, so only initialSelectedIndex ends up selected.
		for (int i = 0; i < size(); i++) {
			final int finalIndex = i;
			NorratiaTab tab = get(i);
			tab.getDisplayView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(finalIndex);
				}
			});

			tabItemsLayout.addView(tab.getDisplayView());
			unhighlightTab(tab.getIndex());
		}

		highlightTab(initialSelectedIndex);

		// Balanced by cleanUp, which unregisters before the tab list is emptied.
		UploadNotifier.register(this);
	}

	public void setTabBarListener(TabSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Unregisters before clearing; afterwards selectTab does nothing because size is zero, and
	 * onTabClick would throw on get.
	 */
	public void cleanUp() {
		UploadNotifier.unregister(this);
		this.clear();
		this.trimToSize();
	}

	/**
	 * GONE frees the bar's space in the layout, unlike INVISIBLE.
	 */
	public void hide() {
		tabBarLayout.setVisibility(View.GONE);
	}

	public void show() {
		tabBarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Synchronized on the bar itself, so the listener is read and called under that lock.
	 */
	private synchronized void notifyTabSelected(NorratiaTab tab) {
		if (listener != null) {
			listener.onTabSelected(tab);
		}
	}

	/**
	 * Selection is shown through the display view's selected state, and an index outside the list
	 * throws.
	 */
	private void highlightTab(int index) {
		get(index).getDisplayView().setSelected(true);
	}

	private void unhighlightTab(int index) {
		get(index).getDisplayView().setSelected(false);
	}

	/**
	 * Hides the soft keyboard if the activity still exists, then reports the tab; it does not
	 * change highlighting, which only selectTab and the constructor do.
	 */
	protected final void onTabClick(int index) {
		NorratiaTab tab = get(index);

		NorratiaActivity act = activityRef.get();
		if (act != null) {
			TabBuilder.hideKeyboard(act, tab.getDisplayView());
		}

		notifyTabSelected(tab);
	}

	/**
	 * An index outside 0..size-1 unhighlights every tab without throwing: with three tabs,
	 * selectTab(5) leaves all three unselected.
	 */
	public void selectTab(int indexToSelect) {
		for (int i = 0; i < size(); i++) {
			if (i == indexToSelect) {
				highlightTab(i);
			} else {
				unhighlightTab(i);
			}
		}
	}

	/* UploadListener implementation */

	public void convertedVoice() {

	}

	/**
	 * These upload events do not affect the tab bar, so their handlers are empty.
	 */
	@Override
	public void receivedVideoId(String videoId, String serverId) {

	}

	@Override
	public void shareTo(List<ShareModel> shares, String videoId, String description) {

	}

	@Override
	public void videoUploadStarted(String videoId) {

	}

	@Override
	public void voiceUploadStarted(String videoId) {

	}

	@Override
	public void videoUploadFinished(String videoId) {

	}

	@Override
	public void voiceUploadFinished(String videoId) {

	}

	/**
	 * Takes progress as a fraction and animates the strip from its current size to that fraction
	 * of the bar over one second, linearly; with a 1080-pixel-wide bar in portrait and progress
	 * 0.25, end is (int)(1080 * 0.25) = 270. The work is posted through runOnUiThread so callers
	 * on other threads can use it.
	 */
	public void updateProgress(float progress) {
		activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					NorratiaTabBar.this.tabBarLayout.findViewById(NorratiaUtils.getResourceId(
							"id", "tabbar_progress")).setAlpha(1);
					int start;
					int end;
					View progressView = NorratiaTabBar.this.tabBarLayout.findViewById(NorratiaUtils.
							getResourceId("id", "tabbar_progress"));
					LayoutParams params = progressView.getLayoutParams();
					NorratiaActivity activity = activityRef.get();
					// Width is animated when the requested orientation is portrait or reverse
					// portrait, or on any screen whose smallest width is at least 600 dp; height
					// in landscape or reverse landscape. Any other requested orientation, such as
					// unspecified on a smaller screen, gives 0 to 0, and onAnimationUpdate then
					// hides the strip.
					if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ||
						(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ||
						(activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)) {
						// Starting from the current layout size keeps consecutive updates
						// continuous rather than restarting from zero.
						start = params.width;
						end = (int) (NorratiaTabBar.this.tabBarLayout.getWidth() * progress);
					} else if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ||
							   (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
						start = params.height;
						end = (int) (NorratiaTabBar.this.tabBarLayout.getHeight() * progress);
					} else {
						start = 0;
						end = 0;
					}
					// The old animator is cancelled so its frames stop writing the size; when it
					// came from uploadFinished, cancelling also runs its fade-out listener.
					if (progressAnimator != null) {
						progressAnimator.cancel();
					}
					progressAnimator = ValueAnimator.ofInt(start, end);
					progressAnimator.setDuration(1000);
					progressAnimator.setInterpolator(new LinearInterpolator());
					// Every frame is delivered to onAnimationUpdate, which writes the value into
					// the strip's layout params.
					progressAnimator.addUpdateListener(NorratiaTabBar.this);
					progressAnimator.start();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		// Every animator built here comes from ofInt, so the animated value is always an Integer.
		final int animValue = (Integer) animation.getAnimatedValue();
		final NorratiaActivity activity = activityRef.get();
		// Once the activity is gone there is no strip left to move.
		if (activity == null) {
			return;
		}
		// Animator callbacks run on the thread that started the animator, here the UI thread,
		// where runOnUiThread runs the block at once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					View progressView = NorratiaTabBar.this.tabBarLayout.findViewById(
							NorratiaUtils.getResourceId("id", "tabbar_progress"));
					LayoutParams params = progressView.getLayoutParams();
					// Repeats the axis choice made in updateProgress; setLayoutParams below is
					// what makes the new size take effect in layout.
					if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ||
						(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ||
						(activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)) {
						progressView.setVisibility(View.VISIBLE);
						params.width = animValue;
					} else if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ||
							   (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
						progressView.setVisibility(View.VISIBLE);
						params.height = animValue;
					} else {
						progressView.setVisibility(View.GONE);
					}
					progressView.setLayoutParams(params);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	@Override
	public void uploadProgressed(String videoId, float uploadProgress) {
		// Only uploads of the video currently pending share move the strip; other video ids and a
		// null pending share are ignored.
		ClipBatch vidPendingShare = Norratia.getVideoToShare();
		if (vidPendingShare != null) {
			if (vidPendingShare.videoId.equals(videoId)) {
				updateProgress(uploadProgress);
			}
		}
	}

	@Override
	public void uploadStarted(String videoId, final int type) {
		ClipBatch vidPendingShare = Norratia.getVideoToShare();
		if (vidPendingShare != null) {
			if (vidPendingShare.videoId.equals(videoId)) {
				// Animates the strip back to zero size before the new upload's progress arrives.
				updateProgress(0);
				activityRef.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The "uploading" toast is shown only for type 0, a first upload (a
							// reshare is 1), and is cancelled after one second.
							if (type == 0) {
								final Toast toast = Toast.makeText(activityRef.get(),
										NorratiaUtils.getStringResource("norratiaUploading"),
										Toast.LENGTH_SHORT);
								toast.show();
								// Created inside the UI-thread runnable, so the handler posts to
								// the main looper.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										toast.cancel();
									}
								}, 1000);
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	public void uploadFinished(String videoId) {
		// Same pending-share filter as uploadProgressed.
		ClipBatch vidPendingShare = Norratia.getVideoToShare();
		if (vidPendingShare != null) {
			if (vidPendingShare.videoId.equals(videoId)) {
				activityRef.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Fills the strip to the bar's full size, the factor 1f, then fades it
							// out and collapses it; with params.width 700 on a 1080-pixel bar, the
							// width runs from 700 to 1080.
							int start;
							int end;
							LayoutParams params = NorratiaTabBar.this.tabBarLayout.findViewById(
									NorratiaUtils.getResourceId("id", "tabbar_progress")).getLayoutParams();
							NorratiaActivity activity = activityRef.get();
							if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ||
								(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ||
								(activity.getResources().getConfiguration().smallestScreenWidthDp >= 600)) {
								start = params.width;
								end = (int) (NorratiaTabBar.this.tabBarLayout.getWidth() * 1f);
							} else if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ||
									   (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
								start = params.height;
								end = (int) (NorratiaTabBar.this.tabBarLayout.getHeight() * 1f);
							} else {
								start = 0;
								end = 0;
							}
							if (progressAnimator != null) {
								progressAnimator.cancel();
							}
							progressAnimator = ValueAnimator.ofInt(start, end);
							progressAnimator.setDuration(1000);
							progressAnimator.setInterpolator(new LinearInterpolator());
							progressAnimator.addUpdateListener(NorratiaTabBar.this);
							// This later setDuration replaces the 1000 ms above, so the fill to
							// full size takes 200 ms.
							progressAnimator.setDuration(200);
							// The strip fades out whether the fill ends normally or is cancelled
							// by a newer updateProgress; Animator.cancel calls onAnimationEnd
							// after onAnimationCancel, so a cancel starts the fade twice, the
							// second replacing the first through clearAnimation.
							progressAnimator.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationCancel(Animator animation) {
									View progressView = NorratiaTabBar.this.tabBarLayout.findViewById(
											NorratiaUtils.getResourceId("id", "tabbar_progress"));
									float start = 1.0f;
									float end = 0.0f;
									// Fades how the view is drawn from opaque to transparent over
									// one second, slowing toward the end.
									AlphaAnimation anim = new AlphaAnimation(start, end);
									anim.setDuration(1000);
									anim.setInterpolator(new DecelerateInterpolator());
									anim.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {
										}
										@Override
										public void onAnimationEnd(Animation animation) {
											// end stays 0 after the clamp, so once the fade
											// finishes the strip's width or height is set to zero
											// and stays collapsed until updateProgress grows it
											// again.
											float end = 0.0f;
											end = end > 1 ? 1 : end;
											final float finalEnd = end;
											final NorratiaActivity act2 = activityRef.get();
											act2.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														View progressView = NorratiaTabBar.this.tabBarLayout.findViewById(
																NorratiaUtils.getResourceId("id", "tabbar_progress"));
														LayoutParams params = progressView.getLayoutParams();
														if ((act2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ||
																(act2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ||
																(act2.getResources().getConfiguration().smallestScreenWidthDp >= 600)) {
															progressView.setVisibility(View.VISIBLE);
															params.width = (int) (NorratiaTabBar.this.tabBarLayout.getWidth() * finalEnd);
														} else if ((act2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ||
																(act2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
															progressView.setVisibility(View.VISIBLE);
															params.height = (int) (NorratiaTabBar.this.tabBarLayout.getHeight() * finalEnd);
														} else {
															progressView.setVisibility(View.GONE);
														}
														progressView.setLayoutParams(params);
													} catch (Throwable t) {
														t.printStackTrace();
													}
												}
											});
										}
										@Override
										public void onAnimationRepeat(Animation animation) {
										}
									});
									// Drops any fade still running on the view so the new one
									// starts from full opacity.
									progressView.clearAnimation();
									progressView.startAnimation(anim);
								}
								@Override
								public void onAnimationEnd(Animator animation) {
									View progressView = NorratiaTabBar.this.tabBarLayout.findViewById(
											NorratiaUtils.getResourceId("id", "tabbar_progress"));
									float start = 1.0f;
									float end = 0.0f;
									AlphaAnimation anim = new AlphaAnimation(start, end);
									anim.setDuration(1000);
									anim.setInterpolator(new DecelerateInterpolator());
									anim.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {
										}
										@Override
										public void onAnimationEnd(final Animation animation) {
											// As in the cancel path, finalEnd is always 0, which
											// collapses the strip along the chosen axis.
											float end = 0.0f;
											end = end > 1 ? 1 : end;
											final float finalEnd = end;
											final NorratiaActivity act2 = activityRef.get();
											act2.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														View progressView = NorratiaTabBar.this.tabBarLayout.findViewById(
																NorratiaUtils.getResourceId("id", "tabbar_progress"));
														LayoutParams params = progressView.getLayoutParams();
														if ((act2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ||
																(act2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) ||
																(act2.getResources().getConfiguration().smallestScreenWidthDp >= 600)) {
															progressView.setVisibility(View.VISIBLE);
															params.width = (int) (NorratiaTabBar.this.tabBarLayout.getWidth() * finalEnd);
														} else if ((act2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ||
																(act2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
															progressView.setVisibility(View.VISIBLE);
															params.height = (int) (NorratiaTabBar.this.tabBarLayout.getHeight() * finalEnd);
														} else {
															progressView.setVisibility(View.GONE);
														}
														progressView.setLayoutParams(params);
													} catch (Throwable t) {
														t.printStackTrace();
													}
												}
											});
										}
										@Override
										public void onAnimationRepeat(Animation animation) {
										}
									});
									// Replaces any fade already running on the strip.
									progressView.clearAnimation();
									progressView.startAnimation(anim);
								}
								@Override
								public void onAnimationRepeat(Animator animation) {
								}
								@Override
								public void onAnimationStart(Animator animation) {
								}
							});
							progressAnimator.start();
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	public void uploaderDone(String videoId, final boolean success) {
		// Unlike the other upload callbacks, this one does not check the pending-share video, so
		// it shows a toast for any video id it is called with, choosing the message by success.
		activityRef.get().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast doneToast;
					if (success) {
						doneToast = Toast.makeText(activityRef.get(),
								NorratiaUtils.getStringResource("norratiaUploadFinished"),
								Toast.LENGTH_SHORT);
					} else {
						doneToast = Toast.makeText(activityRef.get(),
								NorratiaUtils.getStringResource("norratiaUploadFailed"),
								Toast.LENGTH_SHORT);
					}
					doneToast.show();
					final Toast finalDoneToast = doneToast;
					Handler handler = new Handler();
					// The short toast is cut off after one second by cancelling it.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finalDoneToast.cancel();
						}
					}, 1000);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

}
