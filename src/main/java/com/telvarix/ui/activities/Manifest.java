/*
 * Holds the MAPS_RECEIVE custom permission name as a string constant, nested the way generated
 * permission classes are.
 */
package com.telvarix.ui.activities;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.telvarix.permission.MAPS_RECEIVE";
    }
}
