/*
 * Holds a teacher's profile and opens the screen that lists the teacher's courses.
 * GetTeacherCourses checks connectivity, asks CourseRestService for the courses, and starts
 * TeacherActivity with the result serialized by Gson. When offline, it shows a NotConnectedDialog
 * and calls itself again when the dialog closes without being cancelled, so it keeps retrying
 * until the device is online or the user cancels.
 */
package com.telvarix.data.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telvarix.data.model.user.UserCourses;
import com.telvarix.data.rest.CourseRestService;
import com.telvarix.ui.activities.TeacherActivity;
import com.telvarix.util.Telvarix;
import com.google.gson.Gson;
import com.view.dialog.NotConnectedDialog;

import java.util.ArrayList;

public class Teacher extends Database {

    public long TeacherID;
    public long ImageID;
    public String Fullname;


    private String ImageURL;
    public String getImageURL(){
        if(this.ImageURL!=null)
            return  this.ImageURL.replace(" ","%20").replace("http://"+"http://","http://");
        else
            return "";
    }

    private String ImageURL2;
    /**
     * Applies the same cleanup as getImageURL to the second image address.
     */
    public String getImageURL2(){
        if(this.ImageURL2!=null)
            return  this.ImageURL2.replace(" ","%20").replace("http://"+"http://","http://");
        else
            return "";
    }

    public String Name;
    public String Family;
    public String NationalCode;
    public String Titile;
    public String ShortTitle;
    public boolean Gemder;
    public String Address;
    public String Telephone;
    public String CellPhone;
    public boolean Active;
    public String CreateDate;
    public String JalaliCreateDate;
    public String TeachingExperience;
    public String EducationRecord;
    public String WorkExperience;
    public String TeachingArea;
    public String Introduction;
    public String Email;
    public String WebSite;
    private static final String TABLE_NAME = "tblTeacher";
    private static final String[] TABLE_COLUMNS = {
            "AnswerID", "QuestionID", "OptionText", "IsAnswer", "Creator", "CreateDate", "AnswerOrder"
    };


    protected Teacher(Context context) {
        super(context);
    }

    /**
     * Only onUserCoursesReady acts. unAuthorized, error and success are empty, so a failed request
     * opens no screen and shows nothing.
     */
    public static void GetTeacherCourses(final long teacherID, final Activity activity){
        if(Telvarix.IsConnected(activity)) {

            CourseRestService courseService = new CourseRestService(activity);
            courseService.getTeacherCourses(teacherID, new CourseRestService.UserCoursesLoader() {
                @Override
                public void onUserCoursesReady(ArrayList<UserCourses> list) {
                    // Removes the "Course" extra from the calling activity's intent before
                    // launching, so that intent no longer carries the extra afterwards.
                    activity.getIntent().removeExtra("Course");
                    // A null list still opens TeacherActivity with TeacherID and IsTeacherCourses,
                    // just without the "courses" JSON extra.
                    if(list!=null) {
                        Gson gson = new Gson();
                        Intent intent = new Intent(activity, TeacherActivity.class);
                        intent.putExtra("courses", gson.toJson(list));
                        intent.putExtra("TeacherID", teacherID);
                        intent.putExtra("IsTeacherCourses", true);
                        activity.startActivity(intent);
                    }else {
                        Intent intent = new Intent(activity, TeacherActivity.class);
                        intent.putExtra("TeacherID", teacherID);
                        intent.putExtra("IsTeacherCourses", true);
                        activity.startActivity(intent);
                    }

                }

                @Override
                public void unAuthorized() {
                }

                @Override
                public void error(int code) {
                }

                @Override
                public void success(String Message) {
                }
            });
        }else{
            final NotConnectedDialog notConnectedDialog = new NotConnectedDialog(activity);
            notConnectedDialog.show();
            notConnectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Retries only when the dialog wasn't cancelled, and each retry made while
                    // still offline shows a new dialog.
                    if (!notConnectedDialog.getIsCancel()) {
                        GetTeacherCourses(teacherID, activity);
                    }
                }
            });
        }
    }
}
