package com.rm.lpsj.event;

/**
 * 刷新我的界面的头像和用户名
 */

public class RushMyAvatarOrName {

}
