/*
 * Groups the lists for the home screen: most-viewed courses, newest courses and news.
 */
package com.telvarix.data.model;

import com.telvarix.data.model.user.UserCourses;

import java.util.List;

public class Home {
    public List<UserCourses> MostViews;
    public List<UserCourses>Newest;
    public List<News> News;
}
