/*
 * Persists one exam attempt per row of tblUserExam and rebuilds attempts from cursors, with
 * TABLE_Columns fixing both the ContentValues keys and the cursor indexes. Each write opens the
 * inherited database, runs one statement, closes it, and returns -1 when the open fails or an
 * exception is caught. Each read builds objects through cursorToUserExam, which also loads that
 * attempt's answers via UserExamDetails, so listing N attempts costs N further queries.
 */
package com.telvarix.data.model.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telvarix.data.model.Database;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class UserExam extends Database {

	private static final String TABLE_NAME = "tblUserExam";
	private static final String[] TABLE_Columns = { "UserExamID", "EnrolID",
			"UserID", "CourseID", "Session", "ExamID", "ExamDate", "Overall",
			"Tags", "IsSend" };

	public UserExam(Context context) {
		super(context);
	}

	public long UserExamID;
	public long EnrolID;
	public long UserID;
	public long CourseID;
	public long Session;
	public long ExamID;
	public String ExamDate;
	public float Overall;
	public String Tags;
	/**
	 * Stored as a 1/0 integer, which cursorToUserExam turns back into a boolean by comparing with
	 * 1; transient, so Java serialization skips it, as it does lstUserExamDetails.
	 */
	public transient boolean IsSend = false;
	public transient List<UserExamDetails> lstUserExamDetails;

	public long Insert() {
		long result = -1;
		try {
			if (open()) {
				ContentValues values = GetContentValues();
				result = database.insert(TABLE_NAME, null, values);
				close();
			}
		} catch (Exception e) {
			Log.d("Telvarix", e.toString());
		}

		return result;
	}

	/**
	 * Rewrites every column of the row whose UserExamID matches this object's field; anything
	 * thrown is swallowed without logging and -1 returned.
	 */
	public long Update() {
		long result = -1;
		try {
			if (open()) {
				ContentValues values = GetContentValues();

				String[] where = { String.valueOf(UserExamID) };
				result = database.update(TABLE_NAME, values, "UserExamID=?",
						where);
				close();
			}
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * Matches on EnrolID rather than UserExamID, so every attempt stored for this object's
	 * enrolment goes, not only this one; answer rows in tblUserExamDetails are left in place.
	 */
	public long Delete() {
		long result = -1;
		try {
			if (open()) {
				String[] where = { String.valueOf(EnrolID) };
				result = database.delete(TABLE_NAME, "EnrolID=?", where);
				close();
			}
		} catch (Throwable e) {
		}
		return result;
	}

	/**
	 * Returns the row id of the last answer inserted, or the looked-up attempt id when no answers
	 * are written, or -1 when no attempt matches.
	 */
	public long InsertExamDetails() {
		UserExamDetails userExamDetail;
		long userExamID = -1;
		try {
			if (open()) {
				// For example ExamID 3, UserID 7, CourseID 2, Session 1 give ExamID=3 AND UserID=7
				// AND CourseID=2 AND Session=1, reused below to delete attempt rows.
				String selectionClause = "ExamID=" + ExamID + " AND UserID="
						+ UserID + " AND CourseID=" + CourseID + " AND Session="
						+ Session;
				userExamDetail = new UserExamDetails(mContext);
				userExamID = GetUserExamID(selectionClause);
				if (userExamID != -1) {
					userExamDetail.UserExamID = userExamID;
					userExamDetail.Delete();
				}

				if (userExamID > 0) {
					// One UserExamDetails instance is reused with its fields overwritten each
					// pass; each row carries this object's UserExamID field, and userExamID takes
					// each insert's result, so only the last insert decides the check below.
					for (int i = 0; i < lstUserExamDetails.size(); i++) {
						userExamDetail.UserExamID = UserExamID;
						userExamDetail.QuestionID = lstUserExamDetails.get(i).QuestionID;
						userExamDetail.IsCorrect = lstUserExamDetails.get(i).IsCorrect;
						userExamDetail.UserChoice = lstUserExamDetails.get(i).UserChoice;
						userExamDetail.IsSend = lstUserExamDetails.get(i).IsSend;
						userExamID = userExamDetail.Insert();
					}
					// When the last answer insert returned a negative id, every attempt row
					// matching the clause is deleted; answer rows already written stay.
					if (userExamID < 0) {
						database.delete(TABLE_NAME, selectionClause, null);
					}
				}
				close();
			}

		} catch (Exception e) {
			Log.d("Telvarix", e.toString());
		}

		return userExamID;
	}

	private ContentValues GetContentValues() {
		ContentValues values = new ContentValues();

		values.put(TABLE_Columns[0], UserExamID);
		values.put(TABLE_Columns[1], EnrolID);
		values.put(TABLE_Columns[2], UserID);
		values.put(TABLE_Columns[3], CourseID);
		values.put(TABLE_Columns[4], Session);
		values.put(TABLE_Columns[5], ExamID);
		values.put(TABLE_Columns[6], ExamDate);
		values.put(TABLE_Columns[7], Overall);
		values.put(TABLE_Columns[8], Tags);
		values.put(TABLE_Columns[9], IsSend);
		return values;
	}

	/**
	 * Returns the first column (UserExamID) of the first matching row, read as an int, or -1 when
	 * nothing matches or the open fails.
	 */
	public long GetUserExamID(String selectionClause) {
		long userExamID = -1;
		Cursor cursor;
		try {
			if (open()) {

				cursor = database.query(TABLE_NAME, TABLE_Columns,
						selectionClause, null, null, null, null);
				cursor.moveToFirst();
				if (cursor.getCount() > 0)
					userExamID = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {
			Log.d("benyamin", e.toString());
		}
		return userExamID;

	}

	/**
	 * Get UserExam with UserExamDetails for the given exam in the current
	 * enrolment and session, skipping entries with a negative overall.
	 */
	public List<UserExam> GetUserExam(long examId) {
		List<UserExam> list = new ArrayList<UserExam>();
		String[] where = { String.valueOf(examId), String.valueOf(EnrolID),
				String.valueOf(Session) };
		Cursor cursor;
		try {
			if (open()) {
				cursor = database.query(TABLE_NAME, TABLE_Columns,
						"ExamID=? AND EnrolID=? AND Session=? AND Overall >= 0",
						where, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserExam userExam = cursorToUserExam(cursor);
					list.add(userExam);
					cursor.moveToNext();
				}
				cursor.close();
				cursor.getCount();
			}
		} catch (Exception e) {
			Log.d("telvarix", e.toString());
		}

		return list;
	}

	/**
	 * Get UserExam with UserExamDetails for the current user, course and
	 * session.
	 */
	public List<UserExam> GetUserExam() {
		List<UserExam> list = new ArrayList<UserExam>();

		String where = "UserID=" + UserID + " AND CourseID=" + CourseID
				+ " AND Session=" + Session;

		Cursor cursor;
		try {
			if (open()) {
				cursor = database.query(TABLE_NAME, TABLE_Columns, where, null,
						null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserExam userExam = cursorToUserExam(cursor);
					list.add(userExam);
					cursor.moveToNext();
				}
				cursor.close();
				cursor.getCount();
			}
		} catch (Exception e) {

		}

		return list;
	}

	public List<UserExam> GetUserExamByEnrol(long enrolId) {
		List<UserExam> list = new ArrayList<UserExam>();
		String[] where = { String.valueOf(enrolId) };
		Cursor cursor;
		try {
			if (open()) {

				cursor = database.query(TABLE_NAME, TABLE_Columns, "EnrolID=?",
						where, null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					UserExam userExam = cursorToUserExam(cursor);
					list.add(userExam);
					cursor.moveToNext();
				}
				cursor.close();
				cursor.getCount();
			}
		} catch (Exception e) {
			Log.d("telvarix", e.toString());
		}

		return list;
	}

	/**
	 * Reads by position, which holds because every query here passes TABLE_Columns as the
	 * projection.
	 */
	private UserExam cursorToUserExam(Cursor cursor) throws ParseException {
		UserExam userExam = new UserExam(mContext);
		userExam.UserExamID = cursor.getLong(0);
		userExam.EnrolID = cursor.getLong(1);
		userExam.UserID = cursor.getLong(2);
		userExam.CourseID = cursor.getLong(3);
		userExam.Session = cursor.getLong(4);
		userExam.ExamID = cursor.getLong(5);
		userExam.ExamDate = cursor.getString(6);
		userExam.Overall = cursor.getFloat(7);
		userExam.Tags = cursor.getString(8);
		userExam.IsSend = (cursor.getInt(9) == 1);

		UserExamDetails userExamDetails = new UserExamDetails(mContext);
		userExam.lstUserExamDetails = userExamDetails
				.GetUserExamDetails(userExam.UserExamID);

		return userExam;
	}
}
