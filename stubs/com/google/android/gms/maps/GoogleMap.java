/*
 * Stand-in for Google Play services' GoogleMap (no map renderer here). It keeps the map type,
 * markers, lines and camera that it is given, and its view shows them as plain text.
 */
package com.google.android.gms.maps;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_HYBRID = 4;
    private static final String[] TYPE_NAMES = {"none", "normal", "satellite", "terrain", "hybrid"};

    private final TextView view;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
    private int mapType = 1;
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    /**
     * Empty here, so no my-location layer is drawn or listed, unlike the real map, which shows it.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    public void clear() {
        markers.clear();
        lines.clear();
        show();
    }

    /**
     * Returns nothing, unlike the real addMarker and addPolyline, which return the Marker or
     * Polyline added.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void addPolyline(PolylineOptions options) {
        lines.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map type: ").append(TYPE_NAMES[mapType]);
        for (MarkerOptions m : markers) {
            text.append("\nMarker ").append(m.getTitle() == null ? "" : "\"" + m.getTitle() + "\" ")
                    .append("at ").append(m.getPosition());
        }
        for (PolylineOptions l : lines) {
            text.append(String.format("\nLine #%06X: ", l.getColor() & 0xFFFFFF)).append(TextUtils.join(" to ", l.getPoints()));
        }
        if (camera != null) {
            text.append("\nCamera at ").append(camera.target).append(", zoom ").append(camera.zoom);
        }
        view.setText(text);
    }
}
