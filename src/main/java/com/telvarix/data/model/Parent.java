/*
 * The first constructor call creates one Database in a static field, and later instances reuse it.
 */
package com.telvarix.data.model;

import android.content.Context;

public   class Parent {
    public static transient Database data;
    public transient Context mContext;

    protected Parent(Context context){
        if(data==null)
            data=new Database(context);
    }
}
