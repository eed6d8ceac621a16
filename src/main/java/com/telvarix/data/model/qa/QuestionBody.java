/*
 * Setters fill the three fields that Gson writes under their SerializedName keys; any of CourseId,
 * Page or Count left unset is sent as 0.
 */
package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * Request for one page of a course's questions.
 */

public class QuestionBody {

    @SerializedName("CourseId")
    private long CourseId;
    @SerializedName("Page")
    private int Page;
    @SerializedName("Count")
    private int Count;

    public void setCourseId(long courseId) {
        CourseId = courseId;
    }

    public void setPage(int page) {
        Page = page;
    }

    public void setCount(int count) {
        Count = count;
    }
}
