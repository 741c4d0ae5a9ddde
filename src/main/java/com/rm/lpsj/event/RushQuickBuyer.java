package com.rm.lpsj.event;

/**
 * 用于刷新快速买单
 */

public class RushQuickBuyer {
}
