/*
 * Gives JavaScript in a WebView the current user's id and token; both getters read the user
 * through UserUtils on each call, using the held activity as the context.
 */
package com.rm.lpsj.control;

import android.webkit.JavascriptInterface;

import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.UserUtils;

public class AndroidToJsCommon {

    /**
     * Only used as the context for UserUtils.
     */
    private BaseLpActivity activity;


    /**
     * 构造
     * @param activity
     */
    public AndroidToJsCommon (BaseLpActivity activity){
        this.activity = activity;
    }

    /**
     *  获取用户id 在js代码里调用
     * @return
     */
    @JavascriptInterface
    public String getUserId(){
        return UserUtils.getUser(activity).getUserId();
    }

    /**
     *  获取userToken 在js代码里调用
     * @return
     */
    @JavascriptInterface
    public String getUserToken(){
        return UserUtils.getUser(activity).getToken();
    }

}
