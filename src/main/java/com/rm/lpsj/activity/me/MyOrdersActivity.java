/*
 * Hosts the local myOrder.html page in a WebView, with script access to an AndroidToJsMyOrders
 * object built on this activity. The public methods onPayOrder, cancelOrder and confirmReceipt
 * each store orderNumber and then either open the pay dialog or post an order-change code. A
 * non-null server result reloads the page. A successful PayEvent from EventBus sends the paid code
 * for the stored order. When started with payState 0, the given order is marked paid as soon as
 * data loads.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rm.lpsj.R;
import com.rm.lpsj.control.AndroidToJsMyOrders;
import com.rm.lpsj.dialog.PayMoneyDialog;
import com.rm.lpsj.model.OrderDetailMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.event.PayEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyOrdersActivity extends BaseLpActivity implements PayMoneyDialog.OnPayClickListener {

    private WebView wv_show;
    /**
     * Shared by confirmToNet and the pay request. It holds the order from whichever action ran
     * last, so a PayEvent confirms the order most recently chosen for payment.
     */
    private String orderNumber ="";
    private String orderId;
    /**
     * -3 is the default when no payState extra is sent; only 0 triggers anything, in iniData.
     */
    private int payState = -3;

    public static void actionStart(Context context, String orderId, int payState) {

        Intent starter = new Intent(context, MyOrdersActivity.class);
        starter.putExtra("orderId",orderId);
        starter.putExtra("payState",payState);
        context.startActivity(starter);
    }


    @Override
    public void iniIntent(Intent intent) {



        orderId = intent.getStringExtra("orderId");
        payState = intent.getIntExtra("payState",-3);


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void iniView() {

        generalHead.setTitle("我的订单");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();


            }
        });

        wv_show = (WebView) findViewById(R.id.wv_show);
        wv_show.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
        wv_show.getSettings().setJavaScriptEnabled(true);//支持js
        // The page's script reaches the AndroidToJsMyOrders object as window.test.
        wv_show.addJavascriptInterface(new AndroidToJsMyOrders(this),"test");//js调用安卓无界面方法的桥梁
        wv_show.getSettings().setDefaultTextEncodingName("GBK");
        wv_show.getSettings().setSupportZoom(true); //支持缩放
        wv_show.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //自适应屏幕
        wv_show.getSettings().setLoadWithOverviewMode(true);
        wv_show.getSettings().setBuiltInZoomControls(true); //设置支持缩放
        wv_show.getSettings().setUseWideViewPort(true);
        wv_show.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Without a WebChromeClient, WebView shows no alert() dialogs. Each alert here becomes a
        // non-cancelable dialog, and result.confirm() is what lets the page's script continue.
        wv_show.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        MyOrdersActivity.this);
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
        });

        wv_show.loadUrl("file:///android_asset/www/myOrder.html");

    }

    @Override
    public void iniListener() {

        EventBus.getDefault().register(this);

    }



    @Override
    public void iniData() {


        // With payState 0, the passed orderId becomes orderNumber and is sent with code 1 right
        // away.
        if (payState == 0){
            orderNumber = orderId;
            confirmToNet("1");
        }



    }

    @Override
    public void initSatusBar() {

        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    /**
     * Opens the list with no extras, so orderId stays null, payState stays -3, and iniData sends
     * nothing.
     */
    public static void actionStart(Context context) {

        Intent starter = new Intent(context, MyOrdersActivity.class);
        context.startActivity(starter);
    }




    /************************************  支付  ***********************************************/

    public void onPayOrder(String money,String orderNumber) {

        // Both values must be stored before the dialog opens, since onPay reads them to request
        // payment data.
        this.orderNumber = orderNumber;
        this.money = money;
        showPayMoneyDialog();

    }

    private String money = "";

    private void showPayMoneyDialog() {
        PayMoneyDialog payMoneyDialog = PayMoneyDialog.newInstance(money,this);
        payMoneyDialog.show(getSupportFragmentManager(), payMoneyDialog.getClass().getSimpleName());
    }

    // 支付宝微信支付
    private boolean hadPayWx = false;
    @Override
    public void onPay(int payType) {

            // When the check fails, a toast is shown and no payment is requested. hadPayWx is set
            // only for WeChat, so onResume reloads the page when the user comes back from the
            // WeChat app.
            if (!PayManager.Instance(this).isWxAppInstalled(payType)) {
                ToastUtils.toast(this,"您还没有安装微信");
            } else {
                if (PayManager.PAY_TYPE_WX == payType) {
                    hadPayWx = true;
                }
                getPayDataFromNet("2", orderNumber, money, payType);
            }



    }

    @Override
    public void onPayCancel() {

    }

    @Override
    public void onPayMoneyDialogBlack() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenOrderDetailModeChange(OrderDetailMode event) {



            // Any OrderDetailMode event reloads the order page so it shows current data.
            wv_show.loadUrl("file:///android_asset/www/myOrder.html");


    }

    @Override
    protected void onDestroy() {

        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }



    public void cancelOrder(String orderNumber) {


        this.orderNumber = orderNumber;
        confirmToNet("0");

    }

    public void confirmReceipt(String orderNumber) {


        this.orderNumber = orderNumber;
        confirmToNet("2");

    }
    //0取消，1支付，2收货
    private void confirmToNet(final String code) {
        // Sends the field orderNumber, not a parameter, so callers must set it first. An error
        // leaves the page as it is; a non-null OrderDetailMode reloads myOrder.html on the UI
        // thread.
        String url = "httpif/orders/changeOrder";
        Map<String, String> map = new HashMap<>();
        map.put("id", orderNumber);
        map.put("code",code);

        post(true, true,
                "",
                url,
                map, new OkHttpCallBack<OrderDetailMode>(MyOrdersActivity.this) {

                    @Override
                    public void onError(String code, String msg, Throwable e) {


                    }

                    @Override
                    public void onResponse(OrderDetailMode data) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });

                        if (data != null) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wv_show.loadUrl("file:///android_asset/www/myOrder.html");

                                }
                            });


                        }

                    }
                });






    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenPay(PayEvent event) {

        // State 0 counts as success. The WeChat flag is cleared so onResume does not reload as
        // well, and code 1 marks the order paid.
        if (event.state == 0){

            if (event.getPayType() == PayManager.PAY_TYPE_WX){
                hadPayWx = false;
            }
            confirmToNet("1");
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reached only when a WeChat payment was started and no success event cleared the flag.
        // The page is reloaded once so it shows the order's latest state.
        if (hadPayWx == true){
            hadPayWx = false;
            wv_show.loadUrl("file:///android_asset/www/myOrder.html");

        }

    }
}
