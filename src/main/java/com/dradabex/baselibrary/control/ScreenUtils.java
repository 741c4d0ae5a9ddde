/*
 * Looks up the platform's status_bar_height dimension by name and returns it in pixels.
 */
package com.dradabex.baselibrary.control;

import android.content.Context;

public class ScreenUtils {

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, which leaves the result at 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
