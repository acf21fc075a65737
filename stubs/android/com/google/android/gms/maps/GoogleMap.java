// Stand-in for the maps library's map (com.google.android.gms.maps.GoogleMap): no tiles are drawn; it keeps
// the camera target, zoom and markers, and tells its fragment to show them again after each change.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final Runnable onChange;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float zoom;
    private boolean myLocationEnabled;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    /**
     * No location permission is checked in this stub, unlike the maps library, which throws
     * SecurityException without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        onChange.run();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
        onChange.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /** The map as plain text: the camera, then one line per marker. */
    String describe() {
        StringBuilder text = new StringBuilder();
        if (cameraTarget != null) {
            text.append("Camera: ").append(cameraTarget).append(" zoom ").append(zoom).append('\n');
        }
        if (myLocationEnabled) {
            text.append("My location: on\n");
        }
        for (Marker marker : markers) {
            text.append("Marker: ").append(marker.getTitle()).append(" - ").append(marker.getSnippet())
                    .append(" (").append(marker.getPosition()).append(")\n");
        }
        return text.toString();
    }
}
