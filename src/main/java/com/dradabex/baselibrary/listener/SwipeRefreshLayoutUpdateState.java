/*
 * Tells whether a list update comes from a pull-to-refresh or from a load-more.
 */
package com.dradabex.baselibrary.listener;

/**
 * 用于定义刷新加载更多的状态
 */

public interface SwipeRefreshLayoutUpdateState {
    enum UpdateState{Refresh,LoadMore }
}
