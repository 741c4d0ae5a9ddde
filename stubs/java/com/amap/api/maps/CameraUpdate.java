// Stand-in for AMap 3D map SDK com.amap.api.maps.CameraUpdate (the SDK's map is a native renderer
// that cannot run here). Made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * A camera move: the point the camera centres on.
 */
public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
