/*
 * Gson wrapper mapping the "Questions" JSON array to a Question list; the list stays null when
 * that key is absent.
 */
package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Questions Result
 */

public class QuestionResult {
    public List<Question> getQuestions() {
        return Questions;
    }

    public void setQuestions(List<Question> questions) {
        Questions = questions;
    }

    @SerializedName("Questions")
    private List<Question> Questions;
}
