/*
 * Formats the device's current time with Utils.locale in two patterns: a slash-separated form, and
 * a dash-separated form with a literal T used for server dates. Neither pattern includes a time
 * zone.
 */
package com.telvarix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Calender {
    public static String GetCurrentDate(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",Utils.locale);
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String GetServerDate(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Utils.locale);
        return simpleDateFormat.format(calendar.getTime());
    }
}
