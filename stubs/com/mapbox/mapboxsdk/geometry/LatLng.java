// Stand-in for the Mapbox map renderer's LatLng, which can't run here: a latitude and longitude in degrees.
package com.mapbox.mapboxsdk.geometry;

public class LatLng {
    final double latitude;
    final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
