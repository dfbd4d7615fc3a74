// Stand-in for the Mapbox map renderer's OnMapReadyCallback, which can't run here.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
