// Stand-in for AMap 3D map SDK com.amap.api.maps.model.BitmapDescriptor (the SDK's map is a native
// renderer that cannot run here). Only the members the app and the other stand-ins use.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon: the decoded bitmap.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
