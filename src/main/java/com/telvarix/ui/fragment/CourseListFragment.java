/*
 * Shows a course list through CourseParentFragment's initView and initListView. The courses come
 * as a JSON array in the host intent's "courses" extra, and the list options come from other
 * intent extras.
 */
package com.telvarix.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CourseListFragment extends CourseParentFragment {

	public CourseListFragment() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_course_list,
				container, false);

		// get app context
		mContext = getActivity().getApplicationContext();

		initView(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getExtras() is used directly, so the host intent must have extras; a missing "courses"
		// string leaves dataSet as CourseParentFragment set it.
		String courses = getActivity().getIntent().getExtras()
				.getString("courses");
		if (courses != null) {
			dataSet = new Gson().fromJson(courses,
					new TypeToken<List<UserCourses>>() {
					}.getType());
		}

		boolean IsTeacherCourses = getActivity().getIntent()
				.getBooleanExtra("IsTeacherCourses",false);

		// A missing "IsNewest" or "IsFromGroups" extra reads as -1. "IsFromGroups" is true only
		// when it equals 13.
		initListView(true, getActivity()
				.getIntent().getIntExtra("IsNewest",-1) == Telvarix.CourseSearchOrderBy.Newest.index(),
				IsTeacherCourses, getActivity().getIntent().getIntExtra("IsFromGroups",-1) == 13);

	}
}
