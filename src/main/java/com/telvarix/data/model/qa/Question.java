/*
 * Read-only model that Gson fills from the server's JSON, with each field taking the key in its
 * SerializedName, so a Java name can differ from its key (name from Name, userImagePath from
 * ProfileUrl). With no setters, the getters return values as parsed, and a key missing from the
 * reply leaves its field at null, 0 or false.
 */
package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * A course question as the server lists it.
 */

public class Question {

    @SerializedName("Id")
    private long Id;
    @SerializedName("Title")
    private String Title;
    @SerializedName("Description")
    private String Description;
    @SerializedName("Count")
    private int Count;
    @SerializedName("Name")
    private String name;
    @SerializedName("ProfileUrl")
    private String userImagePath;
    @SerializedName("PersianDate")
    private String PersianDate;
    @SerializedName("Time")
    private String Time;
    /**
     * Filled from IsMyQuestion; it is also false when the reply omits that key.
     */
    @SerializedName("IsMyQuestion")
    private boolean myQuestion;

    public long getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public int getCount() {
        return Count;
    }

    public String getName() {
        return name;
    }

    public String getUserImagePath() {
        return userImagePath;
    }

    public String getPersianDate() {
        return PersianDate;
    }

    public String getTime() {
        return Time;
    }

    public boolean isMyQuestion() {
        return myQuestion;
    }
}
