// Stand-in for AMap 3D map SDK com.amap.api.maps.model.BitmapDescriptorFactory (the SDK's map is a
// native renderer that cannot run here). Only the members the app calls.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Makes marker icons. Like the SDK it needs a map to exist first: TextureMapView hands it the
 * context whose resources fromResource decodes.
 */
public final class BitmapDescriptorFactory {

    private static Context context;

    private BitmapDescriptorFactory() {
    }

    /**
     * Stand-in plumbing, called by TextureMapView when it is made.
     */
    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Decodes the bitmap resource resId (a PNG; a resource that is no bitmap gives a null bitmap).
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
