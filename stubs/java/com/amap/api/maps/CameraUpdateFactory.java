// Stand-in for AMap 3D map SDK com.amap.api.maps.CameraUpdateFactory (the SDK's map is a native
// renderer that cannot run here). Only the members the app and the other stand-ins use.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Centres the camera on latLng.
     */
    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }

    /**
     * Centres the camera over the bounds (the stand-in has no zoom, so padding is not used).
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2));
    }
}
