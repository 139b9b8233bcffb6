/*
 * Binds a list of comments to recycled row views showing the author, the time since posting and
 * the text. Rows whose comment id is in ownCommentIds show a delete button that starts a
 * CommentDeleteTask with the supplied callback, and other rows hide it. Count and rows are read
 * from the stored list reference, so later changes to that list appear on the next bind.
 */
package com.norratia.android.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.res.NorratiaUtils;

import com.norratia.android.fonts.FontManager;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.ui.legal.FormatUtils;
import com.norratia.android.ui.loaders.CommentDeleteTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CommentAdapter extends ArrayAdapter {
    /**
     * Ids whose rows show the delete button; the set is filled from outside and checked on each
     * getView call.
     */
    public Set<String> ownCommentIds = new HashSet<String>();

    private Context context;

    private List<CommentModel> comments;
    
    private CommentDeleteTask.Callback deleteListener;

    /**
     * resId is ignored; 0 is passed to the superclass because getView inflates its own layout.
     */
    public CommentAdapter(Context context, int resId, List<CommentModel> comments, CommentDeleteTask.Callback deleteListener) {
        super(context, 0, comments);
        this.comments = comments;
        this.context = context;
        this.deleteListener = deleteListener;
    }

    @Override
    public final int getCount() {
        return comments.size();
    }

    @Override
    public final Object getItem(int position) {
        // Out-of-range positions return null here, while getItemId and getView index the list
        // directly.
        if (position >= 0 && position < comments.size()) {
            return comments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public final long getItemId(int position) {
        // The item id is the comment id string's hashCode, so two comments whose ids hash alike
        // share an item id.
        return comments.get(position).id.hashCode();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is; every field below is rebound, including the delete
        // button's visibility, so state left from another comment is overwritten.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_feed_comment_item"), null);
        }

        final CommentModel comment = comments.get(position);

        TextView author = (TextView) v.findViewById(NorratiaUtils.getResourceId("id", "author"));
        author.setText(comment.username);
        Typeface briefFont = FontManager.getTypeface(FontManager.FontStyle.REGULAR);
        if (briefFont != null) {
            author.setTypeface(briefFont);
            author.setSelected(true);
        }
        TextView posttime = (TextView) v.findViewById(NorratiaUtils.getResourceId("id", "postTime"));
        // A middle-dot separator is followed by the relative time that formatTimeAgo returns for
        // added_at.
        String timeElapsed = " \u00B7 " + FormatUtils.formatTimeAgo(comment.added_at);
        posttime.setText(timeElapsed);

        TextView caption = (TextView) v.findViewById(NorratiaUtils.getResourceId("id", "commentText"));
        caption.setText(comment.text);

        Button deleteButton = (Button) v.findViewById(NorratiaUtils.getResourceId("id", "deleteComment"));
        if (ownCommentIds.contains(comment.id)) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment captured is the one bound to this row at bind time, so after a
                    // row is rebound its button deletes the new comment.
                    CommentDeleteTask deleteTask = new CommentDeleteTask(deleteListener, comment);
                    deleteTask.execute();
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        return v;
    }
}
