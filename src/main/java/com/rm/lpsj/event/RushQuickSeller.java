package com.rm.lpsj.event;

/**
 * 用于刷新快速卖单
 */

public class RushQuickSeller {
}
