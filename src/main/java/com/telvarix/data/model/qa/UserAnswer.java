package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * An answer the user adds or edits; Id is set only for an edit.
 */

public class UserAnswer {

    @SerializedName("Id")
    private long Id;
    @SerializedName("QuestionId")
    private long QuestionId;
    @SerializedName("Answer")
    private String Answer;

    public void setId(long id) {
        Id = id;
    }

    public void setQuestionId(long questionId) {
        QuestionId = questionId;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }
}
