// Stand-in for AMap 3D map SDK com.amap.api.maps.model.Marker (the SDK's map is a native renderer
// that cannot run here). Only the members the app and the other stand-ins use.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * A marker on a stand-in AMap. Its info window and removal go through the map, which keeps the
 * markers, their views and the one shown info window.
 */
public final class Marker {

    private final AMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowEnable = true;

    /**
     * Stand-in plumbing: markers are made by AMap.addMarker.
     */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
    }

    /**
     * Asks the map's InfoWindowAdapter for the view and shows it, hiding any other info window.
     */
    public void showInfoWindow() {
        if (infoWindowEnable) {
            map.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
