package com.telvarix.data.model;

public class Institue {
    public int ID;
    public String Name;
    public String Address;
    public String Phone;
    public String Introduction;
    public String Logo;
    /**
     * Same URL cleanup as the other models. A null Logo gives "".
     */
    public String getImageURL(){
        if(this.Logo!=null)
            return  this.Logo.replace(" ","%20").replace("http://"+"http://","http://");
        else
            return "";
    }

}
