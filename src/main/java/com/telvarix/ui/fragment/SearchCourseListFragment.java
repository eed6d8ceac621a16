/*
 * Shows the course results of a search in the list inherited from CourseParentFragment. The first
 * fetch, for the intent's query extra, runs from onCreateView or from the first visible
 * setUserVisibleHint, whichever comes first; the inherited isLoad flag stops the other from
 * repeating it. newSearch fetches again for a new term.
 */
package com.telvarix.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.SearchRestService;
import com.telvarix.data.rest.interfaces.CoursesReady;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.util.Telvarix;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class SearchCourseListFragment extends CourseParentFragment
{
	private boolean isShowed;

	public SearchCourseListFragment()
	{

	}
	
	public void newSearch(String search)
	{
		GetResultCourses(search);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_course_list, container, false);
		mContext = getActivity().getApplicationContext();
		initView(view);
		// Both flags must be false, so recreating the view after a load does not fetch again.
		if (!isShowed && !isLoad)
		{
			GetResultCourses(getActivity().getIntent().getStringExtra("query"));
			isShowed = true;
			isLoad = true;
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Loads on first visibility only if onCreateView has not already set isLoad.
		if (isVisibleToUser && !isLoad)
		{
			GetResultCourses(getActivity().getIntent().getStringExtra("query"));
			isShowed = true;
			isLoad = true;
		}
	}

	public void GetResultCourses(final String search)
	{
		if (Telvarix.IsConnected(getActivity()))
		{
			new SearchRestService(getActivity()).GetResultCourses(new CoursesReady()
			{
				@Override
				public void unAuthorized()
				{
					Intent loginActivity = new Intent(getActivity(), SignInActivity.class);
					startActivity(loginActivity);
				}

				@Override
				public void success(String message)
				{

				}

				@Override
				public void onCoursesReady(ArrayList<UserCourses> courses)
				{
					// A null or empty result shows the message view and leaves dataSet as it was,
					// so earlier results stay in it.
					if (courses != null && courses.size() > 0)
					{
						dataSet = courses;
						initListView(false, false, false, false);
						linearLayout();
					}
					else
						showEmpty();
				}

				@Override
				public void error(int errorCode)
				{
					Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
				}
			}, search);
		}
		else
		{

			final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
			notConnectedDialog.show();
			notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// A retry happens only when the dialog is dismissed without cancelling. The
					// retry checks connectivity again and may show the dialog again.
					if (!notConnectedDialog.getIsCancel())
					{
						GetResultCourses(search);
					}
				}
			});
		}
	}

	private void showEmpty()
	{
		if (txvMessage != null)
			txvMessage.setVisibility(View.VISIBLE);
	}
}
