package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.Teacher;
import com.telvarix.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List rows for teachers. Row views are reused through the ViewHolder kept in each view's tag.
 */
public class CustomTeachersAdapter extends BaseAdapter {

    public Resources res;
    private LayoutInflater inflater;
    private ArrayList<Teacher> data;

    /**
     * With a null activity the inflater stays null, so getView can only run when an activity was
     * given.
     */
    public CustomTeachersAdapter(Activity activity, ArrayList<Teacher> data) {
        this.data = data;
        if (activity != null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // data must not be null here. An empty list yields 0 rows.
        if (data.size() <= 0)
            return 0;
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are not exposed through getItem or getItemId. Callers read from their own list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.teacher_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        if (data.size() > 0) {
            // Name and Family are joined with one space using Utils.locale, e.g. "A" and "B"
            // become "A B".
            holder.txvTeacherFullname.setText(String.format(Utils.locale, "%s %s", data.get(position).Name, data.get(position).Family));
            String shortTitle = data.get(position).ShortTitle;
            // A null value is shown as a single space, so a recycled row never keeps the previous
            // teacher's text.
            holder.txvTeacherPositionTitle.setText((shortTitle == null) ? " " : shortTitle);
            String title = data.get(position).Titile;
            holder.txvTeacherDepartment.setText((title == null) ? " " : title);
            String imageUrl = data.get(position).getImageURL();
            // A null or empty URL skips the Picasso request and clears the recycled row's image
            // and pending load.
            if (imageUrl != null && !imageUrl.equals(""))
                Picasso.with(convertView.getContext()).load(imageUrl)
                        .placeholder(R.drawable.picasso_loading_animation)
                        .error(R.drawable.no_image)
                        .into(holder.imgTeacher);
            else {
                Picasso.with(convertView.getContext()).cancelRequest(holder.imgTeacher);
                holder.imgTeacher.setImageDrawable(null);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView txvTeacherFullname;
        TextView txvTeacherPositionTitle;
        TextView txvTeacherDepartment;
        ImageView imgTeacher;

        public ViewHolder(View view) {
            txvTeacherFullname = view.findViewById(R.id.txvTeacherFullname);
            txvTeacherPositionTitle = view.findViewById(R.id.txvTeacherPositionTitle);
            txvTeacherDepartment = view.findViewById(R.id.txvTeacherDepartment);
            imgTeacher = view.findViewById(R.id.imgTeacher);
        }
    }
}
