package com.rm.lpsj.event;

/**
 * 刷新密匙的界面
 */

public class RushKeyManagerList {
}
