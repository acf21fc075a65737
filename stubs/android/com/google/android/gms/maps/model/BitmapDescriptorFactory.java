// Stand-in for the maps library's marker image factory (com.google.android.gms.maps.model.BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    /**
     * Needs no maps initialization in this stub, unlike the maps library, which throws when called
     * before the library is initialized.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
