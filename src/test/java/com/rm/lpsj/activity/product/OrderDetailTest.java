/*
 * Robolectric tests of the order detail screen against orders placed through the server's
 * single-order endpoint. A test logs in and keeps the token in the field that order uses, then
 * places an order whose returned id goes to openDetail. openDetail starts the screen and waits
 * until the status label shows the expected text. show, shown and line read from the screen field
 * that openDetail sets, so they need it called first. One test follows an order from unpaid
 * through paid to a refund request. The other follows a shipped order to confirmed receipt and
 * then cancels an unpaid order.
 */
package com.rm.lpsj.activity.product;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dradabex.baselibrary.event.PayEvent;
import com.rm.lpsj.R;
import com.rm.lpsj.ShopTest;
import com.rm.lpsj.activity.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailTest extends ShopTest {
    private String token;
    private OrderDetailActivity screen;

    /**
     * Needs token set first; the endpoint's answer is used as the new order's id, and the points
     * are spent when the order is placed, as the later balance check shows.
     */
    private String order(String goodsId, String count, String points) throws Exception {
        return call("httpif/orders/singleOrder", "token", token, "goodsId", goodsId, "goodsCount", count,
                "consignee", "王先生", "consigneePhone", "13800000001", "consigneeAddress", "车站大道1号",
                "expressCost", "0", "points", points, "remarks", "");
    }

    private void openDetail(String id, String status) throws Exception {
        // The payState extra -3 is passed as is; waiting for the status text makes sure the detail
        // has loaded before any view is read.
        screen = open(OrderDetailActivity.class, new Intent(app(), OrderDetailActivity.class)
                .putExtra("orderId", id).putExtra("payState", -3));
        await(() -> status.equals(show(R.id.tvStatus)));
    }

    private String show(int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private boolean shown(int id) {
        return screen.findViewById(id).isShown();
    }

    private View line(String name) {
        // Finds the goods row whose text matches name in the screen's recycler view.
        return row((RecyclerView) screen.findViewById(R.id.recycler_view), name);
    }

    @Test
    public void unpaidOrderShowsTotalsPaysAndRefundsALine() throws Exception {
        token = loginAs("13800000001").getToken();
        String id = order("102", "2", "100");
        openDetail(id, "待付款");
        JSONObject stored = server.order(id);
        assertEquals(stored.getString("orderCode"), show(R.id.tvOrderCode));
        assertEquals(OrderDetailActivity.stampToDate(Long.parseLong(stored.getString("createTime"))), show(R.id.tvCreateTime));
        assertEquals("", show(R.id.tvPayTime));
        // Joining the three values shows them all on a failure. Two helmets plus 10.00 express
        // make 148.00, and 100 points count as 10.0 yuan, so 138.00 is left to pay.
        assertEquals("10.00/10.0/138.00", show(R.id.tvExpressCost) + "/" + show(R.id.tvPoints) + "/" + show(R.id.tvRealCost));
        assertTrue(shown(R.id.tvPay) && shown(R.id.tvCancel) && !shown(R.id.tvConfirm));
        View helmet = line("电动车头盔");
        assertEquals("2", text(helmet, R.id.tvCount));
        // The refund button stays hidden while the order is unpaid.
        assertEquals(View.GONE, helmet.findViewById(R.id.tvRefund).getVisibility());

        click(screen, R.id.tvPay);
        View pay = dialogView(screen, "PayMoneyDialog");
        assertEquals("138.00", text(pay, R.id.tvMoney));
        tap(pay, R.id.tv_ali);
        tap(pay, R.id.tvConfirm);
        // Choosing Alipay and confirming does not by itself change the order: the screen still
        // shows unpaid and orderStatus stays 1.
        pause();
        assertEquals("待付款", show(R.id.tvStatus));
        assertEquals("1", server.order(id).getString("orderStatus"));

        // A payment the SDK reports as made (made so by the test) is confirmed and shown.
        EventBus.getDefault().post(new PayEvent(0, 1));
        // The event makes the screen move to awaiting shipment, sets payStatus 1 on the server,
        // fills the pay time and hides the bottom buttons.
        await(() -> "待发货".equals(show(R.id.tvStatus)));
        assertEquals("1", server.order(id).getString("payStatus"));
        assertTrue(!show(R.id.tvPayTime).isEmpty() && !shown(R.id.layoutBottom));
        await(() -> "退款".equals(text(line("电动车头盔"), R.id.tvRefund)));
        // Requesting a refund marks the line as refunding; the server check reads the first entry
        // of orderGoodsList, which is this line because the order holds one product.
        tap(line("电动车头盔"), R.id.tvRefund);
        await(() -> "退款中".equals(text(line("电动车头盔"), R.id.tvRefund)));
        assertEquals("0", server.order(id).getJSONArray("orderGoodsList").getJSONObject(0).getString("status"));
    }

    @Test
    public void shippedOrderShowsLogisticsAndConfirmsReceiptUnpaidOneCancels() throws Exception {
        token = loginAs("13800000001").getToken();
        String id = order("101", "1", "0");
        // changeOrder with code 1 and setStatus 3 put the order straight into the shipped state,
        // without paying through the screen.
        call("httpif/orders/changeOrder", "token", token, "id", id, "code", "1");
        server.setStatus(id, "3");
        openDetail(id, "待收货");
        // The server builds the express number from the order id, so order id 7 would give SF70001
        // with company shunfeng.
        assertEquals("shunfeng SF" + id + "0001", show(R.id.tvExpressCompany) + " " + show(R.id.tvExpressNumber));
        assertTrue(!show(R.id.tvSendTime).isEmpty() && shown(R.id.tvLogistics) && !shown(R.id.tvPay));
        click(screen, R.id.tvLogistics);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The logistics page gets the express type and number as a query inside its extras.
        assertTrue(web.getExtras().toString().contains("type=shunfeng&postid=SF" + id + "0001"));
        click(screen, R.id.rlphone);
        assertEquals("tel:400-000-0000", shadowOf(screen).getNextStartedActivity().getDataString());
        click(screen, R.id.tvConfirm);
        await(() -> "完成".equals(show(R.id.tvStatus)));
        // Confirming receipt sets orderStatus 4 and removes the bottom bar.
        assertEquals("4", server.order(id).getString("orderStatus"));
        assertTrue(!shown(R.id.layoutBottom));

        String unpaid = order("105", "1", "50");
        // The second order spent 50 points and left 450, so the user began with 500; cancelling
        // sets orderStatus 5, finishes the screen and returns the 50 points.
        assertEquals(450, server.user("13800000001").getIntValue("points"));
        openDetail(unpaid, "待付款");
        click(screen, R.id.tvCancel);
        await(screen::isFinishing);
        assertEquals("5", server.order(unpaid).getString("orderStatus"));
        assertEquals(500, server.user("13800000001").getIntValue("points"));
    }
}
