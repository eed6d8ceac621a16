/*
 * Loads the points of the selected course session from the server and lists them. When they
 * arrive, the content is also recorded locally as passed, unless the opening intent says it
 * already was. Without a network connection a dialog is shown instead, and dismissing it without
 * cancelling retries the load.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Point;
import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.adapter.CustomPointsAdapter;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Calender;
import com.view.dialog.NotConnectedDialog;
import com.view.widget.RestorableListView;

import java.util.ArrayList;

public class PointFragment extends Fragment
{
	private Context mContext;
	private RestorableListView lstPoints;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_point, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mContext=getActivity().getApplicationContext();
		lstPoints = getActivity().findViewById(R.id.lstPoints);
		getPoints();
	}

	private void getPoints()
	{
		if (Telvarix.IsConnected(getActivity()))
		{
			CourseRestService courseRestService=new CourseRestService(getActivity());
			courseRestService.getSessionPoints(Telvarix.SelectedCourse, Telvarix.SelectedSession, new CourseRestService.SessionPointsLoader()
			{
				@Override
				public void success(String Result){}

				@Override
				public void unAuthorized(){}

				@Override
				public void error(int err_code)
				{
					// the user left the screen before the reply
					if (!isAdded())
						return;
					Toast.makeText(mContext, getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSessionPointsReady(ArrayList<Point> Points)
				{
					// the user left the screen before the reply; the next opening records the pass
					if (!isAdded())
						return;
					// A missing "Passed" extra reads as false and a missing "ContentID" reads as
					// 0, so a record is written only for a positive content id.
					if(!getActivity().getIntent().getExtras().getBoolean("Passed"))
					{
						long contentId=getActivity().getIntent().getExtras().getLong("ContentID");

						if(contentId>0)
						{
							UserCourseContent userCourseContent = new UserCourseContent(mContext);
							userCourseContent.EnrolID=Telvarix.EnrolID;
							userCourseContent.UserID= Telvarix.UserID;
							userCourseContent.CourseID= Telvarix.SelectedCourse;
							userCourseContent.Session= Telvarix.SelectedSession;
							userCourseContent.ContentID=contentId;
							// The record is typed as point content and stored as passed with a
							// score of 0, with today's date as the last visit.
							userCourseContent.Type=Telvarix.ContentType.Point.index();
							userCourseContent.Passed=true;
							userCourseContent.Score=0;
							userCourseContent.LastVisit= Calender.GetCurrentDate();
							userCourseContent.PassedContent();
						}
					}

					CustomPointsAdapter adapter = new CustomPointsAdapter(getActivity(),Points);
					lstPoints.setAdapter(adapter);
				}
			});
		}
		else
		{
			// The listener is attached after show(); it still fires, because the dismissal comes
			// later from the user.
			final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(getActivity());
			notConnectedDialog.show();

			DialogInterface.OnDismissListener DialogDismiss_Listener;
			DialogDismiss_Listener = new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialogInterface)
				{
					// A retry runs getPoints again from the start, so a device that is still
					// offline gets a fresh dialog.
					if (!notConnectedDialog.getIsCancel())
						getPoints();
				}
			};

			notConnectedDialog.setOnDismissListener(DialogDismiss_Listener);
		}
	}
}
