package com.dradabex.baselibrary.listener;

/**
* 侧栏自定义不需要登录
*/

public interface NoNeedLoginListener {

}
