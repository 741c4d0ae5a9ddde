// Stand-in for AMap 3D map SDK com.amap.api.maps.model.MyLocationStyle (the SDK's map is a native
// renderer that cannot run here). Only the members the app calls.
package com.amap.api.maps.model;

/**
 * How the my-location layer behaves; the stand-in only keeps the type (0 show, 1 locate once,
 * 2 follow, ...; the SDK's default is 4, rotate with the device).
 */
public class MyLocationStyle {

    private int myLocationType = 4;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
