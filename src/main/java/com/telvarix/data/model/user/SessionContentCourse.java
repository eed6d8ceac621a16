/*
 * Bundles user course, content and session lists; only UserCourses is visible outside this
 * package.
 */
package com.telvarix.data.model.user;

import java.util.ArrayList;

public class SessionContentCourse {
    public ArrayList<UserCourses> UserCourses;
    ArrayList<UserCourseContent> UserCourseContents;
    ArrayList<UserSessions> UserSessions;


}
