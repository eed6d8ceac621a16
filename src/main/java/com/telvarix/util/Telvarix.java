/*
 * Application subclass that also holds global state: server base URLs, static fields for the
 * current user and selection, enums with explicit int codes, and helpers. CheckUpdateForApp
 * compares the installed version code with the server's and reports the outcome through
 * UpdateAppCallback. The message helpers keep the UserMessage store and the MessageSeen preference
 * in step. Reset clears the session fields.
 */
package com.telvarix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.telvarix.R;
import com.telvarix.data.model.AppVersion;
import com.telvarix.data.model.User;
import com.telvarix.data.model.UserMessage;
import com.telvarix.data.rest.FileRestService;
import com.telvarix.data.rest.interfaces.UpdateAppCallback;
import com.telvarix.ui.activities.HomeActivity;
import com.view.dialog.ConfirmDialog;

@SuppressLint("Registered")
public class Telvarix extends Application
{
    /**
     * Unlike the other base URLs this one is not final, so it can be reassigned while the app
     * runs.
     */
    public static String URL = ServerAddress.of("http://ws.edu.example/");
    public static final String USERS_URL = ServerAddress.of("http://v2.edu.example/");
    public static final String IMAGE_URL = ServerAddress.of("http://edu.example/assets/img/user/");
    public static final String API_URL = ServerAddress.of("http://api.edu.example/");


    /**
     * Built once from URL when the class initialises, so reassigning URL later leaves this value
     * unchanged.
     */
    public static final String PAYMENT_PAGE = URL + "TelvarixForms/Payment.aspx";

    public static final int SIGN_IN_CODE = 200;

    public static final int Min_Length = 6;

    public static final int ITEM_COUNT = 12;

    public static long SelectedCourse; //Selected Course ID
    public static String Email;//Selected user Email.
    /**
     * These static session fields live for the process; Reset sets each of them back to null, 0 or
     * false.
     */
    public static User.UserStatus UserStatus;
    public static int UserID = 0;
    public static String UserName;
    public static long SelectedSession;
    public static long EnrolID;
    public static boolean Logged = false;
    public static boolean Changed = false;
    public static boolean MessageChanged = false;

    /**
     * index() returns the explicit code, not the ordinal: Enrolled has ordinal 0 but index 1, and
     * Other uses 0.
     */
    public enum CourseStatus {
        Enrolled(1),
        Registered(2),
        Passed(3),
        Expired(4),
        Other(0);
        private final int index;

        private CourseStatus(int index)
        {
            this.index = index;
        }
        public int index() { return index; }
    }

    /**
     * Codes run 1 to 5 in declaration order, so each index is its ordinal plus one.
     */
    public enum ContentType {
        Video(1),
        Exam(2),
        File(3),
        Point(4),
        Exercise(5);
        private final int index;

        ContentType(int index)
        {
            this.index = index;
        }
        public int index() { return index; }
    }


    /**
     * The parts are joined without separators before hashing; for example UserID 12, course 3,
     * session 4, file 5 and type 1 hash the string "123451". The name also depends on the current
     * UserID.
     */
    public static String CreateFileName(long fileID, int Type, long courseID, long sessionID){
        return SecurityUtil.md5(String.valueOf(UserID) + String.valueOf(courseID) + String.valueOf(sessionID) + String.valueOf(fileID) + String.valueOf(Type));
    }

    public static final String REGULAR_FONT = "font/iransfm.ttf";
    public static final String VERSION_FONT = "font/IRAN-Sans-Bold.ttf";
    public static final String BOLD_FONT = "font/iransfb.ttf";

