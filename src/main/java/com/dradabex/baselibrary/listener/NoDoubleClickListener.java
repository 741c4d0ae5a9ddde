/*
 * Click listener that passes a click to onNoDoubleClick only when more than 1000 ms have gone by
 * since the last click it passed on.
 */
package com.dradabex.baselibrary.listener;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The test is strictly greater, so a click exactly 1000 ms later is dropped, and a dropped
        // click leaves lastClickTime unchanged.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
