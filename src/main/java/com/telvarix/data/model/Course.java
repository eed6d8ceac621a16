/*
 * Maps course rows in tblCourse to and from public fields, with column names held in TABLE_Columns
 * and always addressed by index. Single-course writes build their values in GetContentValues,
 * while the list-based Insert and Update copy the same fields from UserCourses items. LastUpdate
 * (index 21) is written only by Insert, Insert(List) and SetCourseLastUpdate, and read back by
 * GetCourseLastUpdate. Each write method opens the connection inherited from Database, closes it
 * before returning, and returns -1 when open() fails. The display helpers wrap numbers in <b>
 * tags.
 */
package com.telvarix.data.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telvarix.R;
import com.telvarix.data.model.user.UserCourses;
import com.telvarix.util.ShamsiCalender;

import java.util.List;

public class Course extends Database {
    public static final String TABLE_NAME = "tblCourse";

    /**
     * The order of this array is a contract, because every put in this class and the column
     * upgrades in Database use indices: 21 is LastUpdate, and 24 to 30 are the columns Database
     * adds when they are missing. Inserting or reordering an entry shifts all of them.
     */
    public static final String[] TABLE_Columns = new String[]{

    "CourseID", "Name", "CourseLength", "CourseFee", "ImageURL", "CourseUsage",
            "CourseObjectives", "CourseAudience", "TeacherID",
            "TeacherName", "IntroductionMovie", "Status", "GroupName",
            "NumberOfSession", "CourseLengthDay", "Introduction",
            "MovieScore", "ExamScore", "ExerciseScore",
            "OfflineSessionScore", "MinScore", "LastUpdate", "TeacherImage", "TeacherTitle",
            "HasCertificate", "OldCourseFee", "Discountable","UnLimit", "Rating", "CommentCount", "RatingCount"

    };

    public long CourseID;
    public String Name;
    public int CourseLength;
    public int CourseFee;
    public String CourseUsage;
    public String CourseObjectives;
    public String CourseAudience;
    public long TeacherID;
    public String TeacherName;
    public String GroupName;
    public int NumberOfSession;
    public int CourseLengthDay;
    public String Introduction;
    public int MovieScore;
    public int ExamScore;
    public int ExerciseScore;
    /**
     * Stored in the "LastUpdate" column (index 21), not in a column named after the field.
     */
    public String CourseLastUpdate;
    public int OfflineSessionScore;
    public int MinScore;
    /**
     * Boxed, so it can be null and is then put into ContentValues as a null value.
     */
    public Boolean Status;
    private String TeacherImage;
    public String TeacherTitle;
    public boolean HasCertificate, Discountable;
    public boolean UnLimit;
    public int OldCourseFee;
    public float Rating;
    public int CommentCount;
    public  int RatingCount;

    /**
     * Reaches the IntroductionMovie column (index 10) only through getMovieURL.
     */
    private String MovieURL;

    /**
     * Example: CourseLength 12 gives the equivalent string, then " <b>12</b> ", then the
     * course_hour and training strings separated by a space.
     */
    public String getCourseLength(Context context) {
        return context.getString(R.string.equivalent) + " <b>" + String.valueOf(CourseLength) + "</b> " + context.getString(R.string.course_hour) + " " + context.getString(R.string.training);
    }
    /**
     * Example: CourseLengthDay 5 yields "<b>5</b> " followed by the Day string.
     */
    public String getCourseLengthDay(Context context) {
        return "<b>" + String.valueOf(CourseLengthDay) + "</b> " + context.getString(R.string.Day);
    }

    private String ImageURL;

    public Course(Context context) {
        super(context);
    }

    public String getImageURL() {
        if (ImageURL != null) {
            return ImageURL.replace(" ", "%20").replace("http://http://", "http://");
        } else {
            return "";
        }
    }

    public void setImageURL(String url) {
        ImageURL = url;
    }

