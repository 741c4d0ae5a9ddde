// Stand-in for AMap search SDK com.amap.api.services.route.RidePath (route search is AMap's server,
// which cannot be reached here). Only the members the app and the other stand-ins use.
package com.amap.api.services.route;

import java.util.List;

/**
 * A ride path: length in metres, time in seconds and its steps.
 */
public class RidePath {

    private final float distance;
    private final long duration;
    private final List<RideStep> steps;

    RidePath(float distance, long duration, List<RideStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public List<RideStep> getSteps() {
        return steps;
    }
}
