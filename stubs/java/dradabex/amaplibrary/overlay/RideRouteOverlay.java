// Stand-in for the maker's dradabex.amaplibrary.overlay.RideRouteOverlay (its AMap route overlay
// library is not served). Only the members the app calls, drawn on the stand-in AMap.
package dradabex.amaplibrary.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a ride path on a map: one polyline through the start point, every step's points and the
 * end point, and a start ("起点") and an end ("终点") marker. It removes only what it drew.
 */
public class RideRouteOverlay {

    private final AMap aMap;
    private final RidePath ridePath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    public RideRouteOverlay(Context context, AMap aMap, RidePath ridePath, LatLonPoint start, LatLonPoint end) {
        this.aMap = aMap;
        this.ridePath = ridePath;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
    }

    public void addToMap() {
        polylines.add(aMap.addPolyline(new PolylineOptions().add(pathPoints().toArray(new LatLng[0]))));
        markers.add(aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")));
        markers.add(aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")));
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    /**
     * Moves the camera over the whole path.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng point : pathPoints()) {
            bounds.include(point);
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }

    private List<LatLng> pathPoints() {
        List<LatLng> points = new ArrayList<>();
        points.add(startPoint);
        for (RideStep step : ridePath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                points.add(toLatLng(point));
            }
        }
        points.add(endPoint);
        return points;
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
