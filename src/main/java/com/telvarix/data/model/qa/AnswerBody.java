/*
 * Setters fill the three fields that Gson writes under their SerializedName keys; a field that is
 * never set is sent as 0, because primitive fields default to zero.
 */
package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * Request for one page of a question's answers.
 */

public class AnswerBody {

    @SerializedName("QuestionId")
    private long QuestionId;
    @SerializedName("Page")
    private int Page;
    @SerializedName("Count")
    private int Count;

    public void setQuestionId(long questionId) {
        QuestionId = questionId;
    }

    public void setPage(int page) {
        Page = page;
    }

    public void setCount(int count) {
        Count = count;
    }
}
