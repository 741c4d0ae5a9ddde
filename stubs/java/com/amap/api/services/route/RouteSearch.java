// Stand-in for AMap search SDK com.amap.api.services.route.RouteSearch (route search is AMap's
// server, which cannot be reached here). Only the members the app calls.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers a ride route query itself: one straight path from the start to the end point, its
 * length by the haversine formula and its time at a riding speed of 15 km/h, delivered with code
 * 1000 (success) on the main thread.
 */
public class RouteSearch {

    private static final double EARTH_RADIUS_M = 6371000;
    private static final double RIDE_SPEED_M_PER_S = 15000.0 / 3600;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which asks AMap's server for a route along roads, this stub builds one
     * straight start-to-end step and always answers code 1000. The time assumes 15 km/h, so 1000 m
     * gives round(1000 / 4.1667) = 240 s.
     */
    public void calculateRideRouteAsyn(RideRouteQuery query) {
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        float distance = (float) haversine(from, to);
        long duration = Math.round(distance / RIDE_SPEED_M_PER_S);
        List<RideStep> steps = new ArrayList<>();
        steps.add(new RideStep(Arrays.asList(from, to)));
        List<RidePath> paths = new ArrayList<>();
        paths.add(new RidePath(distance, duration, steps));
        final RideRouteResult result = new RideRouteResult(from, to, paths);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRideRouteSearched(result, 1000);
                }
            }
        });
    }

    private static double haversine(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
