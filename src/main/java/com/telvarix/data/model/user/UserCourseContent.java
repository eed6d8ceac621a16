/*
 * Keeps each enrolled user's progress on single pieces of course content in the local SQLite table
 * tblUserCourseContent, and moves that progress to and from the server through CourseRestService.
 * The insert and delete overrides run the CourseContent parent's write first and stop with -1 if
 * it fails; the read methods join with tblCourseContent and tblCourse to rebuild full content
 * objects. Marking content passed writes the row as unsent, posts it, and then either flags it
 * sent or recomputes progress and score from local rows. GetCourseData runs the other way: an
 * AsyncTask stores the server's course, sessions and content before it opens
 * CourseSessionsActivity. The static Telvarix fields EnrolID, SelectedCourse and UserID are shared
 * state read by the network paths, and SaveContentToDB also writes EnrolID.
 */
package com.telvarix.data.model.user;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.CourseContent;
import com.telvarix.data.model.User;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.CourseSessionsActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.ui.fragment.MyCourseFragment;
import com.telvarix.util.Telvarix;
import com.telvarix.util.Calender;
import com.telvarix.util.MyStorage;
import com.telvarix.util.Utils;
import com.foound.widget.PinnedListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Row model for one content item within one enrolment and session; the inherited content fields
 * (ID, CourseID, Session, ContentID, Type, Priority and the rest) are filled from tblCourseContent
 * when a join is read.
 */
public class UserCourseContent extends CourseContent {
    /**
     * Name of the per-user table; the SQL in the raw queries below spells it out again instead of
     * using this constant.
     */
    private final static String TABLE_NAME = "tblUserCourseContent";
    /**
     * Methods reach these columns by position, so the order is fixed: 0 EnrolID, 3 Session, 4
     * ContentID, 5 Type, 6 Passed, 7 LastVisit, 8 Score, 9 IsSend, 10 Downloaded, 11
     * CourseConentID. Inserting a name in the middle would shift every index used below.
     */
    private final static String[] TABLE_Columns = {"EnrolID", "UserID", "CourseID", "Session", "ContentID",
            "Type", "Passed", "LastVisit", "Score", "IsSend", "Downloaded", "CourseConentID"};
    public long EnrolID;
    public int UserID;
    public long CourseConentID;
    public Boolean Passed = false;
    public String LastVisit = null;
    public float Score;
    /**
     * Gson skips transient fields, so this flag never goes into the JSON posted to the server and
     * is not read from server JSON; it lives only in the local table. Boolean wrapper:
     * getContentValues and Update(list) unbox it, so it must not be null there.
     */
    public transient Boolean IsSend = false;

    /**
     * Also transient and Gson-excluded. Set to true only for content stored on the device, and
     * DeleteFile sets it back to false.
     */
    public transient Boolean Downloaded = false;

    public UserCourseContent(Context context) {
        super(context);
    }

    /**
     * Writes the parent's row first. A parent result of -1 returns at once without touching this
     * table; otherwise the result is the new row id from SQLiteDatabase.insert, or -1 if open
     * fails or the insert errors.
     */
    @Override
    public long Insert() {
        long ret = super.Insert();
        if (ret == -1L)
            return -1L;
        // The parent's id is discarded so that the value returned reflects this table's insert
        // alone.
        ret = -1L;
        if (open()) {
            ContentValues cv = getContentValues();
            ret = database.insert(TABLE_NAME, null, cv);
            close();
        }
        return ret;
    }

    /**
     * Batch version of Insert. The parent batch write must not return -1. The value returned is
     * the row id of the last insert, so an empty list returns -1: the loop never runs after ret is
     * reset.
     */
    @Override
    public long Insert(List<UserCourseContent> courseContents) {
        long ret = super.Insert(courseContents);
        if (ret == -1L)
            return -1L;
        // LastVisit is stamped with the current date for every row, whatever the incoming object
        // holds.
        ret = -1L;
        if (open()) {
            for (int i = 0; i < courseContents.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(TABLE_Columns[0], courseContents.get(i).EnrolID);
                cv.put(TABLE_Columns[1], courseContents.get(i).UserID);
                cv.put(TABLE_Columns[2], courseContents.get(i).CourseID);
                cv.put(TABLE_Columns[3], courseContents.get(i).Session);
                cv.put(TABLE_Columns[4], courseContents.get(i).ContentID);
                cv.put(TABLE_Columns[5], courseContents.get(i).Type);
                cv.put(TABLE_Columns[6], courseContents.get(i).Passed ? 1 : 0);
                cv.put(TABLE_Columns[7], Calender.GetCurrentDate());
                cv.put(TABLE_Columns[8], courseContents.get(i).Score);
                cv.put(TABLE_Columns[9], courseContents.get(i).Passed ? 1 : 0);
                // A null Downloaded leaves that column out of the row instead of unboxing it. A
                // later unboxing elsewhere would throw a NullPointerException.
                if (courseContents.get(i).Downloaded != null)
                    cv.put(TABLE_Columns[10], courseContents.get(i).Downloaded ? 1 : 0);
                cv.put(TABLE_Columns[11], courseContents.get(i).CourseConentID);
                // Each row opens no transaction of its own, and only the last insert's id survives
                // in ret.
                ret = database.insert(TABLE_NAME, null, cv);
            }
            close();
        }
        return ret;
    }

