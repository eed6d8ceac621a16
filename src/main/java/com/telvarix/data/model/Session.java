/*
 * Maps rows of tblCourseSession, one per session of a course. Insert() writes this object's own
 * fields, while the list versions of Insert and Update copy each UserSessions through
 * GetContentValues. GetIsLocked reads a session's lock flag back. Each of the three writers opens
 * the database, does its work, closes it, and returns -1 if open() fails.
 */
package com.telvarix.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telvarix.data.model.user.UserSessions;

import java.util.List;

public class Session extends Database {
    public static final String TABLE_NAME = "tblCourseSession";
    /**
     * Other methods address these columns by index; GetIsLocked, for example, filters on indexes 0
     * and 3. Reordering this array therefore changes which column each value lands in.
     */
    public static final String[] TABLE_Columns = {
            "CourseID", "SessionID", "Name", "Session", "Movie", "Exam", "Files"
            , "Point", "Exercise", "IsOnline", "OfflineText", "IsLocked"
    };

    public long CourseID;
    public long SessionID;
    public String Name;
    public int Session;
    public int Movie;
    public int Exam;
    public int Files;
    public int Point;
    public int Exercise;
    public boolean IsOnline;
    public String OfflineText;
    public boolean IsLocked;

    public Session(Context mContext) {
        super(mContext);
    }

    public long Insert() {
        if (open()) {
            long insertId;
            ContentValues values = new ContentValues();
            values.put(TABLE_Columns[0], CourseID);
            values.put(TABLE_Columns[1], SessionID);
            values.put(TABLE_Columns[2], Name);
            values.put(TABLE_Columns[3], Session);
            values.put(TABLE_Columns[4], Movie);
            values.put(TABLE_Columns[5], Exam);
            values.put(TABLE_Columns[6], Files);
            values.put(TABLE_Columns[7], Point);
            values.put(TABLE_Columns[8], Exercise);
            values.put(TABLE_Columns[9], IsOnline);
            values.put(TABLE_Columns[10], OfflineText);
            values.put(TABLE_Columns[11], IsLocked);

            insertId = database.insert(TABLE_NAME, null, values);
            close();
            return insertId;
        } else
            return -1;
    }


    /**
     * Reuses one ContentValues for all rows. This works because GetContentValues puts all twelve
     * keys each time, so nothing from the previous row survives. Returns the last row id, or -1
     * for an empty list.
     */
    public long Insert(List<UserSessions> Sessions) {
        long insertId = -1;
        if (open()) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < Sessions.size(); i++) {
                GetContentValues(Sessions, values, i);
                insertId = database.insert(TABLE_NAME, null, values);
            }
            close();
        }
        return insertId;
    }

    /**
     * Matches each row on CourseID and SessionID together and rewrites all of its columns. Despite
     * the name insertId, the return value is the affected-row count of the last update only, not a
     * total.
     */
    public long Update(List<UserSessions> Sessions) {
        long insertId = -1;
        if (open()) {
            ContentValues values = new ContentValues();
            for (int i = 0; i < Sessions.size(); i++) {
                GetContentValues(Sessions, values, i);
                String strFilter = TABLE_Columns[0] + "=?";
                strFilter += " AND " + TABLE_Columns[1] + "=?";
                String[] args = new String[]{String.valueOf(Sessions.get(i).CourseID), String.valueOf(Sessions.get(i).SessionID)};
                insertId = database.update(TABLE_NAME, values, strFilter, args);
            }
            close();
        }
        return insertId;
    }

    private void GetContentValues(List<UserSessions> Sessions, ContentValues values, int i) {
        values.put(TABLE_Columns[0], Sessions.get(i).CourseID);
        values.put(TABLE_Columns[1], Sessions.get(i).SessionID);
        values.put(TABLE_Columns[2], Sessions.get(i).Name);
        values.put(TABLE_Columns[3], Sessions.get(i).Session);
        values.put(TABLE_Columns[4], Sessions.get(i).Movie);
        values.put(TABLE_Columns[5], Sessions.get(i).Exam);
        values.put(TABLE_Columns[6], Sessions.get(i).Files);
        values.put(TABLE_Columns[7], Sessions.get(i).Point);
        values.put(TABLE_Columns[8], Sessions.get(i).Exercise);
        // Booleans are bound as 1 or 0, which is what the == 1 test in GetIsLocked expects.
        values.put(TABLE_Columns[9], Sessions.get(i).IsOnline);
        values.put(TABLE_Columns[10], Sessions.get(i).OfflineText);
        values.put(TABLE_Columns[11], Sessions.get(i).IsLocked);
    }


    /**
     * Filters on the Session number column, not on SessionID, so GetIsLocked(12, 3) builds
     * ...WHERE CourseID =12 AND [Session]=3. Returns false when open fails or no row matches; when
     * several rows match, only the first counts.
     */
    public boolean GetIsLocked(long CourseID, long Sessions) {
        boolean isLock = false;
        if (open()) {
            String sql = "SELECT [IsLocked] ";
            sql += "FROM  " + "[" + TABLE_NAME + "]";
            sql += " WHERE " + TABLE_Columns[0] + " =" + CourseID;
            sql += " AND ";
            sql += " [" + TABLE_Columns[3] + "]=" + Sessions;
            Cursor c = database.rawQuery(sql, null);
            c.moveToFirst();
            if (c.getCount() > 0)
                isLock = c.getInt(0) == 1;

            c.close();
        }
        return isLock;
    }

}
