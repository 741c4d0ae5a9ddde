// Stand-in for AMap 3D map SDK com.amap.api.maps.model.Polyline (the SDK's map is a native
// renderer that cannot run here). Only the members RideRouteOverlay's stand-in uses.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

/**
 * A line kept by a stand-in AMap until removed or cleared.
 */
public final class Polyline {

    private final AMap map;
    private final List<LatLng> points;

    /**
     * Stand-in plumbing: polylines are made by AMap.addPolyline.
     */
    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.points = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.removePolyline(this);
    }
}
