/*
 * Event object that carries the current login state, either logged in or not logged in.
 */
package com.dradabex.baselibrary.event;

/** 登录状态改变了 */
public class EvenLoginStateChanged {
    public LoginState curLoginState;

    public EvenLoginStateChanged(LoginState curLoginState) {
        this.curLoginState = curLoginState;
    }

    public static enum LoginState{
        Login,//登录
        Unlogin//未登录
    }
}
