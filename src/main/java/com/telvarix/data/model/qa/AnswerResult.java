package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of answers and the total answer count.
 */

public class AnswerResult {

    @SerializedName("Answers")
    private List<Answer> Answers;
    @SerializedName("TotalCount")
    private int TotalCount;

    public List<Answer> getAnswers() {
        return Answers;
    }

    public int getTotalCount() {
        return TotalCount;
    }
}
