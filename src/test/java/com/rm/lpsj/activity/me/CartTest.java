/*
 * Tests the shopping-cart screen against the fake server. Goods are put in the cart through the
 * API, then the screen's selection, totals, edit mode, saving, checkout and error handling are
 * checked against both the views and the server's cart. openCart sets token and cart, which every
 * helper reads, so it must run first in each test.
 */
package com.rm.lpsj.activity.me;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rm.lpsj.R;
import com.rm.lpsj.ShopTest;
import com.rm.lpsj.activity.product.PlaceOrderActivity;
import com.rm.lpsj.model.ProductMode;
import com.rm.lpsj.model.ShoppingCartModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends ShopTest {
    private String token;
    private ShoppingCartActivity cart;

    /**
     * Takes alternating goods-id and count pairs, so the array length must be even. It returns
     * only once the row named shown is on screen.
     */
    private void openCart(String shown, String... idsAndCounts) throws Exception {
        token = loginAs("13800000001").getToken();
        for (int i = 0; i < idsAndCounts.length; i += 2) {
            call("httpif/orders/addCart", "token", token, "goodsId", idsAndCounts[i], "goodsCount", idsAndCounts[i + 1]);
        }
        cart = open(ShoppingCartActivity.class);
        await(() -> line(shown) != null);
    }

    private View line(String name) {
        return row((RecyclerView) cart.findViewById(R.id.recycler_view), name);
    }

    private String total() {
        return text(cart, R.id.tvTotalMoney);
    }

    /**
     * The test reads the server-side cart as the goods list of the first order with status 0;
     * placed orders are later read with status 1.
     */
    private JSONArray serverCart() throws Exception {
        return JSON.parseArray(call("httpif/orders/getOrderList", "token", token, "orderStatus", "0"))
                .getJSONObject(0).getJSONArray("orderGoodsList");
    }

    @Test
    public void selectEditSaveAndCheckOut() throws Exception {
        // The cart holds one of goods 101 and two of goods 105, and committing with nothing
        // selected is refused.
        openCart("电动车防盗锁", "101", "1", "105", "2");
        assertEquals("×2", text(line("电动车防盗锁"), R.id.tvCount));
        click(cart, R.id.tvCommit);
        assertEquals("请选择您要购买的宝贝", toast());

        // Selecting only the oil line gives 45.00, the price of that one unit.
        tap(line("摩托车机油 1L"), R.id.ivCheck);
        assertEquals("45.00", total());
        // After the tip 编辑 and 结算 are on again, and only the selected line goes to the order.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_text1).getVisibility());
        assertTrue(cart.findViewById(R.id.tvCommit).isEnabled());
        click(cart, R.id.tvCommit);
        // Only the checked line goes into the serialized model that is passed to the next screen.
        ShoppingCartModel chosen = (ShoppingCartModel) shadowOf(cart).getNextStartedActivity().getSerializableExtra("ShoppingCartModel");
        assertEquals("101", chosen.getOrderGoodsList().get(0).getProductId());
        assertEquals(1, chosen.getOrderGoodsList().size());
        // Select-all switches the total between 45.00 + 2 × 35.50 = 116.00 for both lines and an
        // empty string when nothing is selected.
        CheckBox all = (CheckBox) cart.findViewById(R.id.cbSelectAll);
        all.setChecked(true);
        assertEquals("116.00", total());
        all.setChecked(false);
        assertEquals("", total());
        all.setChecked(true);

        // In edit mode the header button changes its label and commit is refused until editing
        // ends.
        click(cart, R.id.tv_text1);
        assertEquals("完成", text(cart, R.id.tv_text1));
        click(cart, R.id.tvCommit);
        assertEquals("请先点击完成", toast());
        // Edits change only the screen: oil up to 2 gives 116.00 + 45.00 = 161.00, and one lock
        // reduction gives 161.00 − 35.50 = 125.50. A second reduction at count 1 leaves the total
        // as it was, and deleting the lock leaves 2 × 45.00 = 90.00, while the server still holds
        // 2 lines.
        tap(line("摩托车机油 1L"), R.id.ivAdd);
        assertEquals("161.00", total());
        tap(line("电动车防盗锁"), R.id.ivReduce);
        assertEquals("125.50", total());
        tap(line("电动车防盗锁"), R.id.ivReduce);
        assertEquals("125.50", total());
        tap(line("电动车防盗锁"), R.id.ivDelete);
        assertEquals("90.00", total());
        assertEquals(2, serverCart().size());
        // Ending edit mode saves the change: the server cart shrinks to one line with amount 2.
        click(cart, R.id.tv_text1);
        await(() -> serverCart().size() == 1);
        assertEquals("2", serverCart().getJSONObject(0).getString("amount"));

        // Back while editing drops the unsaved change and reloads the saved cart.
        click(cart, R.id.tv_text1);
        tap(line("摩托车机油 1L"), R.id.ivAdd);
        click(cart, R.id.tv_back);
        // The row returns to the saved amount 2, not the unsaved 3.
        await(() -> "2".equals(text(line("摩托车机油 1L"), R.id.tvAmount)));
        assertEquals("×2", text(line("摩托车机油 1L"), R.id.tvCount));
        assertEquals("2", serverCart().getJSONObject(0).getString("amount"));
        // Tapping a row opens the product detail with that line's product id.
        line("摩托车机油 1L").performClick();
        Intent detail = shadowOf(cart).getNextStartedActivity();
        assertEquals("101", ((ProductMode) detail.getSerializableExtra("ProductMode")).getId());
        ((CheckBox) cart.findViewById(R.id.cbSelectAll)).setChecked(true);

        // The order total of 98.00 is 8.00 above the 90.00 of goods. Committing empties the server
        // cart and creates a status-1 order with that payment, after which the cart screen drops
        // the line and disables commit.
        click(cart, R.id.tvCommit);
        PlaceOrderActivity place = follow(shadowOf(cart).getNextStartedActivity());
        await(() -> "王先生".equals(text(place, R.id.tvUserName)));
        assertEquals("98.00", text(place, R.id.tvTotalMoney));
        click(place, R.id.tvCommit);
        View pay = dialogView(place, "PayMoneyDialog");
        assertEquals(0, serverCart().size());
        JSONObject order = JSON.parseArray(call("httpif/orders/getOrderList", "token", token, "orderStatus", "1")).getJSONObject(0);
        assertEquals("98.00", order.getString("actualPayment"));
        assertEquals("2", order.getJSONArray("orderGoodsList").getJSONObject(0).getString("amount"));
        await(() -> line("摩托车机油 1L") == null);
        assertTrue(!cart.findViewById(R.id.tvCommit).isEnabled());
        // Cancelling the pay dialog opens the order list and closes the order screen.
        tap(pay, R.id.tvCancel);
        assertEquals(MyOrdersActivity.class.getName(), started(place));
        assertTrue(place.isFinishing());
    }

    @Test
    public void cartOrderWithAnOffSaleProductNamesItAndCloses() throws Exception {
        // Product 106 goes off sale after it is already in the cart, so commit on the order screen
        // is refused with a message naming it. The order screen then closes and the server cart
        // keeps the line.
        openCart("后视镜一对", "106", "1");
        server.setProductOnSale("106", false);
        ((CheckBox) cart.findViewById(R.id.cbSelectAll)).setChecked(true);
        click(cart, R.id.tvCommit);
        PlaceOrderActivity place = follow(shadowOf(cart).getNextStartedActivity());
        await(() -> "王先生".equals(text(place, R.id.tvUserName)));
        click(place, R.id.tvCommit);
        press("后视镜一对已下架，请选择其它商品");
        assertTrue(place.isFinishing());
        assertEquals(1, serverCart().size());
    }

    @Test
    public void failedSaveShowsTheSavedCartAgain() throws Exception {
        openCart("电动车防盗锁", "101", "1", "105", "2");
        // Meanwhile the lock's line leaves the cart elsewhere, so saving the shown lines fails.
        call("httpif/orders/changeCart", "token", token, "goodsIds", serverCart().getJSONObject(0).getString("id"), "goodsCounts", "1");
        // Deleting the oil after the lock's line has already changed on the server makes the save
        // fail with a not-in-cart toast. The screen then reloads the server cart and shows the oil
        // without the lock.
        click(cart, R.id.tv_text1);
        tap(line("摩托车机油 1L"), R.id.ivDelete);
        click(cart, R.id.tv_text1);
        waitForToast("购物车中没有该商品");
        await(() -> line("电动车防盗锁") == null && line("摩托车机油 1L") != null);
    }
}
