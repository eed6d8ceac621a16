/*
 * Stores and reads a user's enrolments in courses in the table tblUserCourses, building on the
 * Course base class. The four Insert/Update overrides first run the matching base-class operation
 * and return -1 without touching tblUserCourses when it fails. Reads join tblCourse with
 * tblUserCourses through COURSES_QUERY, and cursorToCourse maps each row by column position into a
 * new UserCourses object. Each method that changes rows opens the database, runs one statement
 * keyed by EnrolID (or CourseID plus UserID), and closes it again. Two static helpers sync the
 * paid flag from a REST call and remove a course the user leaves from local storage and from
 * several related tables.
 */
package com.telvarix.data.model.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.telvarix.data.model.Course;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.fragment.MyCourseFragment;
import com.telvarix.util.Telvarix;
import com.telvarix.util.MyStorage;
import com.telvarix.util.ShamsiCalender;
import com.telvarix.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserCourses extends Course {
    /**
     * The order of the selected columns is the contract with cursorToCourse, which reads them by
     * index 0 to 36, so any column added or moved here must be matched there. The trailing space
     * lets callers append " WHERE ..." directly.
     */
    private static final String COURSES_QUERY = "SELECT "
            + "[tblCourse].[CourseID],[tblCourse].[Name],[tblCourse].[CourseLength],[tblCourse].[CourseFee],[tblCourse].[ImageURL],[tblCourse].[CourseUsage],[tblCourse].[CourseObjectives"
            + "],[tblCourse].[CourseAudience],[tblCourse].[TeacherID],[tblCourse].[TeacherImage],[tblCourse].[TeacherName],[tblCourse].[IntroductionMovie],[tblCourse].[Status],[tblCourse].[GroupName],[tblCourse].[NumberOfSession],[tblCourse].[CourseLengthDay],[tblCourse].[Introduction],[tblCourse].[HasCertificate],"
            + "[UserID],[EnrolID],[LastVisit],[IsSend],"
            + "[UserStatus],[UserProgress],[UserScore],[IsPay],[IsGraduate],[Diff],[StartDate],[ExpireDate],[MinScore],[OldCourseFee],[Discountable],"
            + "[Rating],[CommentCount],[RatingCount], [tblCourse].[UnLimit] "
            + "FROM [tblCourse] INNER JOIN [tblUserCourses] ON [tblCourse].[CourseID] = [tblUserCourses].[CourseID] ";

    public static final String TABLE_NAME = "tblUserCourses";

    /**
     * Methods address columns by position, e.g. [0] EnrolID, [1] UserID, [2] CourseID, [9] IsPay,
     * [15] UserStatus, [18] LastUpdate, so reordering this array silently changes which column
     * each call reads or writes.
     */
    public static final String[] TABLE_Columns = {
            "EnrolID", "UserID", "CourseID", "StartDate", "ExpireDate", "Price",
            "PaymentDate", "PaymentID", "PortalName", "IsPay","IsGraduate","GraduateDate","LastVisit","JalaliLastVisit",
            "IsSend","UserStatus", "UserProgress", "UserScore", "LastUpdate", "Diff"
    };

    /**
     * Stays -1 until set from a row or by a caller; GetUserCourse lists only rows whose EnrolID is
     * above zero.
     */
    public long EnrolID = -1;
    public int UserID, UserStatus, Diff;
    public String ExpireDate, StartDate, PaymentDate, PaymentID, PortalName, GraduateDate, JalaliLastVisit;
    public int Price;
    public boolean IsPay, IsGraduate;
    /**
     * transient keeps this out of Java serialization, but Insert and Update still write it to the
     * table.
     */
    public transient boolean IsSend;
    transient public String LastVisit;
    public float UserProgress, UserScore;


    public UserCourses(Context context) {
        super(context);
    }

    @Override
    public long Insert() {
        long retVal = -1;
        long base = super.Insert();
        if (base == -1)
            return base;
        if (this.open()) {
            ContentValues cv = this.getContentValues();
            cv.put(TABLE_Columns[18], CourseLastUpdate);
            retVal = database.insert(TABLE_NAME, null, cv);

            this.close();
        }
        return retVal;
    }

    public long DeleteNoReferenceRecords() {
        Cursor cursor = null;
        if (this.open()) {
            // Targets rows with a zero EnrolID, UserID or CourseID, i.e. enrolments that point at
            // no user, course or server enrolment.
            String sql = "DELETE FROM " + TABLE_NAME + "  WHERE "+
                            TABLE_Columns[0] + "=0 OR "+
                            TABLE_Columns[1] + "=0 OR "+
                            TABLE_Columns[2] + " = 0";
            cursor = database.rawQuery(sql, null);
        }
        int result= cursor.getCount();
        close();
        cursor.close();
        return result;
    }

    @Override
    public long Insert(List<UserCourses> courses) {
        // Returns the result of the last insert only; with an empty list the loop never runs and
        // -1 is returned even though the base insert succeeded.
        long retVal = -1;
        long base = super.Insert(courses);
        if (base == -1)
            return base;
        if (this.open()) {
            for (int i = 0; i < courses.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(TABLE_Columns[0], courses.get(i).EnrolID);
                // A zero UserID is replaced by the global user, e.g. an element with UserID 0
                // while Telvarix.UserID is 57 is stored as 57.
                cv.put(TABLE_Columns[1], courses.get(i).UserID == 0 ? Telvarix.UserID : courses.get(i).UserID);
                cv.put(TABLE_Columns[2], courses.get(i).CourseID);
                cv.put(TABLE_Columns[3], courses.get(i).StartDate);
                cv.put(TABLE_Columns[4], courses.get(i).ExpireDate);
                cv.put(TABLE_Columns[5], courses.get(i).Price);
                cv.put(TABLE_Columns[6], courses.get(i).PaymentDate);
                cv.put(TABLE_Columns[7], courses.get(i).PaymentID);
                cv.put(TABLE_Columns[8], courses.get(i).PortalName);
                cv.put(TABLE_Columns[9], courses.get(i).IsPay);
                cv.put(TABLE_Columns[10], courses.get(i).IsGraduate);
                cv.put(TABLE_Columns[11], courses.get(i).GraduateDate);
                cv.put(TABLE_Columns[12], courses.get(i).LastVisit);
                cv.put(TABLE_Columns[13], courses.get(i).JalaliLastVisit);
                cv.put(TABLE_Columns[14], courses.get(i).IsSend);
                cv.put(TABLE_Columns[15], courses.get(i).UserStatus);
                cv.put(TABLE_Columns[16], courses.get(i).UserProgress);
                cv.put(TABLE_Columns[17], courses.get(i).UserScore);
                cv.put(TABLE_Columns[18], courses.get(i).CourseLastUpdate);
                cv.put(TABLE_Columns[19], courses.get(i).Diff);

                retVal = database.insert(TABLE_NAME, null, cv);

            }
            this.close();
        }
        return retVal;
    }

    @Override
    public long Update() {
        long retVal = -1;
        long base = super.Update();
        if (base == -1)
            return base;
        if (this.open()) {
            ContentValues cv = this.getContentValues();

            String[] id = {String.valueOf(EnrolID)};
            retVal = database.update(TABLE_NAME, cv, TABLE_Columns[0] + "=?", id);
            this.close();
        }
        return retVal;
    }

    @Override
    public long Update(List<UserCourses> courses) {
        long retVal = -1;
        long base = super.Update(courses);
        if (base == -1)
            return base;
        if (this.open()) {
            for (int i = 0; i < courses.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(TABLE_Columns[0], courses.get(i).EnrolID);
                cv.put(TABLE_Columns[1], courses.get(i).UserID == 0 ? Telvarix.UserID : courses.get(i).UserID);
                cv.put(TABLE_Columns[2], courses.get(i).CourseID);
                cv.put(TABLE_Columns[3], courses.get(i).StartDate);
                cv.put(TABLE_Columns[4], courses.get(i).ExpireDate);
                cv.put(TABLE_Columns[5], courses.get(i).Price);
                cv.put(TABLE_Columns[6], courses.get(i).PaymentDate);
                cv.put(TABLE_Columns[7], courses.get(i).PaymentID);
                cv.put(TABLE_Columns[8], courses.get(i).PortalName);
                cv.put(TABLE_Columns[9], courses.get(i).IsPay);
                cv.put(TABLE_Columns[10], courses.get(i).IsGraduate);
                cv.put(TABLE_Columns[11], courses.get(i).GraduateDate);
                cv.put(TABLE_Columns[12], courses.get(i).LastVisit);
                cv.put(TABLE_Columns[13], courses.get(i).JalaliLastVisit);
                cv.put(TABLE_Columns[14], courses.get(i).IsSend);
                cv.put(TABLE_Columns[15], courses.get(i).UserStatus);
                cv.put(TABLE_Columns[16], courses.get(i).UserProgress);
                cv.put(TABLE_Columns[17], courses.get(i).UserScore);
                cv.put(TABLE_Columns[19], courses.get(i).Diff);

                String[] editID = {String.valueOf(courses.get(i).EnrolID)};
                retVal = database.update(TABLE_NAME, cv, TABLE_Columns[0] + "=?", editID);
            }
            this.close();
        }
        return retVal;
    }

    /**
     * Writes only progress and score, leaving every other column of this enrolment as stored.
     */
    public long UpdateProgress() {
        long retVal = -1;
        if (this.open()) {
            ContentValues cv = new ContentValues();
            cv.put(TABLE_Columns[16], UserProgress);
            cv.put(TABLE_Columns[17], UserScore);


            String[] id = {String.valueOf(EnrolID)};
            retVal = database.update(TABLE_NAME, cv, TABLE_Columns[0] + "=?", id);
            this.close();
        }
        return retVal;
    }

    /**
     * Matched by CourseID and UserID rather than EnrolID, so every row of that user for that
     * course gets the new status; both fields must be set first, as setStatusPayment does.
     */
    public long UpdateUserStatus() {
        long retVal = -1;
        if (this.open()) {
            ContentValues cv = new ContentValues();
            cv.put(TABLE_Columns[15], UserStatus);

            String[] id = {String.valueOf(CourseID), String.valueOf(UserID)};
            retVal = database.update(TABLE_NAME, cv, TABLE_Columns[2] + "=? AND " + TABLE_Columns[1] + "=?", id);
            this.close();
        }
        return retVal;
    }

    /**
     * Counts every row of the user, including rows with EnrolID 0 that GetUserCourse leaves out; 0
     * when the database does not open.
     */
    public int GetCount(long UserID) {
        int result = 0;
        if (this.open()) {
            Cursor cursor = database.rawQuery("SELECT Count(*) FROM  [" + TABLE_NAME + "]" + " WHERE " + TABLE_Columns[1] + " =" + UserID, null);
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        }
        return result;
    }

    /**
     * The parameter EnrolID shadows the field, so the row updated is the one passed in, not this
     * object's; the string is stored as given.
     */
    public long SetUserCourseLastUpdate(String LastUpdate, long EnrolID) {
        long retVal = -1;
        if (this.open()) {
            ContentValues cv = new ContentValues();
            cv.put(TABLE_Columns[18], LastUpdate);

            String[] id = {String.valueOf(EnrolID)};
            retVal = database.update(TABLE_NAME, cv, TABLE_Columns[0] + "=?", id);
            this.close();

        }
        return retVal;
    }

    /**
     * Returns the stored LastUpdate after passing it through
     * ShamsiCalender.getCurrentShamsidateWithTimeDetails, not the raw text; null when no row
     * matches or the database does not open.
     */
    public String GetUserCourseLastUpdate(long EnrolID) {
        String Date = null;
        if (this.open()) {
            Cursor cursor = database.rawQuery("SELECT [" + TABLE_Columns[18] + "] FROM  [" + TABLE_NAME + "] " + "WHERE " + TABLE_Columns[0] + " =" + EnrolID, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                Date = ShamsiCalender.getCurrentShamsidateWithTimeDetails(cursor.getString(0));
            }
            cursor.close();
        }
        return Date;
    }

    /**
     * -1 signals that no row matched or the database did not open; otherwise the stored UserStatus
     * is returned.
     */
    public int GetUserCourseStatus(long EnrolID) {
        int Status = -1;
        if (this.open()) {
            Cursor cursor = database.rawQuery("SELECT [" + TABLE_Columns[15] + "] FROM  [" + TABLE_NAME + "] " + "WHERE " + TABLE_Columns[0] + " =" + EnrolID, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                Status = cursor.getInt(0);
            }
            cursor.close();
        }
        return Status;
    }

    /**
     * LastUpdate (index 18) is deliberately absent: Insert adds it, while Update leaves the stored
     * value alone.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_Columns[0], EnrolID);
        cv.put(TABLE_Columns[1], UserID);
        cv.put(TABLE_Columns[2], CourseID);
        cv.put(TABLE_Columns[3], StartDate);
        cv.put(TABLE_Columns[4], ExpireDate);
        cv.put(TABLE_Columns[5], Price);
        cv.put(TABLE_Columns[6], PaymentDate);
        cv.put(TABLE_Columns[7], PaymentID);
        cv.put(TABLE_Columns[8], PortalName);
        cv.put(TABLE_Columns[9], IsPay);
        cv.put(TABLE_Columns[10], IsGraduate);
        cv.put(TABLE_Columns[11], GraduateDate);
        cv.put(TABLE_Columns[12], LastVisit);
        cv.put(TABLE_Columns[13], JalaliLastVisit);
        cv.put(TABLE_Columns[14], IsSend);
        cv.put(TABLE_Columns[15], UserStatus);
        cv.put(TABLE_Columns[16], UserProgress);
        cv.put(TABLE_Columns[17], UserScore);
        cv.put(TABLE_Columns[19], Diff);

        return cv;
    }

    /**
     * Only enrolments with EnrolID above zero are listed, newest StartDate first as ordered by
     * SQLite on the stored value. Gives an empty list when nothing matches or the database does
     * not open.
     */
    public ArrayList<UserCourses> GetUserCourse(long UserID) {
        ArrayList<UserCourses> list = new ArrayList<>();
        if (this.open()) {

            Cursor cursor = database.rawQuery(COURSES_QUERY + " WHERE " + TABLE_Columns[1] + " = " + UserID + " AND " + "[" + TABLE_Columns[0] + "] > 0" + " ORDER BY " + TABLE_Columns[3] + " DESC"
                    , null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursorToCourse(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the first joined row for this enrolment, or null when there is none.
     */
    public UserCourses GetUserCourseByEnrol(long enrolID) {
        UserCourses course = null;
        if (this.open()) {
            Cursor cursor = database.rawQuery(COURSES_QUERY + " WHERE " + TABLE_Columns[0] + " = " + enrolID, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                course = cursorToCourse(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return course;
    }

    /**
     * tblCourse.CourseID is qualified because both joined tables have a CourseID column and an
     * unqualified name would be ambiguous. Without ORDER BY, which row is returned for several
     * enrolments in one course is not fixed.
     */
    public UserCourses GetUserCourseByUserAndCourse(long userID,long CourseID) {
        UserCourses course = null;
        if (this.open()) {
            Cursor cursor = database.rawQuery(COURSES_QUERY + " WHERE " + TABLE_Columns[1] + " = " + userID + " AND tblCourse.CourseID = "+CourseID, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                course = cursorToCourse(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return course;
    }


    /**
     * True only when the stored IsPay reads as integer 1; booleans put into ContentValues are
     * stored as 1 or 0. A missing row gives false.
     */
    public boolean GetUserCoursePay(long enrolID) {
        boolean result = false;
        if (this.open()) {
            String sql = "SELECT ["+TABLE_Columns[9]+"] FROM  ["+ TABLE_NAME +"]  WHERE " +TABLE_Columns[0]+
                    " = " + enrolID ;

            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            if(cursor.getCount() > 0 ){
                result = cursor.getInt(0) == 1;
            }
            cursor.moveToNext();
            cursor.close();
        }
        return result;
    }


    /**
     * The new object gets mContext so it can run its own queries later. Flag columns become true
     * only for the value 1, so 0, NULL or 2 all read as false.
     */
    private UserCourses cursorToCourse(Cursor cursor) {
        UserCourses course = new UserCourses(mContext);
        course.CourseID = cursor.getLong(0);
        course.Name = cursor.getString(1);
        course.CourseLength = cursor.getInt(2);
        course.CourseFee = cursor.getInt(3);
        course.setImageURL(cursor.getString(4));
        course.CourseUsage = cursor.getString(5);
        course.CourseObjectives = cursor.getString(6);
        course.CourseAudience = cursor.getString(7);
        course.TeacherID = cursor.getLong(8);
        course.setTeacherImage(cursor.getString(9));
        course.TeacherName = cursor.getString(10);
        course.setMovieURL(cursor.getString(11));
        course.Status = cursor.getInt(12) == 1;
        course.GroupName = cursor.getString(13);
        course.NumberOfSession = cursor.getInt(14);
        course.CourseLengthDay = cursor.getInt(15);
        course.Introduction = cursor.getString(16);
        course.HasCertificate = cursor.getInt(17) == 1;
        course.UserID = cursor.getInt(18);
        course.EnrolID = cursor.getInt(19);
        course.LastVisit = cursor.getString(20);
        course.IsSend = cursor.getInt(21) == 1;
        course.UserStatus = cursor.getInt(22);
        course.UserProgress = cursor.getFloat(23);
        course.UserScore = cursor.getFloat(24);
        course.IsPay = cursor.getInt(25) == 1;
        course.IsGraduate = cursor.getInt(26) == 1;
        course.Diff = cursor.getInt(27);
        course.StartDate = cursor.getString(28);
        course.ExpireDate = cursor.getString(29);
        course.MinScore = cursor.getInt(30);
        course.OldCourseFee = cursor.getInt(31);
        course.Discountable = cursor.getInt(32) == 1;
        course.Rating = cursor.getFloat(33);
        course.CommentCount = cursor.getInt(34);
        course.RatingCount = cursor.getInt(35);
        course.UnLimit = cursor.getInt(36) == 1;
        return course;
    }

    /**
     * 0 means no enrolment of this user in this course, or that the database did not open; with
     * several rows the first one returned wins.
     */
    public long GetEnrolID(long CourseID, long UserID) {
        long result = 0;
        if (this.open()) {
            String sql =  "SELECT ["+TABLE_Columns[0]+"] FROM  ["+TABLE_NAME+"]" +
                    " WHERE "+TABLE_Columns[2]+" = "+CourseID+
                    " AND "+TABLE_Columns[1]+"="+UserID;
            Cursor cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            if(cursor.getCount() > 0 ){
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    public int UpdateLastVisitSession(long enrollID){
        int result = -1;
        if(this.open()){
            // SQLite date('now') stores the current UTC date as YYYY-MM-DD with no time part. The
            // result is the number of rows changed, or -1 when the database does not open.
            String sql= "UPDATE "+TABLE_NAME+" SET "+TABLE_Columns[12]+" =  date('now') "+
                            " WHERE "+TABLE_Columns[0]+"="+enrollID;
            SQLiteStatement statement= database.compileStatement(sql);
            result= statement.executeUpdateDelete();
            statement.close();
        }
        close();
        return result;
    }

    /**
     * Removes only this enrolment's row; content, sessions and exams of the enrolment remain
     * unless leaveCourse is used.
     */
    public long Delete(){
        long result = -1;
        if (this.open()) {
            String whereClause = TABLE_Columns[0] + "=?";
            String[] whereArgs = {
                    String.valueOf(EnrolID)
            };

            result = database.delete(TABLE_NAME, whereClause, whereArgs);
            this.close();
        }
        return result;
    }

    /**
     * Empties the table for every user, not just the current one; returns the deleted count.
     */
    public long DeleteAll() {
        long result = -1;
        if (this.open()) {
            result = database.delete(TABLE_NAME, null, null);
            this.close();
        }
        return result;
    }

    public int UpdatePayment()
    {
        int retVal = -1;
        if (this.open()) {
            ContentValues cv = new ContentValues();
            // Written explicitly as 1 or 0 so GetUserCoursePay, which compares with 1, reads it
            // back correctly.
            cv.put(TABLE_Columns[9], IsPay ? 1 : 0);
            String[] id = {String.valueOf(EnrolID)};
            retVal = database.update(TABLE_NAME, cv, TABLE_Columns[0] + "=?", id);
            this.close();
        }
        return retVal;
    }

    /**
     * Changes only ExpireDate of the row matching this object's EnrolID.
     */
    public int UpdateExpireDate()
    {
        int retVal = -1;
        if (this.open())
        {
            ContentValues cv = new ContentValues();
            cv.put(TABLE_Columns[4],ExpireDate);
            String[] id = {String.valueOf(EnrolID)};
            retVal = database.update(TABLE_NAME, cv, TABLE_Columns[0] + "=?", id);
            this.close();
        }
        return retVal;
    }




 /**
  * The callback may run after Telvarix.EnrolID, UserID or SelectedCourse have changed. It reads
  * those globals at callback time, so it may act on a different enrolment than the one requested.
  * A null result writes nothing.
  */
 public static void setStatusPayment(final Context context) {
        CourseRestService service = new CourseRestService(context);
         service.GetEnrolIsPayStatus(new CourseRestService.GetEnrolIsPayStatusReady() {
             @Override
             public void onGetEnrolIsPayStatusReady(String result) {
                 if (result != null) {
                     // Boolean.valueOf gives true only for "true" in any letter case; any other
                     // text, e.g. "1", counts as unpaid and is written as 0 below.
                     boolean newPayStatus = Boolean.valueOf(result);
                     UserCourses course = new UserCourses(context);
                     course.EnrolID = Telvarix.EnrolID;
                     course.UserID = Telvarix.UserID;
                     boolean isPay = course.GetUserCoursePay(Telvarix.EnrolID);
                     // The course list is flagged as changed only when the server value differs
                     // from the stored one; becoming paid also moves the enrolment to the
                     // Registered status for the selected course and user.
                     if (isPay != newPayStatus) {
                         MyCourseFragment.myCourseChanged = true;
                         if(newPayStatus){
                             course.CourseID = Telvarix.SelectedCourse;
                             course.UserID = Telvarix.UserID;
                             course.UserStatus = Telvarix.CourseStatus.Registered.index();
                             course.UpdateUserStatus();
                         }
                     }
                     // The paid flag is written on every non-null result, even when it equals the
                     // stored value.
                     course.IsPay = newPayStatus;
                     course.UpdatePayment();
                 }
             }

             @Override
             public void success(String result) {
             }

             @Override
             public void error(int resourceId) {

             }

             @Override
             public void unAuthorized() {

             }
         }, Telvarix.EnrolID);


 }

 /**
  * Files go first, then content, session, enrolment and exam rows for this enrolment. When
  * GetCourseConent returns null, none of the rows are deleted either.
  */
 public static void leaveCourse(Context context, long CourseID,long enrolID){
        UserCourseContent content = new UserCourseContent(context);
        List<UserCourseContent> courseContents = content.GetCourseConent(enrolID);
        if (courseContents != null) {
            // remove downloaded session files of this enrolment
            for (int i = 0; i < courseContents.size(); i++) {
                // Sets the global selected session for each item, so after the loop it holds the
                // last item's session.
                Telvarix.SelectedSession = courseContents.get(i).Session;
                String fileName = Telvarix.CreateFileName(courseContents.get(i).ContentID, courseContents.get(i).Type, courseContents.get(i).CourseID, courseContents.get(i).Session);
                String fileDir = Utils.GetSessionContentPath() + fileName;
                // When the storage check fails, files stay on disk while the rows below are still
                // deleted; an IOException is printed and the loop moves on to the next file.
                if(MyStorage.CheckSDCardStatus()) {
                    if (MyStorage.IsExists(fileDir, context)) {
                        try {
                            MyStorage.DeleteFile(fileDir, context);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // content.Delete runs with the CourseID and EnrolID set on the instance here.
            content.CourseID = CourseID;
            content.EnrolID = enrolID;
            content.Delete();

            UserSessions userSessions= new UserSessions(context);
            userSessions.Delete(enrolID);

            UserCourses userCourse = new UserCourses(context);
            userCourse.EnrolID = enrolID;
            userCourse.Delete();

            // Exam ids are fetched and their detail rows deleted before the exam rows go, since
            // afterwards GetUserExamByEnrol could no longer find them.
            UserExam userExam = new UserExam(context);
            List<UserExam> userExams = userExam.GetUserExamByEnrol(enrolID);
            if (userExams != null) {
                UserExamDetails userExamDetails = new UserExamDetails(context);
                for (int i = 0; i<userExams.size(); i++) {
					userExamDetails.UserExamID = userExams.get(i).UserExamID;
					userExamDetails.Delete();
				}
            }
			userExam.EnrolID = enrolID;
			userExam.Delete();
        }
     }
}
