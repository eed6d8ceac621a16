package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * A vote on an answer; Liked takes Answer.MyAnswer codes (1 like, 0 dislike, 2 none).
 */

public class Score {

    @SerializedName("AnswerId")
    private long AnswerId;
    @SerializedName("Liked")
    private int Liked;

    public void setAnswerId(long answerId) {
        AnswerId = answerId;
    }

    public void setLiked(int liked) {
        Liked = liked;
    }
}
