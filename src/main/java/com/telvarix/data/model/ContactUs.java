/*
 * Holds one contact message with its sender, email and date, and extends Database, so creating one
 * requires a Context.
 */
package com.telvarix.data.model;

import android.content.Context;

public class ContactUs extends Database {
    public long ContactID;
    public int UserID;
    public String UserName;
    public String Email;
    public String Message;
    public String ContactDate;
    public ContactUs(Context context) {
        super(context);
    }
}
