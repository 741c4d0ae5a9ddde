/*
 * Starts WeChat and Alipay payments. A process-wide instance registers the WeChat API once with
 * WX_APP_ID. payWeiXin turns a server-issued WeiXinPayModel into a PayReq and hands it to the
 * WeChat app, and this class does not receive that result. payAli runs the blocking Alipay PayTask
 * on a worker thread and passes the result string back through mHandler. mHandler then publishes a
 * PayEvent on the default EventBus for subscribers.
 */
package com.dradabex.baselibrary.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dradabex.baselibrary.control.Pay.PayResult;
import com.dradabex.baselibrary.event.PayEvent;
import com.dradabex.baselibrary.model.WeiXinPayModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class PayManager {
    public static final int PAY_TYPE_ALI = 1;
    public static final int PAY_TYPE_WX = 2;

    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID"; // 商户PID
    public static final String SELLER = ""; // 商户收款账号
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    public static final String RSA_PUBLIC = "YOUR_RSA_PUBLIC_KEY";
    public static final String NOTIFY_URL = "";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    private static final int ALI_SDK_PAY_FLAG = 1;
    private static final int ALI_SDK_AUTH_FLAG = 2;

    private Context context;
    private static PayManager instance;
    private IWXAPI apiWx;
    private int requestCount = 0;

    /**
     * The first Activity passed is kept for the life of the process. Later calls return the same
     * instance and ignore their argument.
     */
    public static synchronized PayManager Instance(Activity context) {
        if (instance == null) {
            instance = new PayManager(context);
        }
        return instance;
    }

    /**
     * Each construction creates and registers its own WeChat API object, while Instance reuses a
     * single one.
     */
    public PayManager(Activity context) {
        this.context = context;
        if (apiWx == null) {
            apiWx = WXAPIFactory.createWXAPI(context, null);
            apiWx.registerApp(WX_APP_ID);
        }
    }

    public IWXAPI getWeChatApi() {
        return apiWx;
    }

    /**
     * 判断微信安装和支持情况
     */
    public boolean isWxAppInstalled(int payType) {
        // Alipay and any other pay type report true; only WeChat needs the app installed with
        // payment API support.
        boolean isWXAppInstalledAndSupported = true;
        if (payType == PAY_TYPE_WX) {
            isWXAppInstalledAndSupported = apiWx.isWXAppInstalled() && apiWx.isWXAppSupportAPI();
        }
        return isWXAppInstalledAndSupported;
    }

    /**
     * 微信支付
     */
    public void payWeiXin(WeiXinPayModel item) {
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = item.getPartnerid();
        req.prepayId = item.getPrepayid();
        req.nonceStr = item.getNoncestr();
        // PayReq takes the timestamp as a string, so the model's value is converted.
        req.timeStamp = String.valueOf(item.getTimestamp());
        req.packageValue = item.getPackageS();
        req.sign = item.getSign();
        req.extData = "app data"; // optional
        apiWx.sendReq(req);
    }

    /**
     * 支付宝支付
     */
    public void payAli(final Activity activity, final String order) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // pay blocks until the Alipay flow ends, which is why it runs on its own thread.
                // The second argument asks the SDK to show its loading UI.
                String result = alipay.pay(order, true);
                Message msg = new Message();
                msg.what = ALI_SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created by the no-argument Handler constructor during field initialization, so it is bound
     * to the looper of the thread that constructs PayManager, and that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    // Status "9000" maps to event code 0, "6001" to -2, and any other status,
                    // including null, to -1. Each event also carries PAY_TYPE_ALI.
                    String resultStatus = payResult.getResultStatus();
                    // 结果码: 0 成功, -2 取消, -1 失败
                    if (TextUtils.equals("9000", resultStatus)) {
                        EventBus.getDefault().post(new PayEvent(0, PAY_TYPE_ALI));
                    } else if (TextUtils.equals("6001", resultStatus)) {
                        EventBus.getDefault().post(new PayEvent(-2, PAY_TYPE_ALI));
                    } else {
                        EventBus.getDefault().post(new PayEvent(-1, PAY_TYPE_ALI));
                    }
                    break;
                default:
                    break;
            }

        }
    };

}
