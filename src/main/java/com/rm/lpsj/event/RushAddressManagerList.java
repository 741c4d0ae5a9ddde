package com.rm.lpsj.event;

/**
 * 刷新地址管理界面
 */

public class RushAddressManagerList {

}
