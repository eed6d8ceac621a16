/*
 * Models a user record whose public fields Gson fills from a JSON array kept under the "User" key
 * of the default shared preferences. GetUserInfo, GetUserLastUpdate and SetUserLastUpdate all
 * parse that same array and work only on its first element, so the stored JSON must be a list of
 * User objects. Static helpers load or delete the profile bitmap at the per-user file path, and
 * send a push token to the server. The server's answer to that token decides whether an
 * "installed" preference flag is set or cleared.
 */
package com.telvarix.data.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.telvarix.R;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.data.rest.interfaces.ResultReady;
import com.telvarix.util.Telvarix;
import com.telvarix.util.MyStorage;
import com.telvarix.util.ShamsiCalender;
import com.telvarix.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class User extends Database {

    public static final String TABLE_NAME = "tblUser";

    /**
     * Codes are declared in reverse of their ordinal order, so Logged has ordinal 0 but code "2"
     * and NotActivate has ordinal 2 but code "0"; compare against index(), never ordinal().
     */
    public enum UserStatus {
        Logged("2"),
        NotLogged("1"),
        NotActivate("0");
        private final String index;

        UserStatus(String index) {
            this.index = index;
        }

        public String index() {
            return index;
        }
    }

    /**
     * Codes start at 1, so each value's index() is one more than its ordinal(): Male is 1, Female
     * is 2.
     */
    public enum UserGender {
        Male(1),
        Female(2);
        private final int index;

        UserGender(int index) {
            this.index = index;
        }

        public int index() {
            return index;
        }
    }

    public static final String[] TABLE_Columns = new String[]{
            "UserID",
            "FirstName",
            "LastName",
            "Gender",
            "Picture",
            "Email",
            "Password",
            "Phone",
            "Address",
            "SignUpDate",
            "LastSignIn",
            "Active",
            "City",
            "NationalCode",
    };

    public static final String SALT = "*!%";
    public String FirstNameEn;
    public String LastNameEn;
    public String Token;
    public String userName;
    public String name;
    public int RoleID;
    public int UserID;
    public String strPassword;
    /**
     * Being transient, Password is skipped by Gson both when the "User" preference is written and
     * when it is read back, so only strPassword survives that round trip.
     */
    public transient byte[] Password;
    public int UserGender;
    public String FirstName;
    public String LastName;
    public int Gender;
    public String Picture;
    public String Email;
    public String Phone;
    public String CellPhone;
    public String PostalCode;
    public String Address;
    public String City;
    public String NationalCode;
    public String SignUpDate;
    public String LastSignIn;
    public String LastUpdate;
    public boolean Active;

    /**
     * Stores the context in the inherited mContext as well as handing it to Database.
     */
    public User(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Builds the same path as RemoveProfileImage: the MyStorage "user/profile/" directory plus
     * Utils.GetUserFileName(). BitmapFactory.decodeFile returns null when the file is missing or
     * undecodable, so callers must handle a null bitmap.
     */
    public static Bitmap GetProfileImage(Context context) {
        String path = MyStorage.getAbsolutePath("user/profile/", context) + File.separator + Utils.GetUserFileName();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * Returns false when MyStorage.DeleteFile throws IOException. Otherwise it returns whatever
     * DeleteFile reports.
     */
    public static boolean RemoveProfileImage(Context context) {
        boolean result = true;
        String path = MyStorage.getAbsolutePath("user/profile/", context) + File.separator + Utils.GetUserFileName();
        try {
            result = MyStorage.DeleteFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Leaves Telvarix.UserID unchanged when the preference is missing or empty, or holds an empty
     * list.
     */
    public static void GetUserInfo(Context context) {

        // Read shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("User", null);
        if (json == null || json.equals(""))
            return;
        // Entities
        Gson gson = new Gson();
        // The preference holds an array, so the whole list is parsed even though only element 0 is
        // read.
        List<User> list = gson.fromJson(json, new TypeToken<ArrayList<User>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            Telvarix.UserID = list.get(0).UserID;
        }
    }


    /**
     * Returns null when context is null or the stored list is empty. With no stored JSON it falls
     * back to this object's raw LastUpdate, which is not passed through ShamsiCalender, so the two
     * paths can return differently formatted strings.
     */
    public String GetUserLastUpdate(Context context) {
        String dbLastUpdate = null;
        if (context == null)
            return dbLastUpdate;
        //Read shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("User", null);
        if (json == null || json.equals(""))
            return this.LastUpdate;
        // Entities
        Gson gson = new Gson();
        List<User> list = gson.fromJson(json, new TypeToken<ArrayList<User>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            dbLastUpdate = ShamsiCalender.getCurrentShamsidateWithTimeDetails(list.get(0).LastUpdate);
        }
        return dbLastUpdate;
    }

    /**
     * Cannot create the preference: it returns early when context is null or nothing is stored
     * yet.
     */
    public void SetUserLastUpdate(String strLastUpdate, Context context) {
        if (context == null)
            return;
        //Read shared preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("User", null);
        if (json == null || json.equals(""))
            return;
        // Entities
        Gson gson = new Gson();
        List<User> list = gson.fromJson(json, new TypeToken<ArrayList<User>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            list.get(0).LastUpdate = strLastUpdate;
        }
        // The whole list is re-serialized and written back after element 0 is edited; an empty
        // stored list is rewritten as "[]". apply() saves asynchronously.
        json = gson.toJson(list);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("User", json);
        editor.apply();
    }

    /**
     * Does nothing while offline, leaving the installed flag as it was. The flag's key is
     * app_name_en + "_" + installed.
     */
    public static void UpdateToken(final Context context, String token) {
        if (Telvarix.IsConnected(context)) {
            // Mark the app as installed only when the server accepted the token
            new UserRestService(context).UpdateToken(new ResultReady() {
                @Override
                public void onResultReady(String result) {
                    // A result of "5" stores "1", while "0" or null clears the flag. A non-numeric
                    // result makes Integer.valueOf throw NumberFormatException instead of reaching
                    // either branch.
                    if (result != null && Integer.valueOf(result) > 0) {
                        Telvarix.SetSharePref(context,
                                context.getString(R.string.app_name_en) + "_" + context.getString(R.string.installed),
                                "1");
                    } else {
                        Telvarix.SetSharePref(context,
                                context.getString(R.string.app_name_en) + "_" + context.getString(R.string.installed),
                                null);
                    }
                }

                @Override
                public void unAuthorized() {
                    Telvarix.SetSharePref(context,
                            context.getString(R.string.app_name_en) + "_" + context.getString(R.string.installed), null);
                }

                @Override
                public void error(int code) {
                    Telvarix.SetSharePref(context,
                            context.getString(R.string.app_name_en) + "_" + context.getString(R.string.installed), null);
                }

                @Override
                public void success(String result) {
                }
            }, token);
        }
    }

    public long Insert(User user) {
        return -1;
    }

}
