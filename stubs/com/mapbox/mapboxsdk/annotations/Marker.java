// Stand-in for the Mapbox map renderer's Marker, which can't run here: the marker is a TextView on the
// MapView showing its title (and its snippet once its info window is shown); tapping it calls the map's
// OnMarkerClickListener.
package com.mapbox.mapboxsdk.annotations;

import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class Marker {
    private final MapboxMap map;
    private final TextView view;
    private LatLng position;
    private String title;
    private final String snippet;

    Marker(MarkerViewOptions options, final MapboxMap map, TextView view) {
        this.map = map;
        this.view = view;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        if (options.icon != null) view.setCompoundDrawablesWithIntrinsicBounds(options.icon.drawable, null, null, null);
        view.setText(title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickMarker(Marker.this);
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        view.setText(title);
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow(MapboxMap mapboxMap, MapView mapView) {
        view.setText(title + "\n" + snippet + "\n" + position);
    }

    public void remove() {
        map.removeMarker(view);
    }
}
