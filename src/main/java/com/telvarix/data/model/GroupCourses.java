package com.telvarix.data.model;

import android.content.Context;

public class GroupCourses extends Database {
    public int GroupID;
    public String Name;

    private String image;
    public String getImageURL() {
        if (image != null) {
            return image.replace(" ", "%20").replace("http://" + "http://", "http://");
        } else {
            return "";
        }
    }
    public void setImageURL(String image) {
        this.image = image;
    }


    public GroupCourses(Context mContext) {
        super(mContext);
    }

}
