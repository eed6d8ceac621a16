/*
 * Plain state for one navigation drawer row.
 */
package com.telvarix.ui.adapter;

public class NavigationItemAdapter {

    public String title;
    public int icon;
    boolean isHeader;
    boolean checked;
    int counter;

    NavigationItemAdapter(String title, int icon, boolean header, int counter) {
        this.title = title;
        this.icon = icon;
        isHeader = header;
        // Field initializers run before the constructor body wherever they are declared, so
        // isVisible is already true here and checked starts false.
        checked=!isVisible;
        this.counter = counter;
    }
    private boolean isVisible = true;
}
