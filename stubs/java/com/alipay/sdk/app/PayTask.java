// Stand-in for Alipay's PayTask (com.alipay.sdk.app), a billing client that can't be used here.
// It always answers unpaid: resultStatus 6001, the code for a payment the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
