/*
 * Supplies rows for a list of course groups, each showing the group name and a round image. When
 * the adapter is built with isShimmer, it inflates a shimmer placeholder layout instead and leaves
 * it without data. Without an Activity no inflater is created, and getView returns whatever
 * convertView it was given.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.GroupCourses;
import com.squareup.picasso.Picasso;
import com.view.CircularImageView;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

public class CustomGroupsAdapter extends BaseAdapter {

	private ArrayList<GroupCourses> data;
	private LayoutInflater inflater = null;
	public Resources res;
	/**
	 * Fixed when the adapter is built; it decides both which layout is inflated and which views
	 * the holder looks up.
	 */
	private boolean isShimmer;

	public CustomGroupsAdapter(Activity activity, ArrayList<GroupCourses> data, boolean isShimmer) {
		this.data = data;
		this.isShimmer = isShimmer;
		if(activity != null) {
			inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}
	}

	public int getCount() {
		if (data.size() <= 0)
			return 0;
		return data.size();
	}

	public Object getItem(int position) {
		// Rows read from data directly, so items are not exposed through getItem.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		if(inflater != null) {

			ViewHolder holder;

			if (convertView == null) {

				if(!isShimmer) {
					vi = inflater.inflate(R.layout.course_groups_item, parent, false);
				}else{
					vi = inflater.inflate(R.layout.shimmer_course_group_item, parent, false);
				}

				holder = new ViewHolder(vi, isShimmer);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			// Shimmer rows keep their placeholder content; only real rows are bound to group data.
			if(!isShimmer) {
				if (data.size() > 0) {

					holder.txvGroupName.setText(data.get(position).Name);

					String urlImgSelected = data.get(position).getImageURL();
					// Any "debug." substring is removed from the URL before it is loaded. An empty
					// URL skips loading and clears the recycled row's image.
					urlImgSelected = urlImgSelected.replace("debug.", "");
					if (urlImgSelected != null && !urlImgSelected.equals("")) {
						Picasso.with(vi.getContext()).load(urlImgSelected).placeholder(R.drawable.picasso_loading_animation).error(R.drawable.no_image).into(holder.imgGroup);
					} else {
						Picasso.with(vi.getContext()).cancelRequest(holder.imgGroup);
						holder.imgGroup.setImageDrawable(null);
					}

				}
			}
		}

		return vi;
	}

	public static class ViewHolder {
		TextView txvGroupName;
		CircularImageView imgGroup;
		ShimmerLayout shimmerLayout;

		/**
		 * A real row sets its image border to white with zero width. A shimmer row skips the image
		 * and looks up its ShimmerLayout instead.
		 */
		public ViewHolder(View view, boolean isShimmer) {
			// get control
			txvGroupName = view.findViewById(R.id.txvGroupTitle);

			if(!isShimmer) {
				imgGroup = view.findViewById(R.id.imgGroup);
				imgGroup.setBorderColor(view.getResources().getColor(R.color.white));
				imgGroup.setBorderWidth(0);
			}else{
				shimmerLayout = view.findViewById(R.id.shimmer_course_group);
			}
		}
	}
}
