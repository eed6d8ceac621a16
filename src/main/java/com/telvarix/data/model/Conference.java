/*
 * Plain holder for a conference's name, dates, venue, access flag and its list of schedule
 * entries.
 */
package com.telvarix.data.model;

import java.util.List;

public class Conference {
    public long ConferenceID;
    public String Name;
    public String StartDate;
    public String JalaliStartdate;
    public String Venue;
    public boolean Accessible;
    public List<ConferenceSchedule> lstConferenceSchedule;
}