    /**
     * Removes the parent's row first, then every row of this table that has this EnrolID across
     * all sessions. Returns the number of rows deleted, or -1 if the parent delete failed or open
     * fails.
     */
    @Override
    public long Delete() {
        long ret = super.Delete();
        if (ret == -1L)
            return -1L;
        ret = -1L;
        if (open()) {
            // Only EnrolID is matched, so rows for other enrolments stay even when they share
            // content.
            ret = database.delete(TABLE_NAME, TABLE_Columns[0] + "=?",
                    new String[]{String.valueOf(EnrolID)});
            close();
        }
        return ret;
    }

    /**
     * Rewrites all twelve columns of the row keyed by EnrolID, Session and CourseConentID, and
     * stamps LastVisit with now. Returns the affected-row count; 0 means no matching row existed.
     */
    public long Update() {
        long ret = -1;
        if (open()) {
            ContentValues cv = getContentValues();
            // This key (EnrolID, Session, CourseConentID) is also used by UpdateScore,
            // UpdateDownloaded and Update(list). UpdatePassed and UpdateSend instead match
            // ContentID and Type.
            ret = database.update(TABLE_NAME, cv,
                    TABLE_Columns[0] + "=? AND " + TABLE_Columns[3] + "=? AND "
                            + TABLE_Columns[11] + "=?", new String[]{String.valueOf(EnrolID),
                            String.valueOf(Session), String.valueOf(CourseConentID)
                    });
            close();
        }
        return ret;
    }

    /**
     * Changes only the Score column, leaving Passed, IsSend and LastVisit as stored.
     */
    public long UpdateScore() {
        long ret = -1;
        if (open()) {
            ContentValues cv = new ContentValues();
            cv.put(TABLE_Columns[8], Score);
            ret = database.update(TABLE_NAME, cv,
                    TABLE_Columns[0] + "=? AND " + TABLE_Columns[3] + "=? AND "
                            + TABLE_Columns[11] + "=?", new String[]{String.valueOf(EnrolID),
                            String.valueOf(Session), String.valueOf(CourseConentID)
                    });
            close();
        }
        return ret;
    }

    /**
     * Writes the current Passed and Score fields plus a fresh LastVisit. The done argument becomes
     * the IsSend column: false keeps the row queued for sending, true marks it delivered. The
     * caller sets Passed and Score on this object before calling.
     */
    public long UpdatePassed(boolean done) {
        long ret = -1;
        if (open()) {
            ContentValues cv = new ContentValues();
            // Passed is read from the field, not from done, so calling with false still records a
            // pass if Passed is true.
            cv.put(TABLE_Columns[6], Passed ? 1 : 0);
            cv.put(TABLE_Columns[7], Calender.GetCurrentDate());
            cv.put(TABLE_Columns[8], Score);
            cv.put(TABLE_Columns[9], done ? 1 : 0);
            // Matches on EnrolID, Session, ContentID and Type, so it reaches the row even when
            // CourseConentID was never loaded into this object.
            ret = database.update(TABLE_NAME, cv,
                    TABLE_Columns[0] + "=? AND " + TABLE_Columns[3] + "=? AND "
                            + TABLE_Columns[4] + "=? AND " + TABLE_Columns[5] + "=?",
                    new String[]{String.valueOf(EnrolID), String.valueOf(Session), String.valueOf(ContentID),
                            String.valueOf(Type)
                    });
            close();
        }
        return ret;
    }

