/*
 * Stores and reads a course id, a name and an online-mode flag in one private SharedPreferences
 * file, so the values persist across launches.
 */
package com.telvarix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
	final private String COURSE_ID = "CourseId";
	final private String NAME = "Name";
	final private String MODE = "Mode";

	private SharedPreferences sharedPreferences;

	public PrefManager(Context context) {
		// The file name is the package name plus a fixed suffix.
		sharedPreferences = context.getSharedPreferences((context.getPackageName()+".hamamoozshared"), Context.MODE_PRIVATE);
	}

	public void setCourseId(long courseId) {
		sharedPreferences.edit().putLong(COURSE_ID, courseId).apply();
	}

	public long getCourseId() {
		// -1 is returned until a course id has been set.
		return sharedPreferences.getLong(COURSE_ID, -1);
	}

	public void setName(String name) {
		sharedPreferences.edit().putString(NAME, name).apply();
	}

	public String getName() {
		return sharedPreferences.getString(NAME, "");
	}

	public void setIsOnline(boolean isOnline) {
		sharedPreferences.edit().putBoolean(MODE, isOnline).apply();
	}

	/**
	 * The caller's defaultMode is returned until setIsOnline has stored a value.
	 */
	public boolean isOnline(boolean defaultMode) {
		return sharedPreferences.getBoolean(MODE, defaultMode);
	}

}