    /**
     * Not connected calls onNotConnected and stops. Otherwise the outcome arrives asynchronously
     * from FileRestService: a newer server version shows a dialog, and an equal or older one calls
     * onUpdated.
     */
    public static void CheckUpdateForApp(Context context, UpdateAppCallback callback) {
        if (IsConnected(context)) {

            try {

                // A failed lookup of this package's info ends in onNameNotFoundException instead
                // of a request.
                final int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

                try {
                    // OutOfMemoryError is caught only while the service is created and the request
                    // is started; errors inside the later callbacks are not caught here.
                    FileRestService fileRestService = new FileRestService(context);
                    fileRestService.getLastVersion(new FileRestService.GetLatestAppVersionReady() {
                        @Override
                        public void onGetLatestAppVersionReady(final AppVersion appVersion, final Context mContext) {
                            if (versionCode < appVersion.VersionCode) {

                                String title = context.getString(R.string.app_update);
                                // Forcible selects the forced-update text; otherwise the
                                // optional-update text is shown.
                                String message = !appVersion.Forcible?context.getString(R.string.app_update_not_force):context.getString(R.string.app_update_force);
                                // The dialog uses the Context supplied with the callback, not the
                                // one passed to CheckUpdateForApp.
                                final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, title, message);

                                confirmDialog.show();

                                // Confirming calls onUpdate. Cancelling a forcible update clears
                                // the session, restarts HomeActivity in a cleared task with the
                                // "Exit me" extra and finishes mContext, which must be an Activity
                                // for that cast. Cancelling an optional update calls
                                // onRegularUpdate.
                                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (!confirmDialog.getIsCancel()) {
                                            callback.onUpdate(appVersion);
                                        } else {
                                            if(appVersion.Forcible){
                                                Telvarix.Reset();
                                                Intent intent = new Intent(mContext, HomeActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.putExtra("Exit me", true);
                                                mContext.startActivity(intent);
                                                ((Activity) mContext).finish();
                                            }else
                                                callback.onRegularUpdate(appVersion);
                                        }
                                    }
                                });
                            } else {
                                callback.onUpdated(appVersion);
                            }
                        }

                        // success and unAuthorized report nothing to the callback, so the caller
                        // hears nothing in those cases.
                        @Override
                        public void success(String result) {

                        }

                        @Override
                        public void error(int code) {
                            // A failed request passes its code straight to onError.
                            callback.onError(code);
                        }

                        @Override
                        public void unAuthorized() {

                        }
                    });
                } catch (OutOfMemoryError e) {
                    callback.onOutOfMemoryException(e);
                }
            } catch (PackageManager.NameNotFoundException e) {
                callback.onNameNotFoundException(e);
            }
        } else {
            callback.onNotConnected();
        }
    }


    /**
     * The codes are not ordinals: CoursePreview and Product use negative values, and 1 and 8 are
     * not used.
     */
    public enum Activities {
        Home(0),
        Courses(2),
        MyDownloaded(3),
        CoursePreview(-1),
        Conference(4),
        Report(5),
        Product(-2),
        Messages(6),
        News(7),
        StaffTraining(9),
        AboutUs(10),
        Help(11),
        Faq(12),
        ContactUs(13),
        AllCourses(14),
        Search(15),
        NewsDetail(16),
        ReportDetail(17),
        StaffTrainingDetail(18),
        Institue(19);

        private final int index;

        Activities(int index)
        {
            this.index = index;
        }
        public int index() { return index; }
    }

    public enum CourseSearchOrderBy {
        Newest(1),
        MostViews(2),
        Free(3);

        private final int index;

        CourseSearchOrderBy(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    /**
     * Starts as Home, and Reset does not change it.
     */
    public static Activities CurrentActivity = Activities.Home;


    /**
     * For userID 42 this returns IMAGE_URL followed by "42/42.jpg".
     */
    public static String getImageUrl(long userID)
    {
        return IMAGE_URL + userID + "/" + userID + ".jpg";
    }


    /**
     * Clears only the static session fields; CurrentActivity and stored preferences are left as
     * they are.
     */
    public static void Reset()
    {
        UserStatus = null;
        UserID = 0;
        Email = null;
        UserName = null;
        SelectedCourse = 0;
        SelectedSession = 0;
        EnrolID = 0;
        Logged = false;
        Changed = false;
        MessageChanged = false;
    }

    /**
     * Marks the message in the local store first, then sets the MessageSeen preference to true.
     */
    public static void messageSeen(Context context, long messageID){

        UserMessage userMessage = new UserMessage(context);
        userMessage.messageSeen(messageID);

        setMessageSeen(context, true);
    }

    /**
     * Counts for the current static UserID, so after Reset the query is for user 0.
     */
    public static int getNumberOfNewMessages(Context context){
        UserMessage msg = new UserMessage(context);
        return msg.GetNumberOfNewMessages(UserID);
    }

    public static boolean IsConnected(Context context){
       return NetUtils.isOnline(context);
    }

    /**
     * apply() writes asynchronously. getMessageSeen reads the same "MessageSeen" key and returns
     * false when it was never written.
     */
    public static void setMessageSeen(Context context, boolean seen){


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("MessageSeen", seen);
        editor.apply();
    }
    public static boolean getMessageSeen(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("MessageSeen", false);
    }
    /**
     * Inclusive: on SDK 16, apiBiggerThan(16) returns true.
     */
    public static boolean apiBiggerThan(int target){
        return Build.VERSION.SDK_INT >= target;
    }
    /**
     * Stores a string in the default shared preferences under the given key, replacing any earlier
     * value; the write is asynchronous.
     */
    public static void SetSharePref(Context context,String key,String value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // Converts Persian digits to ASCII digits
    public static String persianToEnglish(String str){

        // Ten chained replace calls map U+06F0 through U+06F9 to '0' through '9' and leave every
        // other character unchanged. A null str throws NullPointerException.
        return str.replace("\u06f0","0")
                .replace("\u06f1","1")
                .replace("\u06f2","2")
                .replace("\u06f3","3")
                .replace("\u06f4","4")
                .replace("\u06f5","5")
                .replace("\u06f6","6")
                .replace("\u06f7","7")
                .replace("\u06f8","8")
                .replace("\u06f9","9");
    }


}
