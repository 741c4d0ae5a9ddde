// Stand-in for AMap location SDK com.amap.api.location.AMapLocationClient (location is a device
// that cannot run here). Only the members the app and the map stand-in call.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports a position taken from a setting instead of a device: the system property
 * {@code lp.location} ("lat,lng") when set, else {@link #settingLatitude}/{@link #settingLongitude}
 * (Wenzhou by default). Each startLocation posts one report to the main thread; stopLocation or
 * onDestroy before it runs cancels it. A once-only option stops the client after its report; a
 * continuous one stays started but, having no timer, reports again only on the next startLocation.
 */
public class AMapLocationClient {

    public static double settingLatitude = 27.9938;
    public static double settingLongitude = 120.6994;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || listener == null) {
                    return;
                }
                if (option.onceLocation || option.onceLocationLatest) {
                    started = false;
                }
                listener.onLocationChanged(settingLocation());
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    private static AMapLocation settingLocation() {
        double latitude = settingLatitude;
        double longitude = settingLongitude;
        String property = System.getProperty("lp.location");
        if (property != null) {
            String[] parts = property.split(",");
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        }
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
