// Stand-in for the Mapbox map renderer's MarkerView, which can't run here: a Marker made from MarkerViewOptions.
package com.mapbox.mapboxsdk.annotations;

import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MarkerView extends Marker {
    public MarkerView(MarkerViewOptions options, MapboxMap map, TextView view) {
        super(options, map, view);
    }
}
