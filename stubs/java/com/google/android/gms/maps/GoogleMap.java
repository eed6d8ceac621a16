// Stand-in for Google Play services' GoogleMap (a renderer is not rebuilt): it records the markers
// and the camera position it is given and shows them as plain text in the map fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers)
            text.append(marker).append('\n');
        if (camera != null)
            text.append("camera ").append(camera.target).append(" zoom ").append(camera.zoom);
        view.setText(text.toString().trim());
    }
}
