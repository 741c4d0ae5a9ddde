/*
 * Robolectric tests of the product detail screen: the quantity stepper and running total,
 * add-to-cart, the call and cart shortcuts, and the behaviour when the product cannot be loaded.
 * Each step looks up the head view again through head() instead of reusing the first one. Results
 * are checked on screen and through the server's cart count endpoint.
 */
package com.rm.lpsj.activity.product;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rm.lpsj.R;
import com.rm.lpsj.ShopTest;
import com.rm.lpsj.activity.me.ShoppingCartActivity;
import com.rm.lpsj.model.ProductMode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ProductDetailTest extends ShopTest {

    @Test
    public void countTotalAddToCartCallAndCartIcon() throws Exception {
        String token = loginAs("13800000001").getToken();
        ProductDetailActivity detail = detail("101", "摩托车机油 1L");
        View head = head(detail, "摩托车机油 1L");
        assertEquals("适用于四冲程摩托车", text(head, R.id.tvBrief));
        assertEquals("1", text(head, R.id.tvNum));
        // One unit at 45.00.
        assertEquals("45.00", text(detail, R.id.tvTotalMoney));

        tap(head, R.id.ivAddNum);
        tap(head(detail, "摩托车机油 1L"), R.id.ivAddNum);
        assertEquals("3", text(head(detail, "摩托车机油 1L"), R.id.tvNum));
        assertEquals("135.00", text(detail, R.id.tvTotalMoney));
        // Three reductions from 3 stop at 1, so the count never drops below one and the total
        // returns to 45.00.
        for (int i = 0; i < 3; i++) tap(head(detail, "摩托车机油 1L"), R.id.ivReduceNum);
        assertEquals("1", text(head(detail, "摩托车机油 1L"), R.id.tvNum));
        assertEquals("45.00", text(detail, R.id.tvTotalMoney));
        // This leaves the quantity at 2, which the cart count of 2 below reflects.
        tap(head(detail, "摩托车机油 1L"), R.id.ivAddNum);

        click(detail, R.id.tvAddTo);
        waitForToast("添加购物车成功，在购物车等您！");
        assertEquals("2", call("httpif/orders/getCartCount", "token", token));

        tap(head(detail, "摩托车机油 1L"), R.id.ivCall);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialer without placing the call.
        assertEquals("tel:400-000-0000", dial.getDataString());
        click(detail, R.id.tv_text1);
        assertEquals(ShoppingCartActivity.class.getName(), started(detail));

        // An off-sale product is refused with the backend's message; the cart keeps its count.
        server.setProductOnSale("101", false);
        click(detail, R.id.tvAddTo);
        waitForToast("摩托车机油 1L已下架");
        assertEquals("2", call("httpif/orders/getCartCount", "token", token));
    }

    @Test
    public void buyAndAddWaitForTheDetail() throws Exception {
        String token = loginAs("13800000001").getToken();
        ProductMode mode = new ProductMode();
        mode.setId("999");
        // No product with id 999 exists on the server, so the screen reports it deleted; after
        // that, buy starts no activity and add leaves the cart count at 0.
        ProductDetailActivity detail = open(ProductDetailActivity.class, new Intent(app(), ProductDetailActivity.class)
                .putExtra("ProductMode", mode).putExtra("isBuyProductNotKey", true).putExtra("SELECT_KEY_ID", ""));
        waitForToast("商品已删除");
        click(detail, R.id.tvBuy);
        click(detail, R.id.tvAddTo);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("0", call("httpif/orders/getCartCount", "token", token));
    }
}
