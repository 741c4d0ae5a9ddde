package com.rm.lpsj.event;

/**
 * 刷新取消订单的小红点
 */

public class RushCancelRedPoint {

}