    /**
     * Marks each listed row as sent (IsSend = 1) and refreshes its LastVisit. Runs after a batch
     * post succeeds. Returns the affected count of the last row only, and -1 for an empty list.
     */
    public long UpdateSend(List<UserCourseContent> courseContents) {
        long ret = -1;
        if (open()) {
            // One ContentValues is built and reused; every row receives the same two values, so
            // reuse does not carry data between rows.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < courseContents.size(); i++) {
                cv.put(TABLE_Columns[7], Calender.GetCurrentDate());
                cv.put(TABLE_Columns[9], 1);
                // Rows are found by EnrolID, Session, ContentID and Type taken from each list
                // item, matching the rows that GetCourseConentDoNotSend returned.
                ret = database.update(TABLE_NAME, cv,
                        TABLE_Columns[0] + "=? AND " + TABLE_Columns[3] + "=? AND "
                                + TABLE_Columns[4] + "=? AND " + TABLE_Columns[5] + "=?",
                        new String[]{String.valueOf(courseContents.get(i).EnrolID),
                                String.valueOf(courseContents.get(i).Session),
                                String.valueOf(courseContents.get(i).ContentID),
                                String.valueOf(courseContents.get(i).Type)
                        });

            }

            close();
        }
        return ret;

    }

    /**
     * Batch form of Update() with the same key columns. Each item's IsSend and Downloaded are
     * unboxed, so neither may be null. Returns the last row's affected count, or -1 for an empty
     * list.
     */
    public long Update(List<UserCourseContent> courseContents) {
        long ret = -1;
        if (open()) {
            for (int i = 0; i < courseContents.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(TABLE_Columns[0], courseContents.get(i).EnrolID);
                cv.put(TABLE_Columns[1], courseContents.get(i).UserID);
                cv.put(TABLE_Columns[2], courseContents.get(i).CourseID);
                cv.put(TABLE_Columns[3], courseContents.get(i).Session);
                cv.put(TABLE_Columns[4], courseContents.get(i).ContentID);
                cv.put(TABLE_Columns[5], courseContents.get(i).Type);
                cv.put(TABLE_Columns[6], courseContents.get(i).Passed ? 1 : 0);
                cv.put(TABLE_Columns[7], Calender.GetCurrentDate());
                cv.put(TABLE_Columns[8], courseContents.get(i).Score);
                // Unlike Insert(list), this writes IsSend from the item's own flag.
                cv.put(TABLE_Columns[9], courseContents.get(i).IsSend ? 1 : 0);
                cv.put(TABLE_Columns[10], courseContents.get(i).Downloaded ? 1 : 0);
                cv.put(TABLE_Columns[11], courseContents.get(i).CourseConentID);
                ret = database.update(TABLE_NAME, cv,
                        TABLE_Columns[0] + "=? AND " + TABLE_Columns[3] + "=? AND "
                                + TABLE_Columns[11] + "=?", new String[]{
                                String.valueOf(courseContents.get(i).EnrolID),
                                String.valueOf(courseContents.get(i).Session),
                                String.valueOf(courseContents.get(i).CourseConentID)
                        });
            }
            close();
        }
        return ret;
    }

    /**
     * Changes only the Downloaded column. DeleteFile calls it after a file is removed.
     */
    public long UpdateDownloaded() {
        long ret = -1;
        if (open()) {
            ContentValues cv = new ContentValues();
            cv.put(TABLE_Columns[10], Downloaded ? 1 : 0);
            ret = database.update(TABLE_NAME, cv,
                    TABLE_Columns[0] + "=? AND " + TABLE_Columns[3] + "=? AND "
                            + TABLE_Columns[11] + "=?", new String[]{String.valueOf(EnrolID),
                            String.valueOf(Session), String.valueOf(CourseConentID)
                    });
            close();
        }
        return ret;
    }

    /**
     * Builds a full row from this object for Insert() and Update(). LastVisit is always the
     * current date, not the LastVisit field.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_Columns[0], EnrolID);
        cv.put(TABLE_Columns[1], UserID);
        cv.put(TABLE_Columns[2], CourseID);
        cv.put(TABLE_Columns[3], Session);
        cv.put(TABLE_Columns[4], ContentID);
        cv.put(TABLE_Columns[5], Type);
        // Passed, IsSend and Downloaded are Boolean objects; the ternaries unbox them and throw a
        // NullPointerException if any is null.
        cv.put(TABLE_Columns[6], Passed ? 1 : 0);
        cv.put(TABLE_Columns[7], Calender.GetCurrentDate());
        cv.put(TABLE_Columns[8], Score);
        cv.put(TABLE_Columns[9], IsSend ? 1 : 0);
        cv.put(TABLE_Columns[10], Downloaded ? 1 : 0);
        cv.put(TABLE_Columns[11], CourseConentID);
        return cv;
    }

    /**
     * Returns the content of one session of an enrolment, joined with its tblCourseContent row and
     * ordered by Priority. Query failures are not caught; if open fails the list is empty.
     */
    public ArrayList<UserCourseContent> GetCourseConent(long enrolID, long session) {
        ArrayList<UserCourseContent> list = new ArrayList<>();
        if (open()) {

            // The column order of this SELECT is what setCourseContent reads by index: the
            // course-content columns first, then EnrolID through CourseConentID at positions 11 to
            // 17.
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("SELECT [tblCourseContent].*,[EnrolID],[UserID]," +
                    "[Passed],[LastVisit],[Score],[Downloaded],[CourseConentID] FROM [tblCourseContent] INNER JOIN " +
                    "[tblUserCourseContent] ON [tblUserCourseContent].CourseConentID = [tblCourseContent].ID WHERE " +
                    "[EnrolID] = " + enrolID + " AND [tblUserCourseContent].[Session] = " + session + " ORDER BY" +
                    " Priority ASC", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserCourseContent course = cursorToCourseContent(cursor);
                list.add(course);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Collects the rows of an enrolment that still need attention: passed but not yet sent, or
     * downloaded. Only this table is read, so the inherited content fields such as Title stay
     * unset.
     */
    public ArrayList<UserCourseContent> GetCourseConent(long enrolID) {
        ArrayList<UserCourseContent> list = new ArrayList<>();
        if (open()) {
            // The twelve selected columns line up with cursorToUserCourseContent's indices 0 to
            // 11.
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("SELECT [EnrolID],[CourseID], [Session], [ContentID], [Type]," +
                            "[UserID],[Passed],[LastVisit],[Score],[Downloaded],[CourseConentID],[IsSend] " +
                            "FROM  [tblUserCourseContent] " +
                            " WHERE (([Passed] = 1 AND [IsSend] = 0) OR [Downloaded]= 1) AND [EnrolID] = " +
                            enrolID, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserCourseContent course = cursorToUserCourseContent(cursor);
                list.add(course);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Lists every downloaded item of a user across all enrolments, with the course name attached,
     * ordered by course and then session so that the list can be grouped.
     */
    public ArrayList<UserCourseContent> GetMyDownloaded(long userID) {
        ArrayList<UserCourseContent> list = new ArrayList<>();
        if (open()) {

            // The join conditions are in the WHERE clause. The extra [tblCourse].[Name] column
            // comes last at index 18, after the 18 columns setCourseContent expects.
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("SELECT [tblCourseContent].*,[EnrolID],[UserID]," +
                    "[Passed],[LastVisit],[Score],[Downloaded],[CourseConentID],[tblCourse].[Name] FROM [tblCourseContent] ," +
                    "[tblUserCourseContent],[tblCourse]" +
                    " WHERE [tblUserCourseContent].CourseConentID = [tblCourseContent].ID AND [tblCourse].CourseID=[tblCourseContent].CourseID AND" +
                    " [UserID] = " + userID + " AND [Downloaded] = 1 ORDER BY [tblCourse].[CourseID],[Session] ASC", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserCourseContent course = cursorToMyDownload(cursor);
                list.add(course);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Finds the user's passed rows that are not yet flagged sent. SendContent posts them as one
     * batch.
     */
    public ArrayList<UserCourseContent> GetCourseConentDoNotSend(long userID) {
        ArrayList<UserCourseContent> list = new ArrayList<>();
        if (open()) {

            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("SELECT [EnrolID],[CourseID], [Session], [ContentID], [Type],[UserID]," +
                    "[Passed],[LastVisit],[Score],[Downloaded],[CourseConentID],[IsSend] FROM  [tblUserCourseContent] " +
                    " WHERE [Passed] = 1 AND [IsSend] = 0 AND [UserID] = " + userID, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserCourseContent course = cursorToUserCourseContent(cursor);
                list.add(course);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Counts the rows of one enrolment by fetching them and taking the cursor size; if open fails
     * the result is 0.
     */
    public int GetCount(long enrolID) {
        int count = 0;
        if (open()) {
            Cursor cursor = database.query(TABLE_NAME, TABLE_Columns, TABLE_Columns[0] + "=?",
                    new String[]{String.valueOf(enrolID)}, null, null, null);
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        return count;

    }

    /**
     * Returns -1 when the database can't be opened, otherwise the COUNT(*) of rows with that
     * enrolment and content type, across all sessions.
     */
    public int GetNumberOfContentType(long enrolID, int contentType) {
        int count = -1;
        if (open()) {
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("SELECT  COUNT(*) AS cnt FROM [tblUserCourseContent] "
                    + " WHERE [EnrolID]=" + enrolID + " AND [Type]=" + contentType, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Gives the percentage of passed items in one session as a whole number. File and Point
     * content types are left out of both the numerator and the denominator.
     */
    int GetProgress(long enrolID, int session) {
        float sum = 0;
        if (open()) {
            // The first condition uses the column constant; the rest name the columns inline. The
            // four arguments bind to the four placeholders in order.
            Cursor cursor = database.query(TABLE_NAME, TABLE_Columns, TABLE_Columns[0] + "=? AND [Session]=? AND [Type]<>? AND [Type]<>?",
                    new String[]{String.valueOf(enrolID),
                            String.valueOf(session),
                            String.valueOf(Telvarix.ContentType.File.index()),
                            String.valueOf(Telvarix.ContentType.Point.index())}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Index 6 is Passed, because the query asked for TABLE_Columns in their declared
                // order.
                if (cursor.getInt(6) == 1)
                    sum++;

                cursor.moveToNext();
            }
            // Example: 3 passed out of 4 counted rows gives 3/4*100 = 75; 2 of 3 gives 66.67,
            // which Math.round turns into 67.
            sum = (sum / cursor.getCount()) * 100;
            cursor.close();
        }
        return Math.round(sum);
    }

    /**
     * Builds an object from a joined content row, as read by GetCourseConent(enrolID, session).
     */
    private UserCourseContent cursorToCourseContent(Cursor cursor) {
        UserCourseContent course = new UserCourseContent(mContext);
        setCourseContent(cursor, course);

        return course;

    }

    /**
     * Relies on tblCourseContent.* yielding exactly eleven columns in the order ID, CourseID,
     * Session, ContentID, Title, Type, Priority, PrerequisiteID, IsFree, IsDownloadable, URL. A
     * schema change there would shift every index below.
     */
    private void setCourseContent(Cursor cursor, UserCourseContent course) {
        course.ID = cursor.getInt(0);
        course.CourseID = cursor.getLong(1);
        course.Session = cursor.getLong(2);
        course.ContentID = cursor.getLong(3);
        course.Title = cursor.getString(4);
        course.Type = cursor.getInt(5);
        course.Priority = cursor.getInt(6);
        course.PrerequisiteID = cursor.getLong(7);
        course.IsFree = cursor.getInt(8) == 1;
        course.IsDownloadable = cursor.getInt(9) == 1;
        course.setURL(cursor.getString(10));
        // From index 11 on, the values come from the user-table columns listed after the star in
        // the SELECT.
        course.EnrolID = cursor.getInt(11);
        course.UserID = cursor.getInt(12);
        course.Passed = cursor.getInt(13) == 1;
        course.LastVisit = cursor.getString(14);
        course.Score = cursor.getFloat(15);
        course.Downloaded = cursor.getInt(16) == 1;
        course.CourseConentID = cursor.getInt(17);
    }

    /**
     * Same mapping as setCourseContent, plus the course name that only GetMyDownloaded's query
     * supplies.
     */
    private UserCourseContent cursorToMyDownload(Cursor cursor) {
        UserCourseContent course = new UserCourseContent(mContext);
        setCourseContent(cursor, course);
        course.CourseName = cursor.getString(18);

        return course;

    }

    /**
     * Maps the twelve-column user-table queries. Indices follow their SELECT order, which differs
     * from TABLE_Columns: Type is at 4 here, not 5.
     */
    private UserCourseContent cursorToUserCourseContent(Cursor cursor) {
        UserCourseContent course = new UserCourseContent(mContext);
        course.EnrolID = cursor.getInt(0);
        course.CourseID = cursor.getLong(1);
        course.Session = cursor.getLong(2);
        course.ContentID = cursor.getLong(3);
        course.Type = cursor.getInt(4);
        course.UserID = cursor.getInt(5);
        course.Passed = cursor.getInt(6) == 1;
        course.LastVisit = cursor.getString(7);
        course.Score = cursor.getFloat(8);
        course.Downloaded = cursor.getInt(9) == 1;
        course.CourseConentID = cursor.getInt(10);
        course.IsSend = (cursor.getInt(11) == 1);
        return course;
    }

    /**
     * Sets LastVisit to SQLite's date('now') for every row with this course and session. Rows are
     * matched by CourseID, not EnrolID, so all enrolments of that course are updated.
     */
    public int UpdateLastVisitSessionRoutine(long courseID, long session) {
        Cursor cursor = null;
        if (open()) {
            // The ids are longs joined straight into the SQL text, so the statement holds only
            // digits for them.
            String update = "UPDATE " + TABLE_NAME
                    + " SET "
                    + TABLE_Columns[7] + " =  date('now') "
                    + " WHERE "
                    + TABLE_Columns[2] + "=" + courseID + " AND "
                    + TABLE_Columns[3] + "=" + session;
            cursor = database.rawQuery(update, null);
        }
        // The count is the size of the cursor returned for the UPDATE statement, not a count of
        // changed rows.
        int count = cursor.getCount();
        close();
        cursor.close();

        return count;
    }

    /**
     * Returns -1 when the database can't be opened, otherwise the COUNT(*) of rows matching the
     * enrolment, session and content type.
     */
    public int GetNumberPassedByContent(long enrolID, int session, int contentType) {
        int count = -1;
        if (open()) {
            @SuppressLint("Recycle") Cursor cursor = database.rawQuery("SELECT  COUNT(*) AS cnt FROM [tblUserCourseContent] "
                    + " WHERE [EnrolID]=" + enrolID + " AND [Session]= " + session + " AND [Type]=" + contentType, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Computes the local progress of an enrolment as a percentage, used when posting to the server
     * fails. File and Point rows are excluded, as in GetProgress.
     */
    private float CalculateProgress(long enrolID) {
        float progress = 0;
        if (open()) {
            Cursor cursor = database.rawQuery("SELECT  COUNT(*) cnt FROM [tblUserCourseContent] "
                            + " WHERE [EnrolID]=? AND  [Type]<> ? AND [Type]<> ? AND [Passed] = 1",
                    new String[]{String.valueOf(enrolID), String.valueOf(Telvarix.ContentType.File.index()),
                            String.valueOf(Telvarix.ContentType.Point.index())});
            cursor.moveToFirst();
            int passedCount = cursor.getInt(0);
            // With no passed rows, progress stays 0 and the second query is skipped, so the total
            // is never needed as a divisor.
            if (passedCount > 0) {
                cursor = database.rawQuery("SELECT  COUNT(*) cnt FROM [tblUserCourseContent] "
                                + " WHERE [EnrolID]=? AND  [Type]<> ? AND [Type]<> ?",
                        new String[]{String.valueOf(enrolID), String.valueOf(Telvarix.ContentType.File.index()),
                                String.valueOf(Telvarix.ContentType.Point.index())});
                cursor.moveToFirst();
                // Integer division is done before the float conversion. Example: 2 passed of 3
                // gives 200/3 = 66, returned as 66.0 rather than 66.67.
                progress = (passedCount * 100) / (cursor.getInt(0));
            }
            cursor.close();
        }
        return progress;
    }

    /**
     * Averages the score of the passed, non-File, non-Point rows of an enrolment over all such
     * rows, passed or not. Used in the error path of PassedContent.
     */
    private float CalculateScore(long enrolID) {
        float score = 0;
        if (open()) {
            Cursor cursor = database.rawQuery("SELECT  SUM([Score]) FROM [tblUserCourseContent] "
                            + " WHERE [EnrolID]=? AND  [Type]<> ? AND [Type]<> ? AND [Passed] = 1",
                    new String[]{String.valueOf(enrolID), String.valueOf(Telvarix.ContentType.File.index()),
                            String.valueOf(Telvarix.ContentType.Point.index())});
            cursor.moveToFirst();
            // The SUM is read with getInt, and a sum of 0 or below returns a score of 0 without
            // running the count query.
            int scoreSum = cursor.getInt(0);
            if (scoreSum > 0) {
                cursor = database.rawQuery("SELECT  COUNT(*) cnt FROM [tblUserCourseContent] "
                                + " WHERE [EnrolID]=? AND  [Type]<> ? AND [Type]<> ?",
                        new String[]{String.valueOf(enrolID), String.valueOf(Telvarix.ContentType.File.index()),
                                String.valueOf(Telvarix.ContentType.Point.index())});
                cursor.moveToFirst();
                // Both operands are ints. Example: a summed score of 250 over 3 counted rows gives
                // 83, then 83.0.
                score = scoreSum / (cursor.getInt(0));
            }
            cursor.close();
        }
        return score;
    }

    /**
     * Reports this single item as passed. It is serialized in a one-element list, saved locally as
     * unsent, then posted; the callbacks decide whether it ends up marked sent.
     */
    public void PassedContent() {
        Gson gson = new Gson();
        List<UserCourseContent> lstUserContent = new ArrayList<>();
        lstUserContent.add(this);
        String jsonUserContent = gson.toJson(lstUserContent);
        // Kept as passed and unsent until a post succeeds, whether or not a callback comes.
        UpdatePassed(false);
        // The final true is passed through to PostUserCourseContent as its last argument, the same
        // slot that showProgress fills in the batch overload.
        new CourseRestService(mContext).PostUserCourseContent(new CourseRestService.PostUserContentReady() {
            @Override
            public void onPostUserContentReady(float progress, float score) {
                UserCourses userCourse = new UserCourses(mContext);
                userCourse.EnrolID = Telvarix.EnrolID;
                userCourse.UserProgress = progress;
                userCourse.UserScore = score;
                // Flips IsSend to 1 for this row, so GetCourseConentDoNotSend will no longer pick
                // it up. The course last-update is then fetched again.
                UpdatePassed(true);
                SetUserCourseLastUpdate();
                userCourse.UpdateProgress();
                MyCourseFragment.myCourseChanged = true;
            }

            @Override
            public void error(int code) {
                UserCourses userCourse = new UserCourses(mContext);
                UpdatePassed(false);
                userCourse.EnrolID = Telvarix.EnrolID;
                // Both values are computed from the table for Telvarix.EnrolID, which the
                // UpdatePassed(false) call above has already refreshed.
                userCourse.UserProgress = CalculateProgress(Telvarix.EnrolID);
                userCourse.UserScore = CalculateScore(Telvarix.EnrolID);
                userCourse.UpdateProgress();
                MyCourseFragment.myCourseChanged = true;
            }

            @Override
            public void success(String result) {

            }

            @Override
            public void unAuthorized() {

            }
        }, jsonUserContent, true);

    }

    /**
     * Posts a batch of rows and, when the server answers, marks all of them sent and refreshes the
     * course last-update. On error nothing changes locally, so the rows stay queued.
     */
    public void PassedContent(final List<UserCourseContent> lstUserContent, boolean showProgress) {
        Gson gson = new Gson();
        String jsonUserContent = gson.toJson(lstUserContent);
        new CourseRestService(mContext).PostUserCourseContent(new CourseRestService.PostUserContentReady() {
            @Override
            public void onPostUserContentReady(float progress, float score) {
                // The list captured here is the one that was serialized, so exactly the posted
                // rows are flagged sent.
                UpdateSend(lstUserContent);
                SetUserCourseLastUpdate();
            }


            @Override
            public void error(int code) {
            }

            @Override
            public void success(String result) {

            }

            @Override
            public void unAuthorized() {

            }
        }, jsonUserContent, showProgress);
    }

    /**
     * Asks the server for the course's and the user's last-update values and stores them against
     * Telvarix.SelectedCourse and Telvarix.EnrolID.
     */
    private void SetUserCourseLastUpdate() {
        new CourseRestService(mContext).GetCourseLastUpdate(new CourseRestService.CourseLastUpdateReady() {
            @Override
            public void onCourseLastUpdateReady(String lastDate) {
                // A null answer leaves both stored values unchanged.
                if (lastDate == null)
                {
                    return;
                }
                UserCourses userCourse = new UserCourses(mContext);
                // Both ids are read from the static Telvarix state, so nothing is saved until an
                // enrolment and a course have been selected.
                if (Telvarix.EnrolID == 0 || Telvarix.SelectedCourse == 0)
                    return;
                // The answer holds two parts separated by a semicolon: the first is the course's
                // last update, the second the user's. With fewer than two parts nothing is stored,
                // and parts after the second are ignored.
                String[] values = lastDate.split(";");
                if (values.length > 1) {
                    String lastUpdate = values[0];
                    String userLastUpdate = values[1];
                    userCourse.SetCourseLastUpdate(lastUpdate, Telvarix.SelectedCourse);
                    userCourse.SetUserCourseLastUpdate(userLastUpdate, Telvarix.EnrolID);
                }

            }

            @Override
            public void success(String response) {

            }

            @Override
            public void error(int code) {
            }

            @Override
            public void unAuthorized() {

            }
        }, Telvarix.SelectedCourse, Telvarix.EnrolID);
    }

    /**
     * Downloads the user's content and sessions for the selected course, writes them with
     * SaveContentToDB, then opens the sessions screen. Nothing happens when there is no
     * connection.
     */
    public void GetCourseData(final FrameLayout progressBarLayout, final String jsonCourseSelected) {
        if (Telvarix.IsConnected(mContext)) {

            CourseRestService service = new CourseRestService(mContext);
            // The arguments after the callback are the static EnrolID and SelectedCourse and true,
            // so the enrolment must be set before this call.
            service.getUserCourseContentWithSessions(new CourseRestService.GetUserCourseContentWithSessionsReady() {
                @Override
                public void onGetUserCourseContentWithSessionsReady(String jsonUserCourseContent) {
                    new SaveContentToDB(mContext, jsonUserCourseContent, jsonCourseSelected, progressBarLayout).execute();
                }

                @Override
                public void error(int code) {

                    Toast.makeText(mContext,
                            mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();

                }

                @Override
                public void success(String result) {

                }

                // An unauthorized answer sends the user to SignInActivity; this overload alone
                // reacts this way.
                @Override
                public void unAuthorized() {
                    Intent intent = new Intent(mContext, SignInActivity.class);
                    mContext.startActivity(intent);
                }
            }, Telvarix.EnrolID, Telvarix.SelectedCourse, true);
        }
    }

    /**
     * Refresh variant used from a list screen. It runs UpdateContentInDB, which updates stored
     * progress instead of inserting the course, and it re-enables the list view on error. An
     * unauthorized answer is ignored.
     */
    public void GetCourseData(final FrameLayout progressBarLayout, final String jsonCourseSelected, final PinnedListView listView) {
        if (Telvarix.IsConnected(mContext)) {

            CourseRestService service = new CourseRestService(mContext);
            service.getUserCourseContentWithSessions(new CourseRestService.GetUserCourseContentWithSessionsReady() {
                @Override
                public void onGetUserCourseContentWithSessionsReady(String jsonUserCourseContent) {
                    new UpdateContentInDB(mContext, jsonUserCourseContent, jsonCourseSelected, progressBarLayout,
                            listView).execute();
                }

                @Override
                public void error(int code) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                    // The caller is expected to disable the list before the request; both this
                    // error path and UpdateContentInDB.onPostExecute enable it again.
                    listView.setEnabled(true);
                }

                @Override
                public void success(String result) {

                }

                @Override
                public void unAuthorized() {

                }
            }, Telvarix.EnrolID, Telvarix.SelectedCourse, false);
        }
    }

    /**
     * Background task that stores a freshly fetched course, then opens CourseSessionsActivity with
     * the selected course JSON. It shows progressBarLayout before it runs and hides it afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    class SaveContentToDB extends AsyncTask<Integer, Integer, String> {
        String jsonCourseSelected, contentWithSession;
        Context context;
        FrameLayout progressBarLayout;

        SaveContentToDB(Context c, String json, String courseSelected, FrameLayout layout) {
            context = c;
            contentWithSession = json;
            progressBarLayout = layout;
            jsonCourseSelected = courseSelected;
        }

        /**
         * Parses the server JSON and writes the enrolment, its sessions and, once the last-update
         * answer arrives, its content. The JSON must contain at least one UserCourses entry,
         * because get(0) is not guarded.
         */
        @Override
        protected String doInBackground(Integer... params) {
            Gson gson = new Gson();
            Type type = new TypeToken<SessionContentCourse>() {
            }.getType();
            final SessionContentCourse sessionContentCourse = gson.fromJson(contentWithSession, type);
            // Only the first UserCourses entry is used. It gets this object's context because Gson
            // builds it without one.
            UserCourses userCourse = sessionContentCourse.UserCourses.get(0);
            userCourse.mContext = mContext;
            userCourse.UserProgress = sessionContentCourse.UserCourses.get(0).UserProgress;
            userCourse.UserScore = sessionContentCourse.UserCourses.get(0).UserScore;
            // Update returns the affected-row count, so 0 means the enrolment is not stored yet
            // and it is inserted instead.
            long result = userCourse.Update();
            if (result <= 0)
                userCourse.Insert();
            // The static enrolment id is replaced with the server's value, so the session delete
            // below and later calls use that id.
            Telvarix.EnrolID = userCourse.EnrolID;
            // Sessions are replaced as a whole: the old ones for the enrolment are deleted before
            // the new ones are inserted, and an empty or missing list keeps the stored sessions.
            if (sessionContentCourse.UserSessions != null && sessionContentCourse.UserSessions.size() > 0) {
                UserSessions session = new UserSessions(mContext);
                session.Delete(Telvarix.EnrolID);
                session.Insert(sessionContentCourse.UserSessions);
            }

            // The content list is handed to Sync only inside this callback, and only when the
            // last-update answer is non-empty.
            new CourseRestService(mContext).GetCourseLastUpdate(new CourseRestService.CourseLastUpdateReady() {
                @Override
                public void onCourseLastUpdateReady(String lastDate) {
                    if (lastDate!=null&&!lastDate.equals(""))
                    {
                        UserCourses userCourses=new UserCourses(mContext);

                        String[] values = lastDate.split(";");
                        if (values.length > 1) {
                            String lastUpdate = values[0];
                            String userLastUpdate = values[1];
                            userCourses.SetCourseLastUpdate(lastUpdate, Telvarix.SelectedCourse);
                            userCourses.SetUserCourseLastUpdate(userLastUpdate, Telvarix.EnrolID);
                        }
                        // Runs even when the answer has fewer than two parts, so the content is
                        // saved even if no last-update values are stored.
                        Sync(sessionContentCourse.UserCourseContents,context);
                    }
                }

                @Override
                public void success(String response) {

                }

                @Override
                public void error(int code) {
                }

                @Override
                public void unAuthorized() {

                }
            }, userCourse.CourseID, Telvarix.EnrolID);
            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        /**
         * Uses FLAG_ACTIVITY_NEW_TASK because context may not be an Activity. The course JSON
         * travels under the "Course" extra.
         */
        @Override
        protected void onPostExecute(String result) {
            Intent intent = new Intent(context, CourseSessionsActivity.class);
            intent.putExtra("Course", jsonCourseSelected);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            progressBarLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh task: updates stored progress, replaces sessions and syncs the content, then reopens
     * CourseSessionsActivity and re-enables the list.
     */
    @SuppressLint("StaticFieldLeak")
    class UpdateContentInDB extends AsyncTask<Integer, Integer, String> {
        String jsonCourseSelected, contentWithSession;
        Context context;
        FrameLayout progressBarLayout;
        PinnedListView listView;

        UpdateContentInDB(Context c, String json, String courseSelected, FrameLayout layout, PinnedListView list) {
            context = c;
            contentWithSession = json;
            progressBarLayout = layout;
            jsonCourseSelected = courseSelected;
            listView = list;
        }

        @Override
        protected String doInBackground(Integer... params) {
            Gson gson = new Gson();
            Type type = new TypeToken<SessionContentCourse>() {
            }.getType();
            SessionContentCourse sessionContentCourse = gson.fromJson(contentWithSession, type);
            // A response without UserCourses skips the writes, but onPostExecute still starts the
            // activity and re-enables the list.
            if (sessionContentCourse.UserCourses == null)
                return null;
            UserCourses userCourse = sessionContentCourse.UserCourses.get(0);
            userCourse.mContext = mContext;
            userCourse.UserProgress = sessionContentCourse.UserCourses.get(0).UserProgress;
            userCourse.UserScore = sessionContentCourse.UserCourses.get(0).UserScore;
            // Only the progress fields are saved here; unlike SaveContentToDB, it never inserts
            // the enrolment and never changes Telvarix.EnrolID.
            userCourse.UpdateProgress();
            if (sessionContentCourse.UserSessions != null && sessionContentCourse.UserSessions.size() > 0) {
                UserSessions session = new UserSessions(mContext);
                session.Delete(Telvarix.EnrolID);
                session.Insert(sessionContentCourse.UserSessions);
            }
            // Sync runs at once here, without waiting for a last-update answer.
            Sync(sessionContentCourse.UserCourseContents, context);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        /**
         * progressBarLayout is null-checked here but not in onPreExecute, so it must be non-null
         * for this task anyway.
         */
        @Override
        protected void onPostExecute(String result) {
            Intent intent = new Intent(context, CourseSessionsActivity.class);
            intent.putExtra("Course", jsonCourseSelected);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (progressBarLayout != null)
                progressBarLayout.setVisibility(View.GONE);
            listView.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes a downloaded content file from the session content folder and clears its Downloaded
     * flag in the table. The file name comes from the item's ContentID, Type, CourseID and
     * Session.
     */
    public void DeleteFile(UserCourseContent contentItem) {
        String fileName = Telvarix.CreateFileName(contentItem.ContentID, contentItem.Type,
                contentItem.CourseID, contentItem.Session);
        final String path = Utils.GetSessionContentPath() + fileName;
        // When storage is unavailable or the file is missing, the row keeps Downloaded as it was.
        if (MyStorage.CheckSDCardStatus()) {
            boolean exists = MyStorage.IsExists(path, mContext);
            if (exists) {
                try {
                    MyStorage.DeleteFile(MyStorage.getAbsolutePath(path, mContext));
                    // The flag is cleared only after the delete returns without an IOException;
                    // mContext is set so that UpdateDownloaded can open the database from the
                    // passed item.
                    contentItem.Downloaded = false;
                    contentItem.mContext = mContext;
                    contentItem.UpdateDownloaded();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry point for re-sending queued progress: it does this only when the user is logged in and
     * connected, and it reads Telvarix.UserID for the lookup.
     */
    public static void SendContent(Context context) {
        if (User.UserStatus.Logged == Telvarix.UserStatus &&
                Telvarix.IsConnected(context)) {
            UserCourseContent userContent = new UserCourseContent(context);
            ArrayList<UserCourseContent> listUserContent =
                    userContent.GetCourseConentDoNotSend(Telvarix.UserID);
            // An empty queue posts nothing. Otherwise every unsent passed row goes out in one
            // request with the progress indicator on.
            if (listUserContent != null && listUserContent.size() > 0)
                userContent.PassedContent(listUserContent, true);
        }
    }

}