    /**
     * Applies the same normalization as getImageURL, and the result fills column 10.
     */
    public String getMovieURL() {
        if (MovieURL != null) {
            return MovieURL.replace(" ", "%20").replace("http://http://", "http://");
        } else {
            return "";
        }
    }

    public void setMovieURL(String url) {
        MovieURL = url;
    }

    /**
     * Applies the same normalization, and the result fills the TeacherImage column (22).
     */
    public String getTeacherImage() {
        if (TeacherImage != null) {
            return TeacherImage.replace(" ", "%20").replace("http://http://", "http://");
        } else {
            return "";
        }
    }

    public void setTeacherImage(String url) {
        TeacherImage = url;
    }


    /**
     * GetContentValues leaves out LastUpdate, so it is added here. The result is the new row ID
     * from SQLiteDatabase.insert, which is -1 if the insert fails, or -1 when open() returns
     * false.
     */
    public long Insert() {
        long ret = -1;

        if (open()) {
            ContentValues initialValues = GetContentValues();
            initialValues.put(TABLE_Columns[21], this.CourseLastUpdate);
            ret = database.insert(TABLE_NAME, null, initialValues);

            close();
        }
        return ret;
    }

    /**
     * Matches the row by CourseID and returns the number of rows changed. LastUpdate is not among
     * the values, so the stored date is kept, and only SetCourseLastUpdate or an insert sets it.
     */
    public long Update() {
        long ret = -1;

        if (open()) {
            ContentValues initialValues = GetContentValues();
            String whereClause = TABLE_Columns[0] + "=?";
            String[] whereArgs = new String[]{String.valueOf(this.CourseID)};
            ret = database.update(TABLE_NAME, initialValues, whereClause, whereArgs);

            close();
        }
        return ret;
    }


    /**
     * Inserts one row per item over a single open connection. ret keeps only the result of the
     * last insert, and an empty list returns -1.
     */
    protected long Insert(List<UserCourses> List) {
        long ret = -1;

        if (open()) {
            for (int i = 0; i < List.size(); i++) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(TABLE_Columns[0], List.get(i).CourseID);
                initialValues.put(TABLE_Columns[1], List.get(i).Name);
                initialValues.put(TABLE_Columns[2], List.get(i).CourseLength);
                initialValues.put(TABLE_Columns[3], List.get(i).CourseFee);
                initialValues.put(TABLE_Columns[4], List.get(i).getImageURL());
                initialValues.put(TABLE_Columns[5], List.get(i).CourseUsage);
                initialValues.put(TABLE_Columns[6], List.get(i).CourseObjectives);
                initialValues.put(TABLE_Columns[7], List.get(i).CourseAudience);
                initialValues.put(TABLE_Columns[8], List.get(i).TeacherID);
                initialValues.put(TABLE_Columns[9], List.get(i).TeacherName);
                initialValues.put(TABLE_Columns[10], List.get(i).getMovieURL());

                initialValues.put(TABLE_Columns[11], List.get(i).Status);
                initialValues.put(TABLE_Columns[12], List.get(i).GroupName);
                initialValues.put(TABLE_Columns[13], List.get(i).NumberOfSession);
                initialValues.put(TABLE_Columns[14], List.get(i).CourseLengthDay);
                initialValues.put(TABLE_Columns[15], List.get(i).Introduction);
                initialValues.put(TABLE_Columns[16], List.get(i).MovieScore);
                initialValues.put(TABLE_Columns[17], List.get(i).ExamScore);
                initialValues.put(TABLE_Columns[18], List.get(i).ExerciseScore);

                initialValues.put(TABLE_Columns[19], List.get(i).OfflineSessionScore);
                initialValues.put(TABLE_Columns[20], List.get(i).MinScore);
                initialValues.put(TABLE_Columns[21], List.get(i).CourseLastUpdate);
                initialValues.put(TABLE_Columns[22], List.get(i).getTeacherImage());
                initialValues.put(TABLE_Columns[23], List.get(i).TeacherTitle);
                initialValues.put(TABLE_Columns[24], List.get(i).HasCertificate);
                initialValues.put(TABLE_Columns[25], List.get(i).OldCourseFee);
                initialValues.put(TABLE_Columns[26], List.get(i).Discountable);
                initialValues.put(TABLE_Columns[27], List.get(i).UnLimit);

                initialValues.put(TABLE_Columns[28], List.get(i).Rating);
                initialValues.put(TABLE_Columns[29], List.get(i).CommentCount);
                initialValues.put(TABLE_Columns[30], List.get(i).RatingCount);

                ret = database.insert(TABLE_NAME, null, initialValues);

            }
            close();
        }

