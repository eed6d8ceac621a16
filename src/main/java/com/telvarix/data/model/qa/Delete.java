package com.telvarix.data.model.qa;

import com.google.gson.annotations.SerializedName;

/**
 * Id of the question or answer to delete.
 */

public class Delete {

    @SerializedName("Id")
    private long Id;

    public void setId(long id) {
        Id = id;
    }
}
