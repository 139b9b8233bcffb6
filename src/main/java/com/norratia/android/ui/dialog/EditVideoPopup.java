/*
 * Shows a popup with two actions for one video: deleting it, which takes two taps, and switching
 * it between private and public. Delete results pass through this popup, which forwards them to
 * the listener and dismisses itself on success. Visibility results go straight to privacyListener.
 * A touch interceptor dismisses the popup on a press outside its content and forwards every other
 * touch to the content view.
 */
package com.norratia.android.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import app.res.NorratiaUtils;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.loaders.VideoDeleteTask;
import com.norratia.android.ui.loaders.VideoVisibilityTask;

public final class EditVideoPopup extends PopupWindow implements VideoDeleteTask.Callback {
    private VideoModel video;
    private Button privacyButton;
    private Button deleteButton;
    /**
     * Tracks the state the next tap will move away from. It flips on each tap without waiting for
     * the task's result.
     */
    private boolean isPrivate;

    private VideoVisibilityTask.Callback privacyListener;
    private VideoDeleteTask.Callback listener;
    private VideoVisibilityTask privacyTask = null;

    /**
     * The first tap arms the delete and the second runs it. Once set, it stays true for the life
     * of the popup.
     */
    private boolean deleteArmed = false;

    public EditVideoPopup(Context context, VideoModel video, VideoVisibilityTask.Callback listener, VideoDeleteTask.Callback loadListener) {
        super(context);
        // Captured so the inner listeners can pass the popup as the delete callback and dismiss
        // it.
        EditVideoPopup popup = this;
        this.video = video;
        this.privacyListener = listener;
        this.listener = loadListener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_popup_edit_video"), null, false);

        deleteButton = (Button)view.findViewById(NorratiaUtils.getResourceId("id", "delete"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (deleteArmed) {
                    // Both buttons are disabled while the delete runs, which blocks a second
                    // delete and any visibility change.
                    privacyButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    VideoDeleteTask deleteTask = new VideoDeleteTask(popup, video);
                    deleteTask.execute();
                } else {
                    deleteButton.setText(NorratiaUtils.getStringResource("norratiaReallyDelete"));
                    deleteButton.setTextColor(Color.RED);
                    deleteArmed = true;
                }
            }
        });

        privacyButton = (Button)view.findViewById(NorratiaUtils.getResourceId("id", "privatePublic"));
        isPrivate = video.user_private;
        privacyButton.setText(isPrivate ? NorratiaUtils.getStringResource("norratiaMakePublic") : NorratiaUtils.getStringResource("norratiaMakePrivate"));
        privacyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling the previous task leaves only the newest visibility request running.
                if (privacyTask != null) {
                    privacyTask.cancel(true);
                }
                // Requests the opposite of the current state: a private video gets PUBLIC, a
                // public one gets PRIVATE.
                privacyTask = new VideoVisibilityTask(privacyListener, isPrivate ? VideoVisibilityTask.Visibility.PUBLIC
                        : VideoVisibilityTask.Visibility.PRIVATE, video);
                privacyTask.execute();

                isPrivate = !isPrivate;
                privacyButton.setText(isPrivate ? NorratiaUtils.getStringResource("norratiaMakePublic") : NorratiaUtils
                        .getStringResource("norratiaMakePrivate"));
            }
        });

        setContentView(view);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take touch and key input ahead of the window underneath.
        setFocusable(true);

        setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect r = new Rect();

                view.getGlobalVisibleRect(r);

                boolean kill = false;
                // Compares the touch point with the content's visible rectangle. A press outside
                // it dismisses the popup and is not forwarded, while a move or release outside it
                // is still forwarded. Returning true marks every touch as handled here.
                if (!r.contains((int)event.getX(), (int)event.getY())) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        popup.dismiss();
                        kill = true;
                    }
                }

                if (!kill)
                    view.dispatchTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public void onSuccess(VideoModel deletedVideo) {
        // The listener is told first, then the popup closes. onError forwards the error but leaves
        // the popup open.
        listener.onSuccess(deletedVideo);
        this.dismiss();
    }

    @Override
    public void onError(VideoModel deletedVideo, StatusModel error) {
        listener.onError(deletedVideo, error);
    }

}
