// Stand-in for the Mapbox map renderer's MapboxMap, which can't run here: keeps each marker added to it
// as a view on its MapView, and hands a tapped one to its OnMarkerClickListener.
package com.mapbox.mapboxsdk.maps;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;

public class MapboxMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private OnMarkerClickListener onMarkerClickListener;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MarkerView addMarker(MarkerViewOptions options) {
        TextView view = new TextView(mapView.getContext());
        MarkerView marker = new MarkerView(options, this, view);
        mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void clickMarker(Marker marker) {
        if (onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(marker);
    }

    public void removeMarker(TextView view) {
        mapView.removeView(view);
    }
}
