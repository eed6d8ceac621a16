/*
 * Keeps a user's per-session state (passed flag, progress, last visit) in tblUserSessions, written
 * only after the Session base class's own insert succeeds. Updates match on user, course and
 * session, or for lists on enrolment and session with zero ids replaced by Telvarix globals.
 * GetCourseSession joins course sessions with one enrolment's user rows and may recompute progress
 * instead of using the stored figure.
 */
package com.telvarix.data.model.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telvarix.data.model.Session;
import com.telvarix.util.Telvarix;

import java.util.ArrayList;
import java.util.List;

public class UserSessions extends Session {
	private static final String TABLE_NAME = "tblUserSessions";
	private static final String[] TABLE_Columns = { "EnrolID", "UserID",
            "CourseID", "Session", "Passed", "Progress", "LastVisit", "IsSend" };

	public UserSessions(Context context) {
		super(context);
	}

	public long EnrolID;
	public int UserID;
	public Boolean Passed = false;
	public float Progress;
	public String LastVisit;
    public Boolean IsSend = false;

    /**
     * Set by GetCourseSession before any row is mapped and read by cursorToSession on the same
     * instance, so its initial value is never used.
     */
    private transient boolean needCalcProgress = true;
    private transient boolean isLock = true;

    public boolean GetLock() {
        return isLock;
    }

    public void SetLock(boolean value){
        isLock = value;
    }

	@Override
	public long Insert() {
		long result = super.Insert();
		// A -1 from the base insert stops here, so no user row is written without it.
		if (result == -1) {
			return -1;
		}
		result = -1;
		if (open()) {
			ContentValues values = getContentValues();
			result = database.insert(TABLE_NAME, null, values);
			close();
		}
		return result;
	}

	@Override
	public long Insert(List<UserSessions> lstUserSession) {
		long result = super.Insert(lstUserSession);
		if (result == -1) {
			return -1;
		}
		result = -1;
		if (open()) {
			ContentValues values = new ContentValues();
			// The ContentValues is reused; each GetContentValues call rewrites all eight keys, so
			// no value carries over, and result keeps only the last insert's row id.
			for (int i = 0; i < lstUserSession.size(); i++) {
				GetContentValues(lstUserSession, values, i);
				result = database.insert(TABLE_NAME, null, values);
			}
			close();
		}
		return result;
	}

	/**
	 * A zero or negative id falls back to the global value. For example, an entry with UserID 0 is
	 * stored under Telvarix.UserID.
	 */
	private void GetContentValues(List<UserSessions> lstUserSession, ContentValues values, int i) {
		long enrolID = lstUserSession.get(i).EnrolID;
		values.put(TABLE_Columns[0], (enrolID > 0) ? enrolID : Telvarix.EnrolID);
		
		long userID = lstUserSession.get(i).UserID;
		values.put(TABLE_Columns[1], (userID > 0) ? userID : Telvarix.UserID);
		
		values.put(TABLE_Columns[2], lstUserSession.get(i).CourseID);
		values.put(TABLE_Columns[3], lstUserSession.get(i).Session);
		values.put(TABLE_Columns[4], lstUserSession.get(i).Passed);
		values.put(TABLE_Columns[5], lstUserSession.get(i).Progress);
		values.put(TABLE_Columns[6], lstUserSession.get(i).LastVisit);
        values.put(TABLE_Columns[7], lstUserSession.get(i).IsSend);
	}

	/**
	 * Matches on this object's UserID, CourseID and Session with no zero-id fallback; returns rows
	 * changed, or -1 if open fails.
	 */
	public long Update() {
		long count = -1;
		if (open()) {
			ContentValues values = getContentValues();

			String[] where = { String.valueOf(UserID), String.valueOf(CourseID),
					String.valueOf(Session) };
			count = database.update(TABLE_NAME, values, "UserID=? AND CourseID=? AND Session=?",
					where);
			close();
		}
		return count;
	}

