/*
 * Runs a matching pair of ViewCompat property animations on one view: scaleShow drives scale X,
 * scale Y and alpha to 1, and scaleHide drives all three to 0.
 */
package com.dradabex.baselibrary.behavior;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;

/**
 * Scale-in and scale-out of a view (a floating button). Visibility is left to the listener.
 */
public class AnimatorUtil {
    /**
     * Milliseconds; both directions share this duration and one interpolator instance, so show and
     * hide mirror each other.
     */
    private static final long DURATION = 300;
    private static final FastOutSlowInInterpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * 放大显示
     */
    public static void scaleShow(View view, ViewPropertyAnimatorListener listener) {
        // The animation starts from the view's current scale and alpha, so a view already at full
        // size shows no visible change.
        ViewCompat.animate(view)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setDuration(DURATION)
                .setListener(listener)
                .setInterpolator(INTERPOLATOR)
                .start();
    }

    /**
     * 缩小隐藏
     */
    public static void scaleHide(View view, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(view)
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f)
                .setDuration(DURATION)
                .setListener(listener)
                .setInterpolator(INTERPOLATOR)
                .start();
    }
}