        return ret;
    }

    /**
     * Unlike Insert(List), this method never puts column 21, so each row keeps its LastUpdate.
     * Each item updates the row with its own CourseID, and ret holds only the count from the last
     * update.
     */
    protected long Update(List<UserCourses> List) {
        long ret = -1;

        if (open()) {
            for (int i = 0; i < List.size(); i++) {
                ContentValues initialValues = new ContentValues();
                initialValues.put(TABLE_Columns[0], List.get(i).CourseID);
                initialValues.put(TABLE_Columns[1], List.get(i).Name);
                initialValues.put(TABLE_Columns[2], List.get(i).CourseLength);
                initialValues.put(TABLE_Columns[3], List.get(i).CourseFee);
                initialValues.put(TABLE_Columns[4], List.get(i).getImageURL());
                initialValues.put(TABLE_Columns[5], List.get(i).CourseUsage);
                initialValues.put(TABLE_Columns[6], List.get(i).CourseObjectives);
                initialValues.put(TABLE_Columns[7], List.get(i).CourseAudience);
                initialValues.put(TABLE_Columns[8], List.get(i).TeacherID);
                initialValues.put(TABLE_Columns[9], List.get(i).TeacherName);
                initialValues.put(TABLE_Columns[10], List.get(i).getMovieURL());

                initialValues.put(TABLE_Columns[11], List.get(i).Status);
                initialValues.put(TABLE_Columns[12], List.get(i).GroupName);
                initialValues.put(TABLE_Columns[13], List.get(i).NumberOfSession);
                initialValues.put(TABLE_Columns[14], List.get(i).CourseLengthDay);
                initialValues.put(TABLE_Columns[15], List.get(i).Introduction);
                initialValues.put(TABLE_Columns[16], List.get(i).MovieScore);
                initialValues.put(TABLE_Columns[17], List.get(i).ExamScore);
                initialValues.put(TABLE_Columns[18], List.get(i).ExerciseScore);

                initialValues.put(TABLE_Columns[19], List.get(i).OfflineSessionScore);
                initialValues.put(TABLE_Columns[20], List.get(i).MinScore);
                initialValues.put(TABLE_Columns[22], List.get(i).getTeacherImage());
                initialValues.put(TABLE_Columns[23], List.get(i).TeacherTitle);
                initialValues.put(TABLE_Columns[24], List.get(i).HasCertificate);
                initialValues.put(TABLE_Columns[25], List.get(i).OldCourseFee);
                initialValues.put(TABLE_Columns[26], List.get(i).Discountable);
                initialValues.put(TABLE_Columns[27], List.get(i).UnLimit);

                initialValues.put(TABLE_Columns[28], List.get(i).Rating);
                initialValues.put(TABLE_Columns[29], List.get(i).CommentCount);
                initialValues.put(TABLE_Columns[30], List.get(i).RatingCount);

                String whereClause = TABLE_Columns[0] + "=?";
                String[] whereArgs = new String[]{String.valueOf(List.get(i).CourseID)};
                ret = database.update(TABLE_NAME, initialValues, whereClause, whereArgs);

            }
            close();
        }

        return ret;
    }

    /**
     * Index 21 is skipped here so that Update keeps the stored LastUpdate. Insert adds that column
     * separately.
     */
    private ContentValues GetContentValues() {
        ContentValues initialValues = new ContentValues();

        initialValues.put(TABLE_Columns[0], this.CourseID);
        initialValues.put(TABLE_Columns[1], this.Name);
        initialValues.put(TABLE_Columns[2], this.CourseLength);
        initialValues.put(TABLE_Columns[3], this.CourseFee);
        initialValues.put(TABLE_Columns[4], this.getImageURL());
        initialValues.put(TABLE_Columns[5], this.CourseUsage);
        initialValues.put(TABLE_Columns[6], this.CourseObjectives);
        initialValues.put(TABLE_Columns[7], this.CourseAudience);
        initialValues.put(TABLE_Columns[8], this.TeacherID);
        initialValues.put(TABLE_Columns[9], this.TeacherName);
        initialValues.put(TABLE_Columns[10], this.getMovieURL());

        initialValues.put(TABLE_Columns[11], this.Status);
        initialValues.put(TABLE_Columns[12], this.GroupName);
        initialValues.put(TABLE_Columns[13], this.NumberOfSession);
        initialValues.put(TABLE_Columns[14], this.CourseLengthDay);
        initialValues.put(TABLE_Columns[15], this.Introduction);
        initialValues.put(TABLE_Columns[16], this.MovieScore);
        initialValues.put(TABLE_Columns[17], this.ExamScore);
        initialValues.put(TABLE_Columns[18], this.ExerciseScore);

        initialValues.put(TABLE_Columns[19], this.OfflineSessionScore);
        initialValues.put(TABLE_Columns[20], this.MinScore);
        initialValues.put(TABLE_Columns[22], this.getTeacherImage());
        initialValues.put(TABLE_Columns[23], this.TeacherTitle);
        initialValues.put(TABLE_Columns[24], this.HasCertificate);
        initialValues.put(TABLE_Columns[25], this.OldCourseFee);
        initialValues.put(TABLE_Columns[26], this.Discountable);
        initialValues.put(TABLE_Columns[27], this.UnLimit);
        initialValues.put(TABLE_Columns[28], this.Rating);
        initialValues.put(TABLE_Columns[29], this.CommentCount);
        initialValues.put(TABLE_Columns[30], this.RatingCount);
        return initialValues;

    }

    /**
     * Returns null when open() fails or no row has this CourseID. Otherwise the stored LastUpdate
     * text is passed through ShamsiCalender.getCurrentShamsidateWithTimeDetails before it is
     * returned.
     */
    public String GetCourseLastUpdate(long CourseID) {
        Cursor c = null;
        String ret = null;
        if (open()) {

            // The long ID is concatenated straight into the SQL, so the WHERE clause compares
            // against a numeric literal.
            c = database.rawQuery("SELECT [" + TABLE_Columns[21] + "] FROM  [" + TABLE_NAME + "] WHERE " + TABLE_Columns[0] + " =" + CourseID, null);

            c.moveToFirst();
            // getCount guards the empty result, so column 0 is read only when a row exists.
            if (c.getCount() > 0) {
                ret = c.getString(0);
                ret = ShamsiCalender.getCurrentShamsidateWithTimeDetails(ret);
            }
            c.close();

        }

        return ret;
    }

    /**
     * Writes only the LastUpdate column of the row with courseID and returns the updated row
     * count, which is 0 when no row matches.
     */
    public long SetCourseLastUpdate(String date, long courseID) {
        long ret = -1;

        if (open()) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(TABLE_Columns[21], date);

            String whereClause = TABLE_Columns[0] + "=?";
            String[] whereArgs = new String[]{String.valueOf(courseID)};
            ret = database.update(TABLE_NAME, initialValues, whereClause, whereArgs);

            close();
        }
        return ret;
    }
}
