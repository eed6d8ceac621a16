package com.telvarix.data.model;

/**
 * Plain data holder with no database access.
 */
public class RatingCourse {
    public int Rating;
    public long CourseID;
    public long UserID;
}
