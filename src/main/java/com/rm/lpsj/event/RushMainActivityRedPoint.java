package com.rm.lpsj.event;

/**
 * 刷新主界面的小红点消息
 */

public class RushMainActivityRedPoint {
}
