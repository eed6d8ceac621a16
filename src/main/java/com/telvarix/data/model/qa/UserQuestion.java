package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * A question the user adds or edits; Id is set only for an edit.
 */

public class UserQuestion {

    @SerializedName("Id")
    private long Id;
    @SerializedName("CourseId")
    private long CourseId;
    @SerializedName("Title")
    private String Title;
    @SerializedName("Description")
    private String Description;

    public void setId(long id) {
        Id = id;
    }

    public void setCourseId(long courseId) {
        CourseId = courseId;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setDescription(String description) {
        Description = description;
    }
}
