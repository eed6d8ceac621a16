/*
 * Holds one conference schedule entry: room, times, presenter, description and a file that may be
 * downloadable. It extends Database, so its constructor needs a Context.
 */
package com.telvarix.data.model;

import android.content.Context;

public class ConferenceSchedule extends Database {
    public long ScheduleID;
    public long ConferenceID;
    public String ConferenceRoom;
    public String StartTime;
    public String Description;
    public String Presenter;
    public long FileID;
    public String StartDate;
    public String EndTime;
    public boolean IsFileDownloadable;
    public String URL;


    /**
     * Being protected, this constructor can be called only from this package or from subclasses.
     */
    protected ConferenceSchedule(Context context) {
        super(context);
    }
}
