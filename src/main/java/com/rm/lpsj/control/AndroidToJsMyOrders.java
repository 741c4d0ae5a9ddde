/*
 * Bridges the order-list web page to MyOrdersActivity: JavaScript reads the user's id and token,
 * hands pay, cancel and confirm-receipt requests to the activity, opens an order's detail screen,
 * and stores a tab index it can read back later. The tab index is the only state kept here.
 */
package com.rm.lpsj.control;

import android.webkit.JavascriptInterface;

import com.rm.lpsj.activity.me.MyOrdersActivity;
import com.rm.lpsj.activity.product.OrderDetailActivity;
import com.dradabex.baselibrary.control.UserUtils;

public class AndroidToJsMyOrders {

    private MyOrdersActivity activity;
    /**
     * Starts at 1, so a read before the page has reported a tab gets 1.
     */
    private int tabIndex = 1;

    /**
     * 构造
     *
     * @param activity
     */
    public AndroidToJsMyOrders(MyOrdersActivity activity) {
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
     * 调用支付
     *
     * @param money   金额
     * @param orderId 订单id
     */
    @JavascriptInterface
    public void payMoney(String money, String orderId) {
        // Amount and order id arrive as strings and are handed on unparsed.
        activity.onPayOrder(money, orderId);
    }

    /**
     * 取消订单
     *
     * @param uid 订单id
     */
    @JavascriptInterface
    public void cancelOrder(String uid) {
        activity.cancelOrder(uid);
    }

    /**
     * 确认收货
     *
     * @param uid 订单id
     */
    @JavascriptInterface
    public void confirmReceipt(String uid) {
        activity.confirmReceipt(uid);
    }


    /**
     * 跳转订单详情
     *
     * @param uid 订单id
     */
    @JavascriptInterface
    public void toOrderDetail(String uid) {
        // Opens the detail screen itself instead of going through the activity.
        OrderDetailActivity.actionStart(activity, uid, -3);
    }

    /**
     * 方法说明: 记录网页当前的标签页
     *
     * @param tabIndex 标签页显示
     */
    @JavascriptInterface
    public void getTabIndexFromWeb(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @JavascriptInterface
    public int getTabIndexFromAndroid() {
        return this.tabIndex;
    }
}
