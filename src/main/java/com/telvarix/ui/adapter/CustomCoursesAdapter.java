/*
 * Feeds a RecyclerView of the user's courses, shown in either a grid or a linear layout chosen
 * through layoutType. Each row shows the course name and image, plus a status icon and bar colour
 * picked from UserStatus. The optional intro, length, teacher and bar views are filled only when
 * the inflated layout has them. The adapter itself handles taps: the row's position, stored as a
 * string tag, selects the course. Its IDs are then written to Telvarix's static fields, and
 * CoursePreviewActivity starts with the course as JSON.
 */
package com.telvarix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.telvarix.ui.activities.CoursePreviewActivity;
import com.telvarix.ui.fragment.CourseParentFragment;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomCoursesAdapter extends RecyclerView.Adapter<CustomCoursesAdapter.ViewHolder> implements View.OnClickListener  {

    private ArrayList<UserCourses> data;
    private Context con;
    public Resources res;
    /**
     * Grid by default, and its index() is used as the view type. setLayout only assigns this field
     * and does not notify the RecyclerView, so rows already shown keep their layout until the
     * adapter is refreshed.
     */
    public CourseParentFragment.LayoutType layoutType = CourseParentFragment.LayoutType.Grid;

    public CustomCoursesAdapter(Context con, ArrayList<UserCourses> data) {
        this.con = con;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same view type, so all rows share one layout at a time.
        return layoutType.index();
    }

    public void setLayout(CourseParentFragment.LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so onBindViewHolder is not called for it.
        if (data.size() <= 0) {
            return 0;
        }
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The Linear index selects the linear row layout; any other view type falls back to the
        // grid layout.
        if (viewType == CourseParentFragment.LayoutType.Linear.index()) {
            view = inflater.inflate(R.layout.course_list_item_linear, parent, false);
        }else{
            view = inflater.inflate(R.layout.course_list_item_grid, parent, false);
        }

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (data.size() > 0) {

            // The position is stored as a string and parsed back in onClick, which lets one
            // listener serve every row.
            holder.containerView.setTag("" + position);
            holder.containerView.setOnClickListener(this);

            // get data material for postion
            holder.txvCourseTitle.setText(data.get(position).Name);

            // findViewById returns null for a view absent from the inflated layout, so each
            // optional view is filled only when present.
            if (holder.txvCourseIntro != null) {
                holder.txvCourseIntro.setText(data.get(position).Introduction);
            }

            if (holder.txvCourseLength != null) {
                // Shows the course length followed by a fixed text suffix.
                holder.txvCourseLength.setText( String.valueOf( data.get(position).CourseLength + "ساعت ")  );
            }

            if (holder.txvCourseTeacherName != null) {
                // Puts the teacher name into a fixed label, formatted with Utils.locale.
                holder.txvCourseTeacherName.setText( String.format(Utils.locale,"مدرس : %s" , data.get(position).TeacherName) );
            }

            // Each known status index sets its own icon and bar colour. Any other value clears the
            // icon and uses grayLightest, so a recycled row never keeps the previous course's
            // status.
            if (data.get(position).UserStatus == Telvarix.CourseStatus.Enrolled.index()) {
                holder.imgCourseStatus.setBackgroundResource(R.drawable.course_enrolled);

                if (holder.viewBar != null)
                    holder.viewBar.setBackgroundColor(con.getResources().getColor(R.color.orange_bar));

            } else if (data.get(position).UserStatus == Telvarix.CourseStatus.Registered.index()) {
                holder.imgCourseStatus.setBackgroundResource(R.drawable.course_registered);

                if (holder.viewBar != null)
                    holder.viewBar.setBackgroundColor(con.getResources().getColor(R.color.green_bar));

            } else if (data.get(position).UserStatus == Telvarix.CourseStatus.Passed.index()) {
                holder.imgCourseStatus.setBackgroundResource(R.drawable.course_passed);

                if (holder.viewBar != null)
                    holder.viewBar.setBackgroundColor(con.getResources().getColor(R.color.orange));

            } else if (data.get(position).UserStatus == Telvarix.CourseStatus.Expired.index()) {
                holder.imgCourseStatus.setBackgroundResource(R.drawable.course_expired);

                if (holder.viewBar != null)
                    holder.viewBar.setBackgroundColor(con.getResources().getColor(R.color.grayLight));

            } else {
                holder.imgCourseStatus.setBackgroundResource(0);

                if (holder.viewBar != null)
                    holder.viewBar.setBackgroundColor(con.getResources().getColor(R.color.grayLightest));

            }

            // Every occurrence of "debug." is removed from the image URL before it is loaded.
            String img = data.get(position).getImageURL();
            img = img.replace("debug.", "");
            // With an empty URL no request is made, and a recycled holder's image and pending
            // load are cleared.
            if (img != null && !img.equals("")) {
                Picasso.with(con).load(img).placeholder(R.drawable.picasso_loading_animation).error(R.drawable.no_image).into(holder.imgCourse);
            } else {
                Picasso.with(con).cancelRequest(holder.imgCourse);
                holder.imgCourse.setImageDrawable(null);
            }
        }
    }


    /**
     * Stores the course and enrol IDs in Telvarix's static fields, then opens the preview with the
     * whole course as JSON under the "Course" extra.
     */
    public void onClick(View v) {
        // The tag holds the position string set during binding; for example, "3" selects
        // data.get(3).
        int index = Integer.parseInt(v.getTag().toString());
        UserCourses course = data.get(index);

        Gson gson = new Gson();

        Telvarix.SelectedCourse = course.CourseID;
        Telvarix.EnrolID = course.EnrolID;
        String courseString = gson.toJson(course);

        Intent intent = new Intent(con, CoursePreviewActivity.class);
        intent.putExtra("Course", courseString);
        con.startActivity(intent);
    }

    /**
     * Looks up every view either layout might contain. Views missing from the inflated layout stay
     * null, which binding checks before using the intro, length, teacher and bar views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout containerView;
        TextView txvCourseTitle, txvCourseLength, txvCourseIntro, txvCourseTeacherName;
        LinearLayout layoutInProgress;
        RelativeLayout layoutPassed;
        ImageView imgCourse , imgCourseStatus ;
        View viewBar;

        public ViewHolder(View itemView) {
            super(itemView);

            containerView = itemView.findViewById(R.id.container_item);
            txvCourseTitle = itemView.findViewById(R.id.txvCourseTitle);
            txvCourseLength = itemView.findViewById(R.id.txvCourseLength);
            txvCourseIntro = itemView.findViewById(R.id.txvCourseIntro);
            layoutInProgress = itemView.findViewById(R.id.layoutInProgress);
            layoutPassed = itemView.findViewById(R.id.layoutPassed);
            txvCourseTeacherName = itemView.findViewById(R.id.txvCourseTeacherName);
            imgCourse = itemView.findViewById(R.id.imgCourse);
            imgCourseStatus = itemView.findViewById(R.id.imgCourseStatus);
            viewBar = itemView.findViewById(R.id.viewBar);

        }
    }


}
