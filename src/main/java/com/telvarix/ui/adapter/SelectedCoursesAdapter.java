/*
 * Lists a user's courses, one row for each UserCourses item, showing the course name, a
 * teacher-name line and a cover image loaded with Picasso. Row clicks go to an optional
 * SelectedCoursesClicked listener, together with the full list and the clicked position. The
 * adapter keeps the list it is given and reads its size on every count. A row with no image URL
 * gets no load, and any image and pending load left from a recycled row are cleared.
 */
package com.telvarix.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class
SelectedCoursesAdapter extends RecyclerView.Adapter<SelectedCoursesAdapter.ViewHolder> {
    private Context context;
    private List<UserCourses> data;

    private SelectedCoursesClicked listener;

    /**
     * data must not be null, because getItemCount and onBindViewHolder call it directly.
     */
    public SelectedCoursesAdapter(final Context context, List<UserCourses> data) {
        this.data = data;
        this.context = context;
    }
    public void setOnSelectedCoursesClickListener(SelectedCoursesClicked listener) {

        this.listener=listener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.course_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.txvCourseTitle.setText(data.get(position).Name);
        // Puts the teacher name into a fixed label, formatting with Utils.locale.
        viewHolder.txvCourseTeacherName.setText(String.format(Utils.locale, "مدرس : %s", data.get(position).TeacherName));
        String url = data.get(position).getImageURL();
        // With a null or empty image URL no load is made, and a recycled holder's image and
        // pending load are cleared.
        if ((url != null) && !(url.equals(""))) {
            Picasso.with(context).load(url)
                    .placeholder(R.drawable.picasso_loading_animation)
                    .error(R.drawable.no_image)
                    .into(viewHolder.imgCourse);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.imgCourse);
            viewHolder.imgCourse.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // A list size is never negative, so this returns data.size(); an empty list gives 0 rows.
        if (data.size() <= 0)
            return 0;
        else
            return data.size();
    }

    /**
     * Only the title, teacher and image views are bound; the click target is the root container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView txvCourseTitle;
        ImageView imgCourseStatus;
        ImageView imgCourse;
        View viewBar;
        LinearLayout layoutInProgress, rootView;
        RelativeLayout layoutPassed;
        TextView txvCourseTeacherName;

        public ViewHolder(View itemView) {
            super(itemView);

            txvCourseTitle = itemView.findViewById(R.id.txvCourseTitle);
            layoutInProgress = itemView.findViewById(R.id.layoutInProgress);
            layoutPassed = itemView.findViewById(R.id.layoutPassed);
            txvCourseTeacherName = itemView.findViewById(R.id.txvCourseTeacherName);
            imgCourse = itemView.findViewById(R.id.imgCourse);
            imgCourseStatus = itemView.findViewById(R.id.imgCourseStatus);
            viewBar = itemView.findViewById(R.id.viewBar);
            rootView = itemView.findViewById(R.id.container);
            // The listener is attached once here, and the clicked position is read when the click
            // happens.
            rootView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.container:
                    // With no listener the click is ignored; the whole list is passed rather than
                    // the single course.
                    if (listener != null)
                        listener.onSelectedCoursesClicked(data, getAdapterPosition());
                    break;
            }
        }
    }

    public interface SelectedCoursesClicked {
        void onSelectedCoursesClicked(List<UserCourses> courses, int position);

    }
}
