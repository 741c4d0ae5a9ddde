// Stand-in for AMap 3D map SDK com.amap.api.maps.model.LatLng (the SDK's map is a native renderer
// that cannot run here). Only the members the app calls.
package com.amap.api.maps.model;

/**
 * A latitude/longitude pair in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
