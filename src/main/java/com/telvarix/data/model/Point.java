/*
 * Wraps a single Point string value on top of Database.
 */
package com.telvarix.data.model;

import android.content.Context;

public class Point extends Database {
    public String Point;

    public Point(Context mContext) {
        super(mContext);
    }
}
