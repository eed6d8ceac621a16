/*
 * A news group record with a numeric ID, a name and an integer Parent.
 */
package com.telvarix.data.model;

public class NewsGroup {
    public int Parent;
    public int ID;
    public String Name;
}
