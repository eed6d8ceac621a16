/*
 * Converts Gregorian dates to a solar-calendar year, month and day and formats them as strings.
 * Each public method builds an outer instance only to create the inner SolarCalendar, whose
 * constructor does the whole conversion from the current time or a parsed Date; the methods then
 * read its fields. The methods that parse input return an empty string on any exception.
 */
package com.telvarix.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShamsiCalender {
	public static String getCurrentShamsidate(){

		Locale englishLocale = new Locale("en_US");
		ShamsiCalender sha=new ShamsiCalender();
		SolarCalendar scd=sha.new SolarCalendar();
		// Gives weekday name, day, month name and year separated by spaces; %02d only pads, so a
		// four-digit year is unchanged.
		return scd.strWeekDay + "   " + scd.day + "  " + scd.strMonth + "  " + String.format(englishLocale, "%02d", scd.year);
	}

	public static int GetCurrentYear(){
		ShamsiCalender sha=new ShamsiCalender();
		SolarCalendar scd=sha.new SolarCalendar();
		return scd.year;
	}
	public static int GetCurrentMonth(){
		ShamsiCalender sha=new ShamsiCalender();
		SolarCalendar scd=sha.new SolarCalendar();
		return scd.month;
	}
	public static int GetCurrentDay(){

		ShamsiCalender sha=new ShamsiCalender();
		SolarCalendar scd=sha.new SolarCalendar();
		return scd.day;
	}


	public static String getCurrentShamsidateWithoutName(){

		Locale englishLocale = new Locale("en_US");

		ShamsiCalender sha=new ShamsiCalender();
		SolarCalendar scd=sha.new SolarCalendar();
		// Concatenates without separators, e.g. year 1402, month 7, day 9 gives "14020709".
		return scd.year + String.format(englishLocale, "%02d", scd.month) + String.format(englishLocale, "%02d", scd.day);
	}


	public static String getCurrentShamsidate(String time){
		try{
			Locale englishLocale = new Locale("en_US");
		ShamsiCalender sha=new ShamsiCalender();

		// Only the yyyy-MM-dd prefix is read; a string that fails to parse falls to the catch and
		// yields "".
		Date d=new SimpleDateFormat("yyyy-MM-dd", Utils.locale).parse(time);


		SolarCalendar scd=sha.new SolarCalendar(d);
		Log.i("PRS", "mointh is="+scd.month);
		return scd.year+"/"+String.format(englishLocale, "%02d", scd.month)+"/"+String.format(englishLocale, "%02d", scd.day);
	}
	catch(Exception e){
		return "";

	}
	}
	public static String getCurrentShamsidateWithTime(String time){
		try{
			Locale englishLocale = new Locale("en_US");
		ShamsiCalender sha=new ShamsiCalender();

		Date dt=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Utils.locale).parse(time);


		SolarCalendar scd=sha.new SolarCalendar(dt);
		Log.i("PRS", "mointh is="+scd.month);
		// Hours and minutes come from the parsed Date in the default time zone, e.g. "1402/07/09 -
		// 14:05".
		return scd.year+"/"+String.format(englishLocale, "%02d", scd.month)+"/"+String.format(englishLocale, "%02d", scd.day)+" - "+String.format(englishLocale, "%02d", dt.getHours())+":"+String.format(englishLocale, "%02d",dt.getMinutes());
	}
	catch(Exception e){
		return "";

	}
	}
	public static String getCurrentShamsidateWithTimeDetails(String time){
		try{
			Locale englishLocale = new Locale("en_US");
		ShamsiCalender sha=new ShamsiCalender();

		Date dt=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Utils.locale).parse(time);

		SolarCalendar scd=sha.new SolarCalendar(dt);
		Log.i("PRS", "mointh is="+scd.month);
		return scd.year+"/"+String.format(englishLocale, "%02d", scd.month)+"/"+String.format(englishLocale, "%02d", scd.day)+" - "+String.format(englishLocale, "%02d", dt.getHours())+":"+String.format(englishLocale, "%02d",dt.getMinutes())+":"+String.format(englishLocale, "%02d",dt.getSeconds());

	}
	catch(Exception e){
		return "";

	}
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing ShamsiCalender, hence the
	 * sha.new calls.
	 */
	private class SolarCalendar {
		int year, month, day;
		String strWeekDay = "";
		String strMonth = "";

		SolarCalendar() {
			Date d=new Date();
			Log.i("PRS", "from solarcalender="+d);
			calcSolarCalendar(d);
		}

		/**
		 * If parsing fails, d stays null and calcSolarCalendar throws NullPointerException on its
		 * first use of it.
		 */
		public SolarCalendar(String date) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Utils.locale);
			Date d = null;
			try {
				d = format.parse(date);
				System.out.println(day);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calcSolarCalendar(d);
		}

		SolarCalendar(Date date) {
			calcSolarCalendar(date);
		}
		private void calcSolarCalendar(Date date) {

			int iYear, iMonth, iDay;
			int iDayOfWeek;
			// The deprecated Date getters read fields in the default time zone; getYear counts
			// from 1900 and getMonth from 0.
			iYear = date.getYear()+1900;
			iMonth = date.getMonth()+1;

			iDay = date.getDate();
			iDayOfWeek = date.getDay(); // 0=sunday, 1=monday ... 6=saturday

			int gy, gm, gd, days;
			int[] g_d_m = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243,
					273, 304, 334 };
			int[] g_d_m_leap = new int[] { 0, 31, 60, 91, 121, 152, 182, 213,
					244, 274, 305, 335 };
			gy = iYear;
			gm = iMonth;
			gd = iDay;
			// Years not divisible by 4 use the common-year table of days before each month; the
			// others use the leap table with a year-dependent cut-off.
			if (gy % 4 != 0) {
				days = g_d_m[gm - 1] + gd;
				// Past day 79 the date is in months 1 to 6 (31 days each) or 7 onward (30 days),
				// in year gy - 621; e.g. 1 October 2023 gives 273 + 1 - 79 = 195, then 195 - 186 =
				// 9, so month 7, day 9, year 1402.
				if (days > 79) {
					days -= 79;
					if (days <= 186) {
						// An exact multiple of 31 is the last day of the previous month: days 186
						// gives month 6, day 31 rather than month 7, day 0.
						if (days % 31 != 0) {
							month = days / 31 + 1;
							days = days % 31;
						} else {
							month = days / 31;
							days = 31;
						}
						year = gy - 621;
					} else {
						days -= 186;
						if (days % 30 != 0) {
							month = days / 30 + 7;
							days = days % 30;
						} else {
							month = days / 30 + 6;
							days = 30;
						}
						year = gy - 621;
					}

				} else {
					// Early-year dates fall in months 10 to 12 of year gy - 622; e.g. 1 January
					// 2023: 1 + 10 = 11, so month 10, day 11, year 1401.
					int new_year_day = (gy > 1996 && gy % 4 == 1) ? 11 : 10;
					days += new_year_day;
					if (days % 30 != 0) {
						month = days / 30 + 10;
						days = days % 30;
					} else {
						month = days / 30 + 9;
						days = 30;
					}
					year = gy - 622;
				}
			} else {
				days = g_d_m_leap[gm - 1] + gd;
				// Leap years use 80 before 1996 and 79 from then on as the cut-off day.
				int new_year_day = (gy < 1996) ? 80 : 79;
				if (days > new_year_day) {
					days -= new_year_day;
					if (days <= 186) {
						if (days % 31 != 0) {
							month = days / 31 + 1;
							days = days % 31;
						} else {
							month = days / 31;
							days = 31;
						}
						year = gy - 621;
					} else {
						days -= 186;
						if (days % 30 != 0) {
							month = days / 30 + 7;
							days = days % 30;
						} else {
							month = days / 30 + 6;
							days = 30;
						}
						year = gy - 621;
					}
				} else {
					days += 10;
					if (days % 30 != 0) {
						month = days / 30 + 10;
						days = days % 30;
					} else {
						month = days / 30 + 9;
						days = 30;
					}
					year = gy - 622;
				}
			}
			day = days;

			// Month and weekday names are fixed Persian-script strings; a month outside 1 to 12
			// leaves strMonth empty.
			switch (month) {
			case 1:
				strMonth = "فروردین";
				break;
			case 2:
				strMonth = "اردیبهشت";
				break;
			case 3:
				strMonth = "خرداد";
				break;
			case 4:
				strMonth = "تیر";
				break;
			case 5:
				strMonth = "مرداد";
				break;
			case 6:
				strMonth = "شهریور";
				break;
			case 7:
				strMonth = "مهر";
				break;
			case 8:
				strMonth = "آبان";
				break;
			case 9:
				strMonth = "آذر";
				break;
			case 10:
				strMonth = "دی";
				break;
			case 11:
				strMonth = "بهمن";
				break;
			case 12:
				strMonth = "اسفند";
				break;
			}

			switch (iDayOfWeek) {
			case 0:
				strWeekDay = "یکشنبه";
				break;
			case 1:
				strWeekDay = "دوشنبه";
				break;
			case 2:
				strWeekDay = "سه شنبه";
				break;
			case 3:
				strWeekDay = "چهارشنبه";
				break;
			case 4:
				strWeekDay = "پنج شنبه";
				break;
			case 5:
				strWeekDay = "جمعه";
				break;
			case 6:
				strWeekDay = "شنبه";
				break;
			}
		}
	}
}
