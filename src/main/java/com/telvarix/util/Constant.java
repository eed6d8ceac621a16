package com.telvarix.util;

/**
 * Integer menu positions plus a fixed price label and two string keys. Positions 5 and 8 are not
 * assigned.
 */
public class Constant {
    public static final int MENU_HOME = 0;
    public static final int MENU_ALL_COURSES = 1;
    public static final int MENU_MY_COURSES = 2;
    public static final int MENU_MY_DOWNLOADED = 3;
    public static final int MENU_MY_CONFERENCE = 4;
    public static final int MENU_PROGRESS = 6;
    public static final int MENU_NEWS = 7;
    public static final int MENU_TELVARIX_TEACHERS = 9;
    public static final int MENU_TELVARIX_INTRO = 10;
    public static final int MENU_TELVARIX_CONTACT = 11;
    public static final int MENU_HELP = 12;
    /**
     * Holds 4, the same value as MENU_MY_CONFERENCE, so comparing against either constant matches
     * the same position.
     */
    public static final int MENU_MY_MESSAGE = 4;
    public static final int MENU_EXIT = 13;

    public static final String PRICE_ZERO = "0  \u0631\u06cc\u0627\u0644 ";

    public static final String LAST_POSITION = "LAST_POSITION";

    public static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
}
