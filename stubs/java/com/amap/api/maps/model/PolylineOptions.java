// Stand-in for AMap 3D map SDK com.amap.api.maps.model.PolylineOptions (the SDK's map is a native
// renderer that cannot run here). Only the members RideRouteOverlay's stand-in uses.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a line to draw with AMap.addPolyline.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
