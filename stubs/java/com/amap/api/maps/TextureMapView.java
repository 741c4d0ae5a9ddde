// Stand-in for AMap 3D map SDK com.amap.api.maps.TextureMapView (the SDK's map is a native renderer
// that cannot run here). Only the members the app calls.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

/**
 * The map view. It draws no map: its children are the markers (ImageViews whose tag is the Marker
 * and whose content description is its title; clicking one is a marker click) and the shown info
 * window.
 */
public class TextureMapView extends FrameLayout {

    private AMap map;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.setContext(context);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Clears the map and stops its my-location client.
     */
    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }
}
