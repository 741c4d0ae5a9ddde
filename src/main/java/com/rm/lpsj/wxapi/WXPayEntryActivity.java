/*
 * Activity that the WeChat SDK opens to deliver a payment result. Each intent, on create or on
 * each new delivery, goes to the API object held by PayManager. onResp turns a pay result into a
 * PayEvent on EventBus and finishes.
 */
package com.rm.lpsj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.event.PayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果没回调onResp，八成是这句没有写
        PayManager.Instance(this).getWeChatApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the latest delivery before handing it to the SDK.
        setIntent(intent);
        PayManager.Instance(this).getWeChatApi().handleIntent(intent, this);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled; the screen just closes.
        finish();
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are handled; other response types leave the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.toast(this,"微信支付取消");
                EventBus.getDefault().post(new PayEvent(BaseResp.ErrCode.ERR_USER_CANCEL, PayManager.PAY_TYPE_WX));
                finish();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                EventBus.getDefault().post(new PayEvent(BaseResp.ErrCode.ERR_COMM, PayManager.PAY_TYPE_WX));
                finish();
            } else {
                // Any code other than user cancel or ERR_COMM is posted as ERR_OK, so subscribers
                // read success for every remaining code.
                EventBus.getDefault().post(new PayEvent(BaseResp.ErrCode.ERR_OK, PayManager.PAY_TYPE_WX));
                finish();
            }
        }
    }
}
