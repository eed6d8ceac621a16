package com.telvarix.data.model;

import android.content.Context;

public class News extends Database  {
    public int ID;
    public String Title;
    public String Summary;
    public String Body;
    public boolean Visible;

    private String ThumbImage;
    /**
     * Encodes spaces, collapses a doubled http prefix, and returns "" when no image is set.
     */
    public String getImageURL(){
        if(this.ThumbImage!=null)
        return  this.ThumbImage.replace(" ","%20").replace("http://"+"http://","http://");
        else
            return "";
    }

    public void setImageURL(String ThumbImage){
        this.ThumbImage=ThumbImage;
    }

    public boolean IsDeleted;
    public String JalaliCreateDate;

    /**
     * Protected, so only subclasses and classes in this package can create it.
     */
    protected News(Context context) {
        super(context);
    }
}
