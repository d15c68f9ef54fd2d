/*
 * Binds Comment objects to list rows: getView inflates a row only when no recycled view is given,
 * and keeps the row's child views in a holder stored as the view tag. Every call then resets each
 * view from the current comment, since a recycled row still carries the previous item's photo,
 * name and indent lines.
 */
package com.lorrizo.hurdlex.comments;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrizo.hurdlex.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentsAdapter extends ArrayAdapter<Comment> {

    private Context context;
    /**
     * Stored as the row tag so findViewById runs once per inflated row, not on every bind.
     */
    public class CommentViewHolder {
        ImageView ivProfilePhoto;
        TextView tvUsername;
        TextView tvComment;
    }

    /**
     * Only the three WordPress type constants make getView draw indent lines.
     */
    private int type;

    public CommentsAdapter(Context context, List<Comment> comments, int type) {
        super(context, 0, comments);
        this.context = context;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Comment comment = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        CommentViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new CommentViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.activity_comments_row, parent, false);

            viewHolder.ivProfilePhoto = convertView.findViewById(R.id.ivProfilePhoto);
            viewHolder.tvUsername = convertView.findViewById(R.id.tvUsername);
            viewHolder.tvComment = convertView.findViewById(R.id.tvComment);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        // Cleared first so a recycled row doesn't show the previous comment's photo while the new
        // one loads.
        viewHolder.ivProfilePhoto.setImageDrawable(null);

        if (comment.profileUrl != null) {
            viewHolder.ivProfilePhoto.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(comment.profileUrl)
                    .into(viewHolder.ivProfilePhoto);
        } else {
            viewHolder.ivProfilePhoto.setVisibility(View.GONE);
        }

        if (comment.username != null) {
            viewHolder.tvUsername.setText(comment.username);
            viewHolder.tvUsername.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvUsername.setVisibility(View.GONE);
        }

        // text must not be null. The non-greedy pattern strips each img tag up to its first
        // closing bracket before HTML parsing, e.g. "a<img src=x>b" becomes "ab".
        viewHolder.tvComment.setText(Html.fromHtml(comment.text.replaceAll("<img.+?>","")));

        // Indent threaded replies with one line view per nesting level
        if (type == CommentsActivity.WORDPRESS_JETPACK || type == CommentsActivity.WORDPRESS_JSON || type == CommentsActivity.WORDPRESS_REST) {
            LinearLayout linesLayout = convertView.findViewById(R.id.lineView);
            // Emptied because a recycled row may hold lines from an earlier comment; then
            // linesCount 2 adds two line views, and 0 or less adds none.
            linesLayout.removeAllViews();
            for (int i = 0; i < comment.linesCount; i++) {
                View lineView = View.inflate(context, R.layout.activity_comment_sub, null);
                linesLayout.addView(lineView);
            }
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
