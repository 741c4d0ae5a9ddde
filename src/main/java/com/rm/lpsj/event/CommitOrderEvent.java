package com.rm.lpsj.event;

/**
 * 提交订单之后发送的事件
 */

public class CommitOrderEvent {

}
