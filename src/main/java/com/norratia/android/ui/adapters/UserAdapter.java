/*
 * Binds users to recycled rows that show the username, a pluralised follower count and a
 * FollowUnfollowButton. The listener given to setFollowListener is handed to each button only when
 * its row is bound, so it has to be set before rows are drawn; rows bound earlier keep the
 * previous listener until they are rebound.
 */
package com.norratia.android.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.res.NorratiaUtils;

import com.norratia.android.fonts.FontManager;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.loaders.FollowToggleTask;
import com.norratia.android.ui.views.FollowUnfollowButton;

import java.util.List;

public final class UserAdapter extends ArrayAdapter 
{
    private Context context;
        
    private List<UserModel> users;
        
    private FollowToggleTask.Callback followListener;
    
    /**
     * resId is unused, and the raw List is stored as List<UserModel> with no check; 0 goes to the
     * superclass because getView inflates its own rows.
     */
    public UserAdapter(Context context, int resId, List users) {
        super(context, 0, users);
        this.users = users;
        this.context = context;
    }

    public final UserModel getUser(int position){
        return users.get(position);
    }
    
    public final void setFollowListener(FollowToggleTask.Callback listener){
        this.followListener = listener;
    }
    
    @Override
    public final int getCount() {
        return users.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public final long getItemId(int position) {
        // The item id is the hash of the user id string, so users whose ids hash alike share an
        // item id.
        return users.get(position).id.hashCode();
    }
        
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_feed_follow_item"), null);
        }
        
        UserModel user = users.get(position);

        TextView author = (TextView) v.findViewById(NorratiaUtils.getResourceId("id", "username"));
        author.setText(user.username);
        Typeface briefFont = FontManager.getTypeface(FontManager.FontStyle.REGULAR);
        if (briefFont != null) {
            author.setTypeface(briefFont);
        }
        
        TextView followersCount = (TextView) v.findViewById(NorratiaUtils.getResourceId("id", "count"));
        // followers_count is passed twice: once to choose the plural form and once as the format
        // argument.
        followersCount.setText(NorratiaUtils.getQuantityString("norratiaFollowers", user.followers_count,user.followers_count));
        
        FollowUnfollowButton followUnfollowButton = (FollowUnfollowButton) v.findViewById(NorratiaUtils.getResourceId("id", "followUnfollow"));
        // The listener and the user are reapplied on every bind, so a recycled button acts for its
        // new user.
        followUnfollowButton.setFollowUnfollowTaskListener(followListener);
        followUnfollowButton.setUser(user);
        
        return v;
    }
    
            
}
