package com.telvarix.ui.adapter;

public class NavigationItemAdapter {

    public String title;
    public int icon;
    boolean isHeader;
    boolean checked;
    int counter;

    NavigationItemAdapter(String t, int i, boolean header, int c) {
        title = t;
        icon = i;
        isHeader = header;
        // Field initializers run before this body, so isVisible is already true and checked starts
        // false.
        checked=!isVisible;
        counter = c;
    }
    private boolean isVisible = true;
}
