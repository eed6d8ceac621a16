// Stand-in for Google Play services' Marker: a marker put on the stand-in map. The plain map view
// always shows each marker's title, so showing its info window changes nothing.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public void showInfoWindow() {
    }

    @Override
    public String toString() {
        return (title == null ? "" : title + " ") + "(" + position + ")";
    }
}
