package com.telvarix.data.model;

/**
 * Plain data holder with no database access.
 */
public class Search {
    public int Contents;
    public int Courses;
    public int Teachers;
    public int Institutions;
}
