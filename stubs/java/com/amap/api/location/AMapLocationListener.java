// Stand-in for AMap location SDK com.amap.api.location.AMapLocationListener (location is a device
// that cannot run here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
