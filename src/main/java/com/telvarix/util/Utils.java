/*
 * Collects app-wide constants and static helpers for random strings, salting, user file names, URL
 * cleanup, price grouping and dp/pixel conversion.
 */
package com.telvarix.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.telvarix.R;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    /**
     * Locale used by ShamsiCalender's date parsers, so parsing does not depend on the device
     * language.
     */
    public static Locale locale = Locale.US;
    public static final int TAKE_A_PHOTO = 1;
    public static final int CHOOSE_FORM_GALLERY = 2;
    public static int[] iconNavigation = new int[] { R.string.icon_home, R.string.icon_all_courses, R.string.icon_course, R.string.icon_download_storage,
            R.string.icon_message, R.string.icon_report,
            R.string.icon_news, R.string.icon_sign_out, R.string.icon_institution, R.string.icon_about_us, R.string.icon_phone, R.string.icon_help, R.string.icon_question_circle, R.string.icon_power_off};
    public static final String PreChanel="ch";
    public static final String GET_PICTURE_FROM="GET_THE_PICTURE";
    public static final String CONTENT_PATH="telvarix/content";
    public static final String IMAGE_PATH="user/profile/";
    public static  String USER_TEMP_FILE_NAME="userTemp.jpg";
    public static String getTitleItem(Context context, int index) {

        // Throws ArrayIndexOutOfBoundsException when index is outside the nav_menu_items array.
        return context.getResources().getStringArray(R.array.nav_menu_items)[index];
    }

    public static String GenerateRandom(){
        SecureRandom random = new SecureRandom();
        // A 130-bit random number in base 32, at most 26 characters and shorter when leading bits
        // are zero.
        return new BigInteger(130, random).toString(32);

    }

    public static String AddSalt(String password){
        String salt=GenerateRandom();
        // Wraps the password in three random characters on each side, taken from indexes 0-2 and
        // 4-6 of a fresh salt; the salt itself is not returned.
        return salt.substring(0,3)+password+salt.substring(4,7);

    }

    public static String GetSessionContentPath() {
        return  CONTENT_PATH+File.separator;
    }
    public  static String GetUserFileName(){
        // Gives "user" with no extension when UserID is 0, otherwise e.g. "user42.jpg".
        return "user"+(Telvarix.UserID==0?"":Telvarix.UserID+".jpg");
    }
    public static String GetURLCorrection(String s) {
        return s!=null?s.replace(" ", "%20").replace("http://http://","http://"):"";
    }

    public static String formatPrice(String price) {
        String result=price;
        try{
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            otherSymbols.setGroupingSeparator(',');

            DecimalFormat formatter = new DecimalFormat();
            formatter.setDecimalFormatSymbols(otherSymbols);
            formatter.setGroupingSize(3);

            // Groups digits by three with commas, e.g. "1234567" gives "1,234,567"; non-numeric
            // input is returned unchanged.
            result=formatter.format(Long.parseLong(price));
        }
        catch(Exception e){

        }
        return result;
    }
    public static String formatPrice(String price,Context context) {
        String result=price;
        try{
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
            otherSymbols.setGroupingSeparator(',');

            DecimalFormat formatter = new DecimalFormat();
            formatter.setDecimalFormatSymbols(otherSymbols);
            formatter.setGroupingSize(3);

            result=formatter.format(Long.parseLong(price));
        }
        catch(Exception e){
            // Same as formatPrice(String), but a failure is also shown to the user as a long
            // toast.
            Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
        }
        return result;
    }
    public static float convertPixelsToDp(float px){
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses system display metrics: at 480 dpi, 300 px / (480 / 160) = 100 dp; the result is
        // rounded to a whole number.
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    public static float convertDpToPixel(float dp){
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of the above: 100 dp at 480 dpi gives 300 px, also rounded.
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

}