	@Override
	public long Update(List<UserSessions> lstUserSession) {
		long count = -1;
		if (open()) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < lstUserSession.size(); i++) {
				GetContentValues(lstUserSession, values, i);

				// Keys come from the built values, so the fallback applies to the match too: an
				// entry with EnrolID 0 and Session 3 updates the row with Telvarix.EnrolID and
				// Session 3; count keeps only the last update's result.
				String[] where = { values.getAsString(TABLE_Columns[0]), values.getAsString(TABLE_Columns[3]) };
				count = database.update(TABLE_NAME, values, "EnrolID=? AND Session=?",
						where);
			}
			close();
		}
		return count;
	}

	public long Delete(long enrolID) {
		long result = -1;
		if (open()) {
			String[] where = { String.valueOf(enrolID) };
			result = database.delete(TABLE_NAME, "EnrolID=?", where);
			close();
		}
		return result;
	}

	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(TABLE_Columns[0], EnrolID);
		values.put(TABLE_Columns[1], UserID);
		values.put(TABLE_Columns[2], CourseID);
		values.put(TABLE_Columns[3], Session);
		values.put(TABLE_Columns[4], Passed);
		values.put(TABLE_Columns[5], Progress);
		values.put(TABLE_Columns[6], LastVisit);
        values.put(TABLE_Columns[7], IsSend);
		return values;
	}

	public ArrayList<UserSessions> GetCourseSession(long enrolID) {
		ArrayList<UserSessions> sessions = new ArrayList<UserSessions>();
        if (open()) {
            // A non-zero count of the enrolment's course-content rows switches cursorToSession to
            // computing progress through UserCourseContent.
            needCalcProgress = new UserCourseContent(mContext).GetCount(enrolID) != 0;

            // Each result row is one course session of the enrolment, ordered by session number,
            // with the user columns appended after tblCourseSession.*.
            Cursor cursor = database.rawQuery("SELECT DISTINCT [tblCourseSession].*,[EnrolID],[UserID],[Passed],[LastVisit],[Progress] " +
                    "FROM [tblCourseSession]" +
                    " INNER JOIN [tblUserSessions] ON ([tblCourseSession].[CourseID] = [tblUserSessions].[CourseID] AND [tblCourseSession].[Session] = [tblUserSessions].[Session])" +
                    " WHERE [EnrolID]=" + enrolID + " ORDER BY [tblCourseSession].Session ASC", null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                sessions.add(cursorToSession(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }

		return sessions;
	}

	private UserSessions cursorToSession(Cursor cursor) {
		UserSessions session = new UserSessions(mContext);

		// Indexes 0 to 11 assume tblCourseSession has exactly these twelve columns in this order;
		// the joined columns follow at 12 to 16 in SELECT order, so LastVisit is 15 and Progress
		// 16, unlike TABLE_Columns.
		session.CourseID = cursor.getLong(0);
		session.SessionID = cursor.getLong(1);
		session.Name = cursor.getString(2);
		session.Session = cursor.getInt(3);
		session.Movie = cursor.getInt(4);
		session.Exam = cursor.getInt(5);
		session.Files = cursor.getInt(6);
		session.Point = cursor.getInt(7);
		session.Exercise = cursor.getInt(8);
		session.IsOnline = cursor.getInt(9) == 1;
		session.OfflineText = cursor.getString(10);
        session.IsLocked = cursor.getInt(11) == 1;

		// for tblUserSession
		session.EnrolID = cursor.getInt(12);
		session.UserID = cursor.getInt(13);
		session.Passed = cursor.getInt(14) == 1;
		session.LastVisit = cursor.getString(15);
		session.Progress = needCalcProgress ? GetProgress(session.EnrolID, session.Session) : cursor.getFloat(16);


		return session;
	}

	private int GetProgress(long enrolID, int session) {
		UserCourseContent userCourseContent = new UserCourseContent(mContext);
		return userCourseContent.GetProgress(enrolID, session);

	}
	public int UpdateLastVisitSession(int userId, long courseId, long session) {
		int result = -1;
		if (open()) {
			// date('now') is SQLite's current UTC date as YYYY-MM-DD; the statement returns the
			// number of rows changed, and close() runs even when open() fails.
			String select = "UPDATE tblUserSessions SET LastVisit =  " + "date('now') "
					+ " WHERE UserID= " + userId + " AND CourseID=" + courseId + " AND Session="
					+ session;
			SQLiteStatement statement = database.compileStatement(select);
			result = statement.executeUpdateDelete();
			statement.close();
		}
		close();
		return result;
	}
}
