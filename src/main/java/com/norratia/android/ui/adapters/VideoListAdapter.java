/*
 * Binds a list of VideoModel entries to rows of a feed layout, filling in each video's title,
 * author, age, duration, counts and flags. Rows are recycled: getView inflates a new row only when
 * no convertView is given, and then overwrites each field it shows. The ownerView flag is fixed at
 * construction and picks one of two views. In the owner's view each row shows a private marker and
 * an edit button that opens EditVideoPopup with the two task callbacks; in the other view each row
 * shows the author instead. Views and strings are looked up by name through NorratiaUtils.
 */
package com.norratia.android.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.NorratiaUtils;
import com.c.a.KC_t;
import com.norratia.android.fonts.FontManager;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.dialog.EditVideoPopup;
import com.norratia.android.ui.legal.FormatUtils;
import com.norratia.android.ui.loaders.VideoDeleteTask;
import com.norratia.android.ui.loaders.VideoVisibilityTask;

import java.util.List;

public final class VideoListAdapter extends ArrayAdapter {
    /**
     * Read directly by getCount, getVideo, getItemId and getView instead of through the
     * superclass.
     */
    private List<VideoModel> videos;
    /**
     * Set only in the constructor, so every row of one adapter takes the same branches in getView.
     */
    private boolean ownerView = false;
    Context context;
    private VideoVisibilityTask.Callback visibilityCallback;
    private VideoDeleteTask.Callback loadCallback;

    public VideoListAdapter(Context context, int resource, List<VideoModel> list, boolean ownerView, VideoVisibilityTask.Callback visibilityCallback, VideoDeleteTask.Callback loadCallback) {
        super(context, 0, list);

        videos = list;
        this.context = context;
        this.ownerView = ownerView;
        this.visibilityCallback = visibilityCallback;
        this.loadCallback = loadCallback;
    }

    public final VideoModel getVideo(int index) {
        // Out-of-range indexes give null instead of throwing; for example, index 5 in a list of 5
        // returns null.
        if (index >= 0 && index < videos.size()) {
            return videos.get(index);
        }
        return null;
    }

    @Override
    public final int getCount() {
        return videos.size();
    }

    @Override
    public final Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the hash code of the video_id string; unlike getVideo, this does not check the
        // position, so it must be in range.
        return videos.get(position).video_id.hashCode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final VideoModel v;
        // Inflates a new row only when there is no recycled row; a recycled row keeps its earlier
        // contents until the fields below overwrite them.
        if (convertView == null) {
            row = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(NorratiaUtils.getResourceId("layout", "z_norratia_feed_video_item"), null);
        }
        v = videos.get(position);

        TextView textview = (TextView)row.findViewById(NorratiaUtils.getResourceId("id", "title"));
        textview.setText(v.title);
        Typeface typeface = FontManager.getTypeface(FontManager.FontStyle.REGULAR);
        if (typeface != null) {
            textview.setTypeface(typeface);
            textview.setSelected(true);
        }
        textview = (TextView)row.findViewById(NorratiaUtils.getResourceId("id", "author"));
        // The text is cleared in the other cases, so a recycled row never shows the previous
        // video's author.
        if (v.user != null && v.user.username != null && !ownerView) {
            textview.setText(String.format(NorratiaUtils.getStringResource("norratiaAuthoredBy"), new Object[] {
                v.user.username
            }));
        } else {
            textview.setText(null);
        }
        textview = (TextView)row.findViewById(NorratiaUtils.getResourceId("id", "uploaded"));
        textview.setText(FormatUtils.formatTimeAgo(v.upload_time));
        textview = (TextView)row.findViewById(NorratiaUtils.getResourceId("id", "privateText"));
        // Private videos are marked only in the owner's view.
        if (ownerView && v.user_private) {
            textview.setVisibility(View.VISIBLE);
        } else {
            textview.setVisibility(View.GONE);
        }
        if (v.voice_overlay) {
            row.findViewById(NorratiaUtils.getResourceId("id", "voiceOverlay")).setVisibility(View.VISIBLE);
        } else {
            row.findViewById(NorratiaUtils.getResourceId("id", "voiceOverlay")).setVisibility(View.GONE);
        }
        TextView durationView = (TextView)row.findViewById(NorratiaUtils.getResourceId("id", "duration"));
        durationView.setText(FormatUtils.formatDuration(v.duration));
        textview = (TextView)row.findViewById(NorratiaUtils.getResourceId("id", "views"));
        textview.setText(FormatUtils.formatCount(v.view_count));
        textview = (TextView)row.findViewById(NorratiaUtils.getResourceId("id", "likes"));
        textview.setText(FormatUtils.formatCount(v.like_count));
        textview = (TextView)row.findViewById(NorratiaUtils.getResourceId("id", "comments"));
        textview.setText(FormatUtils.formatCount(v.comment_count));

        final ImageView imageview = (ImageView)row.findViewById(NorratiaUtils.getResourceId("id", "editVideo"));
        View editTouchBox = row.findViewById(NorratiaUtils.getResourceId("id", "editVideoTouchBox"));
        RelativeLayout.LayoutParams layoutParams = null;
        if (ownerView) {
            imageview.setVisibility(View.VISIBLE);
            editTouchBox.setVisibility(View.VISIBLE);
            // The listener captures this row's v, and each bind replaces it, so a recycled row
            // opens the popup for its current video.
            editTouchBox.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The popup is anchored to the edit icon rather than to the larger touch area.
                    new EditVideoPopup(context, v, visibilityCallback, loadCallback).showAsDropDown(imageview);
                }
            });
        } else {
            imageview.setVisibility(View.INVISIBLE);
            // INVISIBLE alone would still reserve the icon's space, so its width is set to 0 as
            // well; because ownerView never changes, no recycled row needs the width restored.
            layoutParams = (RelativeLayout.LayoutParams)imageview.getLayoutParams();
            layoutParams.width = 0;
            imageview.setLayoutParams(layoutParams);
            // The touch area is removed so that rows outside the owner's view cannot open the
            // popup.
            editTouchBox.setVisibility(View.GONE);
        }
        ImageView thumbnail = (ImageView)row.findViewById(NorratiaUtils.getResourceId("id", "thumbnail"));
        KC_t.a(context).a(v.thumbnails.regular).a(v.video_id).a(thumbnail);
        return row;
    }
}
