/*
 * Hosts three search tabs, for news, teachers and courses, and labels each with its result count.
 * The query comes from the activity's intent in onActivityCreated or from setQueryString. Either
 * way GetResultCount asks SearchRestService for the counts, builds the tab titles, fills
 * Telvarix.UserID from stored preferences if it is unset, and only then builds the ViewPager.
 * Offline, a NotConnectedDialog offers a retry.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Search;
import com.telvarix.data.model.User;
import com.telvarix.data.rest.SearchRestService;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.view.Tabs;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class SearchFragment extends Fragment
{
	private Context mContext;
	private String query;
	/**
	 * Tab titles, in the same order as fragmentClassNames in initViewPager. They are built in
	 * onResultCountReady before the pager is created.
	 */
	private String[] tabs;

	/**
	 * Stores the query and fetches the counts again, which builds a new Tabs on the pager with
	 * fresh titles.
	 */
	public void setQueryString(String query)
	{
		this.query = query;
		GetResultCount(query);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getActivity() == null)
			return;
		mContext = getActivity();
		query = getActivity().getIntent().getStringExtra("query");
		GetResultCount(query);
	}

	private void GetResultCount(final String search)
	{
		if (Telvarix.IsConnected(getActivity()))
		{
			new SearchRestService(getActivity()).GetResultCount(new SearchRestService.ResultCountReady()
			{
				@Override
				public void unAuthorized()
				{

				}

				@Override
				public void success(String message)
				{

				}

				@Override
				public void onResultCountReady(ArrayList<Search> countResult)
				{
					// The callback can arrive after the fragment is detached, and the getString
					// calls below need an attached activity.
					if (getActivity() == null)
						return;
					// Only the first Search element is read. For example, Contents 5, Teachers 0
					// and Courses 12 give titles of the form "<news label> : 5", "<teachers label>
					// : 0" and "<courses label> : 12".
					if (countResult != null && !countResult.isEmpty())
					{
						tabs = new String[3];
						tabs[0] = getString(R.string.news) + " : " + String.valueOf(countResult.get(0).Contents);
						tabs[1] = getString(R.string.teachers) + " : " + String.valueOf(countResult.get(0).Teachers);
						tabs[2] = getString(R.string.courses) + " : " + String.valueOf(countResult.get(0).Courses);
					}
					else
					{
						// Without counts, the tabs show only the labels, so the pager still
						// appears.
						tabs = new String[3];
						tabs[0] = getString(R.string.news);
						tabs[1] = getString(R.string.teachers);
						tabs[2] = getString(R.string.courses);
					}

					// A UserID of zero or below counts as not loaded, so it is filled from
					// preferences before the tabs are built.
					if (Telvarix.UserID <= 0)
						GetUserInfo();

					initViewPager(search);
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
					if (!notConnectedDialog.getIsCancel())
					{
						GetResultCount(search);
					}
				}
			});
		}
	}

	private void GetUserInfo()
	{
		// The User preference holds a JSON array of User objects. A missing or empty value leaves
		// UserID unchanged.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String userInfo = sharedPreferences.getString("User", null);
		if (userInfo == null || userInfo.equals(""))
		{
			return;
		}
		else
		{
			Gson gson = new Gson();
			ArrayList<User> users = gson.fromJson(userInfo, new TypeToken<ArrayList<User>>()
			{
			}.getType());
			// Only the first user's ID is used. An empty or null array also leaves UserID
			// unchanged.
			if (users != null && users.size() > 0)
				Telvarix.UserID = users.get(0).UserID;
		}
	}

	private void initViewPager(final String search)
	{
		View view = getView();
		// The view can already be gone when the async count result arrives.
		if (view == null)
			return;
		ViewPager viewPager = view.findViewById(R.id.pager);
		final TabLayout tabLayout = view.findViewById(R.id.tabs);
		FragmentManager fragmentManager = getChildFragmentManager();
		viewPager.setPageMargin(1);

		// The order must match tabs: index 0 is news, 1 is teachers and 2 is courses.
		final String[] fragmentClassNames = { SearchNewsFragment.class.getName(), SearchTeacherListFragment.class.getName(), SearchCourseListFragment.class.getName() };

		Log.d("TAG", fragmentClassNames[0] + ", " + fragmentClassNames[1]);
		new Tabs(getActivity(), fragmentManager, viewPager, tabLayout, fragmentClassNames, this.tabs, search);
		// Opens on index 2, the courses tab.
		viewPager.setCurrentItem(2);
	}

}
