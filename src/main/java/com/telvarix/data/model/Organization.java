/*
 * Plain holder for an organization's contact details, location, about text and help text.
 */
package com.telvarix.data.model;

public class Organization {
    public int ID;
    public String Name;
    public String Address;
    public String Phone;
    public String Fax;
    public String GoogleAddress;
    public String Email;
    public String About;
    public String Help;
}
