/*
 * Drives the orders web page through its JavaScript bridge against the test server. Three orders
 * are placed over the HTTP API and one is moved to status 3. The bridge then pays, cancels,
 * confirms receipt and opens detail screens, and the server's order record is checked after each
 * step.
 */
package com.rm.lpsj.activity.me;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dradabex.baselibrary.event.PayEvent;
import com.rm.lpsj.R;
import com.rm.lpsj.ShopTest;
import com.rm.lpsj.activity.product.OrderDetailActivity;
import com.rm.lpsj.control.AndroidToJsMyOrders;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyOrdersTest extends ShopTest {
    private static final String PAGE = "file:///android_asset/www/myOrder.html";
    /**
     * Set at the start of the test and read by order(), so order() must not run before login.
     */
    private String token;

    private String order(String goodsId) throws Exception {
        // Places a one-item order for the goods id with fixed consignee details, and returns what
        // call() gives back, which the test uses as the order id.
        return call("httpif/orders/singleOrder", "token", token, "goodsId", goodsId, "goodsCount", "1",
                "consignee", "王先生", "consigneePhone", "13800000001", "consigneeAddress", "车站大道1号",
                "expressCost", "8.0", "points", "0", "remarks", "");
    }

    private String status(String id) {
        // Joins the server's two fields as "order/pay", so that for example orderStatus 1 and
        // payStatus 0 give "1/0" and both are compared at once.
        return server.order(id).getString("orderStatus") + "/" + server.order(id).getString("payStatus");
    }

    @Test
    public void bridgePaysCancelsConfirmsReceiptAndOpensDetail() throws Exception {
        token = loginAs("13800000001").getToken();
        String unpaid = order("101"), cancelled = order("102"), shipped = order("105");
        // Only this order gets status 3, which lets confirmReceipt succeed on it but not on the
        // cancelled order.
        server.setStatus(shipped, "3");
        MyOrdersActivity orders = open(MyOrdersActivity.class);
        WebView web = (WebView) orders.findViewById(R.id.wv_show);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        AndroidToJsMyOrders js = (AndroidToJsMyOrders) shadowOf(web).getJavascriptInterface("test");
        assertEquals("1", js.getUserId());
        assertEquals(token, js.getUserToken());
        js.getTabIndexFromWeb(3);
        assertEquals(3, js.getTabIndexFromAndroid());

        js.payMoney("53.00", unpaid);
        View pay = dialogView(orders, "PayMoneyDialog");
        assertEquals("53.00", text(pay, R.id.tvMoney));
        tap(pay, R.id.tv_wx);
        tap(pay, R.id.tvConfirm);
        // The first payment choice ends in a toast, and the dialog has to be opened again for the
        // second attempt.
        assertEquals("您还没有安装微信", toast());
        js.payMoney("53.00", unpaid);
        pay = dialogView(orders, "PayMoneyDialog");
        tap(pay, R.id.tv_ali);
        tap(pay, R.id.tvConfirm);
        // The second choice leaves the order at "1/0" until a PayEvent is posted.
        pause();
        assertEquals("1/0", status(unpaid));
        // Only a payment the SDK reports as made (here made so by the test) is confirmed paid.
        EventBus.getDefault().post(new PayEvent(0, 1));
        await(() -> "2/1".equals(status(unpaid)));

        // The view is blanked so that the later check on the last loaded URL proves that
        // cancelling reloaded the page.
        web.loadUrl("about:blank");
        js.cancelOrder(cancelled);
        await(() -> "5".equals(server.order(cancelled).getString("orderStatus")));
        await(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()));
        js.confirmReceipt(shipped);
        await(() -> "4".equals(server.order(shipped).getString("orderStatus")));
        // Both actions are made on orders in the wrong state: each is refused with a toast, and
        // the paid order stays "2/1".
        js.confirmReceipt(cancelled);
        waitForToast("订单尚未发货");
        js.cancelOrder(unpaid);
        waitForToast("订单不能取消");
        assertEquals("2/1", status(unpaid));

        js.toOrderDetail(shipped);
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(shipped, detail.getStringExtra("orderId"));

        // A receipt confirmed on the detail screen reloads the orders page.
        String second = order("106");
        // The new order is moved on through changeOrder before it gets status 3, so the detail
        // screen opens on it showing the status text checked below.
        call("httpif/orders/changeOrder", "token", token, "id", second, "code", "1");
        server.setStatus(second, "3");
        js.toOrderDetail(second);
        OrderDetailActivity screen = follow(shadowOf(orders).getNextStartedActivity());
        await(() -> "待收货".equals(text(screen, R.id.tvStatus)));
        web.loadUrl("about:blank");
        click(screen, R.id.tvConfirm);
        await(() -> PAGE.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("4", server.order(second).getString("orderStatus"));
    }
}
