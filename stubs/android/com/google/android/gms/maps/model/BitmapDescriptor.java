// Stand-in for the maps library's marker image handle (com.google.android.gms.maps.model.BitmapDescriptor):
// it only remembers the drawable resource it was made from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
