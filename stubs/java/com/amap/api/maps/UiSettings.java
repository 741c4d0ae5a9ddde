// Stand-in for AMap 3D map SDK com.amap.api.maps.UiSettings (the SDK's map is a native renderer
// that cannot run here). Only the members the app calls; the stand-in draws no controls, it keeps
// the settings.
package com.amap.api.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private int zoomPosition;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
