// Stand-in for AMap 3D map SDK com.amap.api.maps.AMap (the SDK's map is a native renderer that
// cannot run here). Only the members the app and the other stand-ins use.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a TextureMapView. It keeps the markers and polylines in lists and the camera centre.
 * Each marker is an ImageView child of the map view (tag = the Marker, content description = its
 * title); clicking it goes to the OnMarkerClickListener and, unless that returns true, shows the
 * marker's info window and centres the camera on it, as the SDK does. The shown info window is
 * the InfoWindowAdapter's view, added to the map view. My-location comes from an
 * AMapLocationClient, so it reports the location setting once after setMyLocationEnabled(true).
 */
public final class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final TextureMapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private MyLocationStyle myLocationStyle;
    private AMapLocationClient myLocationClient;
    private Marker infoWindowMarker;
    private View infoWindow;

    AMap(TextureMapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        ImageView view = new ImageView(mapView.getContext());
        if (options.getIcon() != null) {
            view.setImageBitmap(options.getIcon().getBitmap());
        }
        view.setTag(marker);
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
                }
            }
        });
        mapView.addView(view);
        markers.add(marker);
        return marker;
    }

    /**
     * Adds every option; with moveToCenter the camera centres over all of them.
     */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (MarkerOptions option : options) {
            added.add(addMarker(option));
            bounds.include(option.getPosition());
        }
        if (moveToCenter && !options.isEmpty()) {
            moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));
        }
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Removes every marker, its info window and every polyline; the my-location layer stays.
     */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            removeMarker(marker);
        }
        polylines.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /**
     * Enabling starts a one-shot AMapLocationClient whose location goes to the
     * OnMyLocationChangeListener; disabling stops it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && myLocationClient == null) {
            myLocationClient = new AMapLocationClient(mapView.getContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            myLocationClient.setLocationOption(option);
            myLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    if (onMyLocationChangeListener != null) {
                        onMyLocationChangeListener.onMyLocationChange(location);
                    }
                }
            });
            myLocationClient.startLocation();
        } else if (!enabled && myLocationClient != null) {
            myLocationClient.onDestroy();
            myLocationClient = null;
        }
    }

    /**
     * Stand-in plumbing for Marker.showInfoWindow: hides the shown window, then shows the
     * adapter's view for marker (getInfoWindow, else getInfoContents; none gives no window).
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null) {
            hideInfoWindow(infoWindowMarker);
        }
        if (infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view != null) {
            mapView.addView(view);
            infoWindow = view;
            infoWindowMarker = marker;
        }
    }

    /**
     * Stand-in plumbing for Marker.hideInfoWindow.
     */
    public void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            mapView.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    /**
     * Stand-in plumbing for Marker.isInfoWindowShown.
     */
    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    /**
     * Stand-in plumbing for Marker.remove.
     */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        if (markers.remove(marker)) {
            mapView.removeView(mapView.findViewWithTag(marker));
        }
    }

    /**
     * Stand-in plumbing for Polyline.remove.
     */
    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    /**
     * Called by TextureMapView.onDestroy.
     */
    void destroy() {
        clear();
        setMyLocationEnabled(false);
    }
}
