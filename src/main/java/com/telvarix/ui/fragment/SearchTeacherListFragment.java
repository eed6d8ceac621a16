/*
 * Shows teachers that match the search query in the list from TeacherParentFragment. The fetch
 * runs when the page becomes visible while the inherited isLoad flag is false, or through
 * newSearch. Results go to initTeachersList, and offline runs offer a retry dialog.
 */
package com.telvarix.ui.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Teacher;
import com.telvarix.data.rest.SearchRestService;
import com.telvarix.data.rest.interfaces.TeachersListReady;
import com.telvarix.util.Telvarix;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class SearchTeacherListFragment extends TeacherParentFragment
{
	public SearchTeacherListFragment()
	{

	}

	public void newSearch(String search)
	{
		GetResultTeachers(search);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !isLoad)
		{
			// Returns before isLoad is set, so a later visible call can still load.
			if (getActivity() == null)
				return;
			GetResultTeachers(getActivity().getIntent().getStringExtra("query"));
			isLoad = true;
		}
	}

	private void GetResultTeachers(final String search)
	{
		if (Telvarix.IsConnected(getActivity()))
		{
			SearchRestService searchService = new SearchRestService(getActivity());
			searchService.GetResultTeachers(new TeachersListReady()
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
				public void onTeachersListReady(ArrayList<Teacher> teacherList)
				{
					// The list is passed on as received, even if null or empty; initTeachersList
					// handles those cases.
					initTeachersList(teacherList);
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
					// Retries only when the dialog was not cancelled, and the retry checks
					// connectivity again.
					if (!notConnectedDialog.getIsCancel())
					{
						GetResultTeachers(search);
					}
				}
			});
		}

	}
}
