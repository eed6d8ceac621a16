/*
 * Shows the comments on a course in a RecyclerView. onCreateViewHolder inflates one row per
 * comment and ViewHolder caches that row's views. onBindViewHolder fills in the comment text, date
 * and name, and loads the commenter's picture with Picasso, falling back to a default drawable.
 * The constructor keeps the caller's list as given, so the caller must call a notify method for
 * later changes to the list to show.
 */
package com.telvarix.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.CommentsCourse;
import com.telvarix.util.ServerAddress;
import com.telvarix.util.Utils;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.picasso.Picasso;
import com.view.CircularImageView;

import java.util.ArrayList;

public class CustomCommentsCourseAdapter extends RecyclerView.Adapter<CustomCommentsCourseAdapter.ViewHolder> {


    /**
     * Rows read this list by position. getItemCount reports its size, so binding only receives
     * positions inside it.
     */
    private ArrayList<CommentsCourse> data;
    /**
     * Used only to start Picasso loads. When it is null, every row shows the default picture.
     */
    private Context context;

    // Constructor for the class.
    public CustomCommentsCourseAdapter(ArrayList<CommentsCourse> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for each list item from xml.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_course_list_item, parent, false);
        // Use that layout to instantiate the ViewHolder.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Because getItemCount is data.size(), this is false only for an empty list, and then no
        // rows are bound at all.
        if (data.size() > 0) {
            holder.txvComment.setText(data.get(position).Comment);
            holder.txvCommentDate.setText(data.get(position).CommentDate);
            // The name is followed by " : ", so a name N is shown as "N : ".
            holder.txvFullName.setText(String.format(Utils.locale, "%s : ", data.get(position).FullName));

            String imageUserName = data.get(position).UserImageUrl;
            // The image is only requested for a non-empty file name and a non-null context.
            // Otherwise a load still pending for the recycled row is cancelled and the default
            // picture shown.
            if (imageUserName != null && !imageUserName.equals("") && context != null) {
                // The URL is the server base, then "assets/img/user/", then the file name. The
                // same drawable is used while loading and on failure.
                Picasso.with(context)
                        .load(ServerAddress.of("http://media.example/") + "assets/img/user/" + imageUserName)
                        .placeholder(R.drawable.no_image_profile)
                        .error(R.drawable.no_image_profile).into(holder.imgUser);
            } else {
                // Rows are recycled, so a load started for an earlier comment could still finish
                // into this ImageView and overwrite the default picture unless it is cancelled
                // here.
                Picasso.with(holder.imgUser.getContext()).cancelRequest(holder.imgUser);
                holder.imgUser.setImageResource(R.drawable.no_image_profile);
            }

        }
    }

    @Override
    public int getItemCount() {

        // The result is data.size(), so an empty list gives 0 rows.
        int size = 0;

        if (data.size() <= 0) {
            size = 0;
        } else {
            size = data.size();
        }

        return size;
    }


    /**
     * Holds the four views looked up once per inflated row, so binding doesn't search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txvCommentDate, txvFullName;
        ExpandableTextView txvComment;
        CircularImageView imgUser;

        public ViewHolder(View view) {
            super(view);

            txvCommentDate = view.findViewById(R.id.txvCommentDate);
            txvFullName = view.findViewById(R.id.txvFullName);
            txvComment = view.findViewById(R.id.txvComment);
            imgUser = view.findViewById(R.id.user_image);


        }
    }
}
