/*
 * Shows one teacher's profile: photo, name, position, department and several HTML sections.
 * onCreateView binds the text views from the fragment layout. onActivityCreated then reads
 * TeacherID from the launching intent, finds the photo view in the activity's layout and calls
 * GetTeacherProfile. That method asks InstitueRestService for the profile and fills the views from
 * the first Teacher returned, also setting the activity title to the full name. Offline it shows a
 * NotConnectedDialog that retries when dismissed without cancelling.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.galvatro.view.htmlTextView.HtmlTextView;
import com.telvarix.R;
import com.telvarix.data.model.Teacher;
import com.telvarix.data.rest.InstitueRestService;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Utils;
import com.squareup.picasso.Picasso;
import com.view.TelvarixTextViewRegular;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class TeacherFragment extends Fragment
{
	private Context mContext;
	private long teacherID;
	private ImageView imgTeacher;
	private TelvarixTextViewRegular txvTeacherFullname;
	private TelvarixTextViewRegular txvTeacherPositionTitle;
	private TelvarixTextViewRegular txvTeacherDepartment;
	private HtmlTextView txvTeacherIntro;
	private HtmlTextView txvTeacherCoursesTaught;
	private HtmlTextView txvTeacherEducationalBackground;
	private HtmlTextView txvTeacherResume;
	private HtmlTextView txvTeacherTeachingExperience;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		View view = inflater.inflate(R.layout.fragment_teacher, container, false);
		// mContext is the activity itself here; Picasso and the error toast use it later in the
		// callbacks.
		mContext = getActivity();
		txvTeacherFullname = view.findViewById(R.id.txvTeacherFullname);
		txvTeacherPositionTitle = view.findViewById(R.id.txvTeacherPositionTitle);
		txvTeacherDepartment = view.findViewById(R.id.txvTeacherDepartment);
		txvTeacherIntro = view.findViewById(R.id.txvTeacherIntro);
		txvTeacherCoursesTaught = view.findViewById(R.id.txvTeacherCoursesTaught);
		txvTeacherEducationalBackground = view.findViewById(R.id.txvTeacherEducationalBackground);
		txvTeacherResume = view.findViewById(R.id.txvTeacherResume);
		txvTeacherTeachingExperience = view.findViewById(R.id.txvTeacherTeachingExperience);
		return  view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getLong gives 0 when TeacherID is absent, and getExtras is null when the intent carries
		// no extras.
		teacherID = getActivity().getIntent().getExtras().getLong("TeacherID");
		// The image view is looked up in the activity, not in this fragment's view, so the
		// activity layout must contain imgTeacher.
		imgTeacher = getActivity().findViewById(R.id.imgTeacher);

		GetTeacherProfile();
	}

	private void GetTeacherProfile()
	{

		if (Telvarix.IsConnected(getActivity()))
		{
			// The cast requires the host to be a ParentActivity; any other host throws
			// ClassCastException here.
			final ParentActivity parentActionbar = (ParentActivity) getActivity();
			InstitueRestService institueRestService = new InstitueRestService(getActivity());
			institueRestService.getTeacherProfile(new InstitueRestService.TeacherReady()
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
				public void onTeacherReady(ArrayList<Teacher> teachers)
				{
					// A null or empty list leaves every view as inflated. With several teachers,
					// only the first is shown.
					if (teachers != null && teachers.size() > 0)
					{
						Teacher teacher = teachers.get(0);

						// Picasso shows the loading drawable while the image is fetched and
						// no_image if the load fails.
						Picasso.with(mContext).load(teacher.getImageURL()).placeholder(R.drawable.picasso_loading_animation).error(R.drawable.no_image).into(imgTeacher);

						// Name and Family are joined with one space under Utils.locale; for
						// example, Name "A" and Family "B" become "A B".
						txvTeacherFullname.setText(String.format(Utils.locale, "%s %s", teacher.Name, teacher.Family));
						if (parentActionbar != null)
						{
							// The title copies the text just set, so it always matches the
							// displayed full name.
							parentActionbar.setTitle(txvTeacherFullname.getText());
						}
						txvTeacherPositionTitle.setText(teacher.ShortTitle);
						txvTeacherDepartment.setText(teacher.Titile);
						txvTeacherIntro.setHtmlFromString(teacher.Introduction, true);
						txvTeacherCoursesTaught.setHtmlFromString(teacher.TeachingArea, true);
						txvTeacherEducationalBackground.setHtmlFromString(teacher.EducationRecord, true);
						txvTeacherResume.setHtmlFromString(teacher.WorkExperience, true);
						txvTeacherTeachingExperience.setHtmlFromString(teacher.TeachingExperience, true);
					}
				}

				@Override
				public void error(int errorCode)
				{
					// An error only shows a toast; the views keep their inflated content and
					// nothing is retried.
					Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
				}
			}, teacherID);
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
						// Calls GetTeacherProfile again, which checks connectivity again, so the
						// dialog can reappear until the user cancels.
						GetTeacherProfile();
					}
				}
			});
		}
	}
}
