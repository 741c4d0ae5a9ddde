// Stand-in for AMap search SDK com.amap.api.services.route.RideStep (route search is AMap's server,
// which cannot be reached here). Only the members RideRouteOverlay's stand-in uses.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * One leg of a ride path and the points it runs through.
 */
public class RideStep {

    private final List<LatLonPoint> polyline;

    RideStep(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
