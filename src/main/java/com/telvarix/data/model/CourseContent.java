/*
 * Writes course content rows in tblCourseContent from this object's fields or from a list of
 * UserCourseContent items, and deletes them per course. Each instance method opens the connection
 * inherited from Database, closes it afterwards, and swallows any thrown error, so -1 means
 * nothing ran. The static Sync rebuilds the per-enrolment user content through UserCourseContent,
 * using the IDs held in Telvarix.
 */
package com.telvarix.data.model;

import android.content.ContentValues;
import android.content.Context;

import com.telvarix.data.model.user.UserCourseContent;
import com.telvarix.util.Telvarix;

import java.util.ArrayList;
import java.util.List;

public class CourseContent extends Database {
    private static final String TABLE_NAME = "tblCourseContent";

    /**
     * GetContentValues, Insert(List) and Delete use these indices directly, so the order must
     * match their puts.
     */
    private static final String[] TABLE_Columns = new String[]{
            "ID",
            "CourseID",
            "Session",
            "ContentID",
            "Title",
            "Type",
            "Priority",
            "PrerequisiteID",
            "IsFree",
            "IsDownloadable",
            "URL",
    };

    public int ID;
    public long CourseID;
    public long Session;
    public long ContentID;
    public String Title;
    public int Type;
    public int Priority;
    public long PrerequisiteID;
    public boolean IsFree;
    public boolean IsDownloadable;

    public String CourseName;

    /**
     * Holds the raw value, and getURL returns a normalized copy of it.
     */
    private String URL;

    public String getURL() {
        if (URL != null) {
            return URL.replace(" ", "%20").replace("http://http://", "http://");
        } else {
            return "";
        }
    }

    public void setURL(String value) {
        URL = value;
    }

    public CourseContent(Context context) {
        super(context);
        // Repeats the assignment already made by the Database constructor.
        mContext = context;
    }

    /**
     * Any Throwable, including the SQLException that open() declares, is caught and dropped. ret
     * then keeps -1 unless insert had already returned.
     */
    public long Insert() {
        long ret = -1;
        try {
            if (open()) {
                ContentValues initialValues = GetContentValues();
                ret = database.insert(TABLE_NAME, null, initialValues);

                close();
            }
        } catch (Throwable ignored) {
        }
        return ret;
    }


    private ContentValues GetContentValues() {
        ContentValues initialValues = new ContentValues();

        initialValues.put(TABLE_Columns[0], this.ID);
        initialValues.put(TABLE_Columns[1], this.CourseID);
        initialValues.put(TABLE_Columns[2], this.Session);
        initialValues.put(TABLE_Columns[3], this.ContentID);
        initialValues.put(TABLE_Columns[4], this.Title);
        initialValues.put(TABLE_Columns[5], this.Type);
        initialValues.put(TABLE_Columns[6], this.Priority);
        initialValues.put(TABLE_Columns[7], this.PrerequisiteID);
        initialValues.put(TABLE_Columns[8], this.IsFree);
        initialValues.put(TABLE_Columns[9], this.IsDownloadable);
        // Writes the raw URL field, not getURL(), so this single-row insert stores the URL without
        // the %20 and prefix normalization that Insert(List) applies.
        initialValues.put(TABLE_Columns[10], this.URL);

        return initialValues;

    }

    /**
     * ret keeps the row ID of the last insert, and an empty list returns -1. Rows inserted before
     * a thrown error stay in the table.
     */
    public long Insert(List<UserCourseContent> List) {
        long ret = -1;

        try {
            if (open()) {
                for (int i = 0; i < List.size(); i++) {
                    ContentValues initialValues = new ContentValues();

                    initialValues.put(TABLE_Columns[0], List.get(i).ID);
                    initialValues.put(TABLE_Columns[1], List.get(i).CourseID);
                    initialValues.put(TABLE_Columns[2], List.get(i).Session);
                    initialValues.put(TABLE_Columns[3], List.get(i).ContentID);
                    initialValues.put(TABLE_Columns[4], List.get(i).Title);
                    initialValues.put(TABLE_Columns[5], List.get(i).Type);
                    initialValues.put(TABLE_Columns[6], List.get(i).Priority);
                    initialValues.put(TABLE_Columns[7], List.get(i).PrerequisiteID);
                    initialValues.put(TABLE_Columns[8], List.get(i).IsFree);
                    initialValues.put(TABLE_Columns[9], List.get(i).IsDownloadable);
                    initialValues.put(TABLE_Columns[10], List.get(i).getURL());

                    ret = database.insert(TABLE_NAME, null, initialValues);

                }
                close();
            }
        } catch (Exception ignored) {
        } catch (Throwable ignored) {
        }
        return ret;
    }

    /**
     * Removes every content row whose CourseID equals this.CourseID, not a single item, and
     * returns the number of rows deleted.
     */
    public long Delete() {

        long ret = -1;
        try {
            if (open()) {
                String whereClause = TABLE_Columns[1] + "=?";
                String[] whereArgs = new String[]{String.valueOf(this.CourseID)};
                ret = database.delete(TABLE_NAME, whereClause, whereArgs);
                close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable t) {

        }
        return ret;
    }

    public enum ContentType {
        Movie,
        Exam,
        File;
    }

    /**
     * Replaces the stored user content for Telvarix.EnrolID and Telvarix.SelectedCourse with list. The
     * old rows must be read before Delete removes them. If there were any, they are passed to
     * Update after Insert, so the update reaches the newly inserted rows.
     */
    public static void Sync(ArrayList<UserCourseContent> list, Context mContext) {
        UserCourseContent usercontent = new UserCourseContent(mContext);
        usercontent.mContext = mContext;
        // This read must come before Delete, while the stored rows still exist.
        List<UserCourseContent> storedContents = usercontent.GetCourseConent(Telvarix.EnrolID);
        usercontent.EnrolID = Telvarix.EnrolID;
        usercontent.CourseID = Telvarix.SelectedCourse;
        usercontent.Delete();
        // Both branches set the same EnrolID and UserID and insert the same list.
        if (storedContents.size() == 0) {
            usercontent.EnrolID = Telvarix.EnrolID;
            usercontent.UserID = Telvarix.UserID;
            usercontent.Insert(list);
        } else {
            usercontent.EnrolID = Telvarix.EnrolID;
            usercontent.UserID = Telvarix.UserID;
            usercontent.Insert(list);

            usercontent.EnrolID = Telvarix.EnrolID;
            usercontent.UserID = Telvarix.UserID;
            usercontent.Update(storedContents);
        }
    }

}
