// Stand-in for Google Maps' Marker (play-services-maps, not served here): a marker on the map at its position;
// nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
    }

    public void showInfoWindow() {
    }
}
