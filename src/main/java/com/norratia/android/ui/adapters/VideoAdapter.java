/*
 * Binds video models to recycled image rows. Each row is sized to the featured-thumbnail width and
 * height dimensions, and its regular thumbnail is passed through the KC_t instance obtained for
 * the context. Positions outside the list give a null item, and item ids come from the hash of the
 * video id.
 */
package com.norratia.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.res.NorratiaUtils;

import com.c.a.KC_t;
import com.norratia.android.server.model.sdk.VideoModel;

import java.util.List;

public final class VideoAdapter extends ArrayAdapter 
{
    private Context context;
        
    private List<VideoModel> videos;
    
    public VideoAdapter(Context context, int resId, List videos) {
        super(context, 0, videos);
        this.videos = videos;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return videos.size();
    }
    
    @Override
    public final Object getItem(int position) {
        if (position >= 0 && position < videos.size()) {
            return videos.get(position);
        }
        else {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        return videos.get(position).video_id.hashCode();
    }
        
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated root must itself be an ImageView, because the whole row view is cast to
            // one when the thumbnail is loaded.
            v = vi.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_feed_featured_item"), null);
        }
        
        VideoModel video = videos.get(position);

        // Layout params are replaced on every bind, so recycled rows keep the fixed thumbnail
        // size.
        v.setLayoutParams(new ViewGroup.LayoutParams(NorratiaUtils.getDimensionResource("norratiaWatchFeaturedThumbnailWidth"), 
                NorratiaUtils.getDimensionResource("norratiaWatchFeaturedThumbnailHeight")));
        KC_t imageLoader = KC_t.a(context);
        imageLoader.a(video.thumbnails.regular).a(video.video_id).a((ImageView) v);
        return v;
    }
}
