package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a delete or a scoring request.
 */

public class Result {

    @SerializedName("IsSuccess")
    private boolean success;
    @SerializedName("Message")
    private String Message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return Message;
    }
}
