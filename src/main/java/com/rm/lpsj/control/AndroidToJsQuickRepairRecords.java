/*
 * Lets the repair-records web page read the user's id and token and jump to MainActivity with a
 * fromType extra.
 */
package com.rm.lpsj.control;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.activity.me.RecordsActivity;
import com.dradabex.baselibrary.control.UserUtils;

public class AndroidToJsQuickRepairRecords {

    /**
     * Used as the context for UserUtils and to launch MainActivity.
     */
    private RecordsActivity activity;


    /**
     * 构造
     *
     * @param activity
     */
    public AndroidToJsQuickRepairRecords(RecordsActivity activity) {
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
     * 跳转到快修页
     */
    @JavascriptInterface
    public void startQuickRepairActivity() {
        Intent intent = new Intent(activity, MainActivity.class);
        // The key "fromType" and the value 1 must match what MainActivity checks; the value is
        // passed unchanged.
        intent.putExtra("fromType", 1);
        // Plain startActivity: nothing comes back to RecordsActivity.
        activity.startActivity(intent);
    }


}
