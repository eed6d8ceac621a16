/*
 * Backs a ListView of a course's sessions, turning each UserSessions entry into one
 * course_session_list_item row. Each row shows a two-digit session number, the session name, its
 * last visit, and either a lock icon or a circular progress ring coloured by progress. Rows are
 * recycled through a ViewHolder kept in the view's tag. getView also writes each session's lock
 * flag back into the shared list through SetLock, so entries that have been bound carry the state
 * their row displays.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvarix.R;
import com.telvarix.data.model.user.UserSessions;
import com.telvarix.util.ShamsiCalender;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.view.TelvarixTextViewBold;
import com.view.TelvarixTextViewRegular;
import com.view.IconTextView;

import java.util.ArrayList;

public class CustomCourseSessionsAdapter extends BaseAdapter{

	/**
	 * Holds the caller's list by reference, so getView's SetLock calls change the caller's
	 * entries.
	 */
	private ArrayList<UserSessions> data;
	private Context context;
	private LayoutInflater inflater = null;
	private boolean isPay;
	/**
	 * Filled from the first bound row's view and reused for every colour lookup after that.
	 */
	public Resources res;

	public CustomCourseSessionsAdapter(Activity a, ArrayList<UserSessions> data, boolean isPay) {
		this.data = data;
		this.isPay = isPay;
		context = a;
		inflater = (LayoutInflater) a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Reports one row for an empty list, so the ListView still shows a single inflated row, which
	 * getView leaves unbound.
	 */
	public int getCount() {
		if (data.size() <= 0) {
			return 1;
		}
		return data.size();
	}

	/**
	 * Returns null for that single placeholder row of an empty list.
	 */
	public Object getItem(int position) {
		if (data.size() > 0) {
			return data.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		// Only a fresh row is inflated and has its child views looked up; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.course_session_list_item, parent,false);
			holder = new ViewHolder(vi, context);
			vi.setTag(holder);
		}else {
			holder = (ViewHolder) vi.getTag();
		}

		if (data.size() > 0) {

			if (res == null) {
				res = vi.getResources();
			}

			UserSessions userSessions = data.get(position);
			int sessionNumber = position + 1;

			// Positions are zero-based, so position 4 shows "05" and position 11 shows "12".
			holder.txvSessionNumber.setText(sessionNumber < 10 ? (String.valueOf("0" + sessionNumber)) : (String.valueOf(sessionNumber)));
			holder.txvSessionTitle.setText(userSessions.Name);
			String lastVisitDuration = userSessions.LastVisit;

			// A null or empty last visit shows "-". Any other value is passed through
			// ShamsiCalender.getCurrentShamsidate and the result is displayed.
			if (lastVisitDuration == null || lastVisitDuration.equals("")) {
				holder.txvSessionLastVisit.setText("-");
			}else{
				lastVisitDuration = ShamsiCalender.getCurrentShamsidate(lastVisitDuration);
				holder.txvSessionLastVisit.setText(lastVisitDuration);
				holder.txvSessionLastVisit.setVisibility(View.VISIBLE);
			}

			// Both branches set the lock icon and the ring, because a recycled row may still carry
			// the other state.
			if (isLock(userSessions)) {
				data.get(position).SetLock(true);
				holder.txvLock.setVisibility(View.VISIBLE);
				holder.progressBarSession.setVisibility(View.GONE);
			} else {
				data.get(position).SetLock(false);
				holder.txvLock.setVisibility(View.GONE);
				// The ring shows the rounded value, but the colour checks below use the raw value.
				// For example, 29.6 shows as 30 on the ring yet still gets the red band.
				holder.progressBarSession.setProgress(Math.round(userSessions.Progress));

				// Colour bands are red below 30, orange from 30 up to 70, and the app colour from
				// 70 upward; the text stays white_bone in each of these bands.
				if (userSessions.Progress < 30) {
					holder.progressBarSession.setTextColor(res.getColor(R.color.white_bone));
					holder.progressBarSession.setFinishedColor(res.getColor(R.color.red));
				} else if (userSessions.Progress >= 30 && userSessions.Progress < 70) {
					holder.progressBarSession.setTextColor(res.getColor(R.color.white_bone));
					holder.progressBarSession.setFinishedColor(res.getColor(R.color.orange));
				} else if(userSessions.Progress == 0){
					holder.progressBarSession.setTextColor(res.getColor(R.color.grayDark));
				}else{
					holder.progressBarSession.setTextColor(res.getColor(R.color.white_bone));
					holder.progressBarSession.setFinishedColor(res.getColor(R.color.app_color));
				}

				holder.progressBarSession.setVisibility(View.VISIBLE);
			}
		}
		return vi;
	}

	private boolean isLock(UserSessions session) {
		return session.IsLocked;
	}

	/**
	 * Caches a row's child views so binding skips findViewById on recycled rows.
	 */
	public static class ViewHolder {

		IconTextView txvLock;
		CircleProgress progressBarSession;
		TelvarixTextViewRegular txvSessionTitle, txvSessionLastVisit;
		TelvarixTextViewBold txvSessionNumber;

		public ViewHolder(View view, Context context) {
			// get control
			txvSessionTitle = view.findViewById(R.id.txvSessionTitle);
			txvSessionLastVisit = view.findViewById(R.id.txvSessionLastVisit);
			txvSessionNumber = view.findViewById(R.id.txvSessionNumber);
			progressBarSession = view.findViewById(R.id.progressBarSession);
			// The ring's font is loaded from assets/font/iransfm.ttf only when the inflated layout
			// contains the ring.
			if (progressBarSession != null) {
				Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "font/iransfm.ttf");
				progressBarSession.setTypeface(custom_font);
			}
			txvLock = view.findViewById(R.id.txvLock);
		}
	}

}
