package com.rm.lpsj.event;

/**
 * 订单确认界面刷新地址管理
 */

public class RushOrderAddressManagerList {

}
