// Stand-in for AMap location SDK com.amap.api.location.AMapLocation (location is a device that
// cannot run here). Only the members the app calls.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix reported by the stand-in AMapLocationClient. Its error code is 0 (success).
 */
public class AMapLocation extends Location {

    private int errorCode = 0;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
