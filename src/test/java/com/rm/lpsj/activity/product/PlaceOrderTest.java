/*
 * Robolectric tests of placing an order from the product detail screen. buy taps buy, follows the
 * started PlaceOrderActivity, stores its decor view in root and waits for the points total, so
 * root is valid only after buy. usePoints switches points on, types an amount and submits.
 * lastOrder asks the server for the user's order list and looks up its first entry. The tests
 * cover points limits and input checks, a pay dialog left unpaid, points covering the whole order,
 * and a missing address picked from the address manager.
 */
package com.rm.lpsj.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rm.lpsj.R;
import com.rm.lpsj.ShopTest;
import com.rm.lpsj.activity.me.AddressManagerActivity;
import com.rm.lpsj.activity.me.MyOrdersActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaceOrderTest extends ShopTest {
    private String token;
    private View root;

    /**
     * The points total label is the sign the order screen has loaded the balance; points is the
     * whole balance, for example 2500 after the first test's top-up.
     */
    private PlaceOrderActivity buy(ProductDetailActivity detail, String points) throws Exception {
        click(detail, R.id.tvBuy);
        PlaceOrderActivity place = follow(shadowOf(detail).getNextStartedActivity());
        root = place.getWindow().getDecorView();
        await(() -> text(root, R.id.tvTotalPoints).equals("共" + points + "雷币"));
        return place;
    }

    private JSONObject lastOrder() throws Exception {
        // Treats index 0 of the order list as the order just placed, and needs token set by the
        // test.
        String id = JSON.parseArray(call("httpif/orders/getOrderList", "token", token, "orderStatus", ""))
                .getJSONObject(0).getString("id");
        return server.order(id);
    }

    private void usePoints(Activity place, String points) {
        ((SwitchCompat) place.findViewById(R.id.scUsePoint)).setChecked(true);
        type(place, R.id.tvUseMoney, points);
        click(place, R.id.tvCommit);
    }

    @Test
    public void singleOrderWithDefaultAddressAndPointsThenAlipayLeavesItUnpaid() throws Exception {
        token = loginAs("13800000001").getToken();
        // 2000 added to the 500 the user starts with gives the 2500 that buy waits for.
        server.addPoints("13800000001", 2000);
        ProductDetailActivity detail = detail("102", "电动车头盔");
        // One tap on add raises the quantity to two before buying.
        tap(head(detail, "电动车头盔"), R.id.ivAddNum);
        PlaceOrderActivity place = buy(detail, "2500");
        await(() -> "王先生".equals(text(root, R.id.tvUserName)));
        assertNotNull(row((RecyclerView) place.findViewById(R.id.recycler_view), "×2"));
        assertEquals("共2件商品", text(root, R.id.tvTotalCount));
        assertEquals("快递 \u00a510.00", text(root, R.id.tvExpressCost));
        // Two helmets at 69.00 plus 10.00 express give 148.00.
        assertEquals("148.00", text(root, R.id.tvTotalMoney));

        // Points above the payable (148 yuan = 1480 points) or not a number are refused.
        usePoints(place, "1490");
        // 1490 points is 149 yuan, one more than the 148.00 payable, so it is refused and the
        // field is cleared.
        press("大于雷币总额或者超过了商品应付金额");
        assertEquals("", text(root, R.id.tvUseMoney));
        usePoints(place, "1a");
        press("只能输入数字");

        // 100 points take 10.00 off and leave 138.00 in the pay dialog; by then the order exists
        // on the server with 100 points taken, so 2500 becomes 2400.
        usePoints(place, "100");
        View pay = dialogView(place, "PayMoneyDialog");
        assertEquals("138.00", text(pay, R.id.tvMoney));
        assertEquals("雷币，抵用了10.00元", text(root, R.id.tvPointTip));
        JSONObject order = lastOrder();
        assertEquals("148.00/138.00/100/王先生", order.getString("totalPrice") + "/" + order.getString("actualPayment")
                + "/" + order.getString("points") + "/" + order.getString("consignee"));
        assertEquals(2400, server.user("13800000001").getIntValue("points"));

        // Confirming without a pay type only shows a toast; with Alipay chosen, the screen opens
        // the orders list for the new order id and finishes, while the order stays orderStatus 1
        // and payStatus 0.
        tap(pay, R.id.tvConfirm);
        assertEquals("请选选择支付类型", toast());
        tap(pay, R.id.tv_ali);
        tap(pay, R.id.tvConfirm);
        Intent orders = nextStarted(place);
        assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(order.getString("id"), orders.getStringExtra("orderId"));
        assertTrue(place.isFinishing());
        assertEquals("1", lastOrder().getString("orderStatus"));
        assertEquals("0", lastOrder().getString("payStatus"));
    }

    @Test
    public void pointsCoveringTheWholeOrderMarkItPaid() throws Exception {
        token = loginAs("13800000001").getToken();
        PlaceOrderActivity place = buy(detail("105", "电动车防盗锁"), "500");
        // The lock order totals 41.50, so 415 points cover it exactly: actual payment 0.00,
        // orderStatus 2, payStatus 1, the balance drops from 500 to 85, and no pay dialog is
        // added.
        assertEquals("41.50", text(root, R.id.tvTotalMoney));
        usePoints(place, "415");
        assertEquals(MyOrdersActivity.class.getName(), nextStarted(place).getComponent().getClassName());
        assertEquals("0.00/2/1", lastOrder().getString("actualPayment") + "/" + lastOrder().getString("orderStatus")
                + "/" + lastOrder().getString("payStatus"));
        assertEquals(85, server.user("13800000001").getIntValue("points"));
        assertNull(place.getSupportFragmentManager().findFragmentByTag("PayMoneyDialog"));
    }

    @Test
    public void missingAddressIsAskedForAndPicked() throws Exception {
        // This user has no shipping address and a zero points total, so submitting first asks for
        // an address.
        token = loginAs("13800000003").getToken();
        PlaceOrderActivity place = buy(detail("103", "48V20Ah 铅酸电池"), "0");
        pause();
        click(place, R.id.tvCommit);
        press("未设置地址");
        // Answering the prompt starts the address manager, whose result is delivered by hand
        // below.
        Intent pick = shadowOf(place).getNextStartedActivity();
        assertEquals(AddressManagerActivity.class.getName(), pick.getComponent().getClassName());

        // The address is added on the server before the manager opens, so it can be picked from
        // its list.
        call("httpif/shippingAddress/addAddress", "token", token, "userId", "3", "consignee", "李女士",
                "consigneePhone", "13800000003", "consigneeAddress", "温州市瓯海区1号");
        AddressManagerActivity addresses = follow(pick);
        RecyclerView list = (RecyclerView) addresses.findViewById(R.id.recycler_view);
        await(() -> row(list, "李女士") != null);
        row(list, "李女士").performClick();
        // Robolectric does not carry a result back to the caller on its own, so the picker's
        // result intent is fed to the order screen explicitly.
        shadowOf(place).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("温州市瓯海区1号", text(root, R.id.tvAddress));
        click(place, R.id.tvCommit);
        dialogView(place, "PayMoneyDialog");
        // With no points used, the actual payment is the full 419.00 and the order carries the
        // picked consignee and address.
        assertEquals("李女士/温州市瓯海区1号/419.00", lastOrder().getString("consignee") + "/"
                + lastOrder().getString("consigneeAddress") + "/" + lastOrder().getString("actualPayment"));
    }
}
