/*
 * Callback interface that receives the parsed list of user courses, alongside the base REST hooks.
 */
package com.telvarix.data.rest.interfaces;

import com.telvarix.data.model.user.UserCourses;

import java.util.ArrayList;

public interface CoursesReady extends iRestCallback{
    void onCoursesReady(ArrayList<UserCourses> userCoursesArrayList);
}
