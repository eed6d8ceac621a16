package com.telvarix.data.model.qa;

import java.util.List;

/**
 * Client-side holder for the details screen: a question, its loaded answers and the answer count.
 */

public class QuestionAndAnswer {

    private Question question;
    private List<Answer> answer;
    private int responseCount;

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public List<Answer> getAnswer() {
        return answer;
    }

    public void setAnswer(List<Answer> answer) {
        this.answer = answer;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }
}
