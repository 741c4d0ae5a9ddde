package com.dradabex.baselibrary.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Turns a RecyclerView's scrolls into vertical callbacks. At the top only onScrolledToTop runs,
 * at the bottom only onScrolledToBottom; elsewhere onScrolledUp or onScrolledDown by direction.
 * Override the ones needed.
 */
public class OnVerticalScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!recyclerView.canScrollVertically(-1)) {
            onScrolledToTop();
        } else if (!recyclerView.canScrollVertically(1)) {
            onScrolledToBottom();
        } else if (dy < 0) {
            onScrolledUp();
        } else if (dy > 0) {
            onScrolledDown();
        }
    }

    /**
     * 向上滚动（dy < 0）
     */
    public void onScrolledUp() {
    }

    /**
     * 向下滚动（dy > 0）
     */
    public void onScrolledDown() {
    }

    public void onScrolledToTop() {
    }

    public void onScrolledToBottom() {
    }
}
