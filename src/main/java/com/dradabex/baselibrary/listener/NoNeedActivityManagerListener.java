package com.dradabex.baselibrary.listener;

/**
 * 侧栏自定义mActivityManager的activity集合
 */

public interface  NoNeedActivityManagerListener {

}
