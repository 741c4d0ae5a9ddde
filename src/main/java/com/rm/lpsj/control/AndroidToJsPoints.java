/*
 * Lets the points web page read the user's id, token and points value, and open the
 * points-extraction screen for a result.
 */
package com.rm.lpsj.control;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.rm.lpsj.activity.me.CoinExtractActivity;
import com.rm.lpsj.activity.me.PointsActivity;
import com.dradabex.baselibrary.control.UserUtils;

public class AndroidToJsPoints {

    private PointsActivity activity;


    /**
     * 构造
     *
     * @param activity
     */
    public AndroidToJsPoints(PointsActivity activity) {
        this.activity = activity;
    }

    /**
     * 获取用户id 在js代码里调用
     *
     * @return
     */
    @JavascriptInterface
    public String getUserId() {
        return UserUtils.getUser(activity).getUserId();
    }

    /**
     * 获取userToken 在js代码里调用
     *
     * @return
     */
    @JavascriptInterface
    public String getUserToken() {
        return UserUtils.getUser(activity).getToken();
    }


    /**
     * 跳转到积分提取页 在js代码里调用
     *
     * @param totalpoints 总积分
     */
    @JavascriptInterface
    public void startCoinExtractActivity(int totalpoints) {
        Intent intent = new Intent(activity, CoinExtractActivity.class);
        // The key is "totalPoints" with a capital P; CoinExtractActivity must read the same key.
        intent.putExtra("totalPoints", totalpoints);
        // Started for result with code 1009, so the outcome comes back to
        // PointsActivity.onActivityResult under that code.
        activity.startActivityForResult(intent, 1009);
    }

    /**
     * 获取积分 在js代码里调用
     *
     * @return
     */
    @JavascriptInterface
    public String getPointTx() {

        // Read from the stored user on each call, as a string.
        return UserUtils.getUser(activity).getPointsTX();
    }

}
