/*
 * Holds permission name strings as constants for use elsewhere in the app.
 */
package com.belrerel.wendys;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.belrerel.wendys.permission.MAPS_RECEIVE";
    }
}
