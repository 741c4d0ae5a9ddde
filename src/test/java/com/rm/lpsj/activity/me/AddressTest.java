/*
 * Exercises the shipping-address list and form against the fake server and compares what the
 * screen shows with the server's stored records. The first test adds, edits, sets as default and
 * deletes an address; the second picks a non-default address from the order screen and checks it
 * comes back as the list's activity result. row forces a full-screen layout so view holders exist,
 * rows waits for the adapter count, and address reads the server list directly.
 */
package com.rm.lpsj.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rm.lpsj.AppTest;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.product.PlaceOrderActivity;
import com.rm.lpsj.model.ShoppingCartGoodsMode;
import com.rm.lpsj.model.ShoppingCartModel;

import org.junit.Test;

import java.util.Collections;

import static com.rm.lpsj.activity.me.ProfileTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTest {

    /**
     * Measures and lays out the list at 1080×1920 before the lookup, because without a layout pass
     * findViewHolderForAdapterPosition has no bound holder to return. It runs again on every
     * check, so each check sees rows rebound after a refresh.
     */
    private View row(Activity list, int position) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Blocks until the adapter holds exactly count items, since the list refreshes after an add or
     * delete only after a round trip to the server.
     */
    private void rows(Activity list, int count) throws Exception {
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == count);
    }

    /**
     * Asks the server for user 1's addresses with that user's token and returns the first with a
     * matching consignee. It returns null when none matches, which the delete step asserts.
     */
    private JSONObject address(String consignee) throws Exception {
        for (Object o : JSON.parseArray(call("httpif/shippingAddress/getAddressList", "token",
                server.user("13800000001").getString("token"), "userId", "1"))) {
            if (consignee.equals(((JSONObject) o).getString("consignee"))) return (JSONObject) o;
        }
        return null;
    }

    @Test
    public void listAddEditSetDefaultAndDelete() throws Exception {
        loginAs("13800000001");
        MyInfoActivity info = open(MyInfoActivity.class);
        click(info, R.id.layoutAddress);
        AddressManagerActivity list = follow(started(info, AddressManagerActivity.class.getName()));
        // The user starts with one address, and it is the default.
        rows(list, 1);
        assertEquals("王先生", text(row(list, 0), R.id.tv_consignee_name));
        assertEquals("默认地址", text(row(list, 0), R.id.tv_is_default));

        click(list, R.id.tvAdd);
        AddAddressActivity add = follow(started(list, AddAddressActivity.class.getName()));
        assertEquals("添加新地址", text(add.getWindow().getDecorView(), R.id.tv_title));
        // Save checks the consignee, then whether a phone is present, then the phone format, then
        // the address; each round fills one more field. The landline-style number passes the
        // presence check but fails the mobile-number check.
        click(add, R.id.tvSave);
        assertEquals("请输入收货人", toast());
        type(add, R.id.et_add_consignee, "李女士");
        click(add, R.id.tvSave);
        assertEquals("请输入联系电话", toast());
        type(add, R.id.et_add_consignee_phone, "0577-1234");
        click(add, R.id.tvSave);
        assertEquals("请输入正确的手机号", toast());
        type(add, R.id.et_add_consignee_phone, "13911112222");
        click(add, R.id.tvSave);
        assertEquals("请输入地址", toast());
        type(add, R.id.et_add_consignee_address, "温州市瓯海区2号");
        click(add, R.id.tvSave);
        waitUntil(add::isFinishing);
        // A newly added address is not made default: the server stores isDefault 0 and its row
        // offers to set it as default.
        assertEquals("0", address("李女士").getString("isDefault"));
        rows(list, 2);
        assertEquals("设为默认", text(row(list, 1), R.id.tv_is_default));

        // The row's edit button opens the same form in edit mode, filled in from that address.
        row(list, 1).findViewById(R.id.tv_consignee_edit).performClick();
        AddAddressActivity edit = follow(started(list, AddAddressActivity.class.getName()));
        View form = edit.getWindow().getDecorView();
        assertEquals("编辑地址", text(form, R.id.tv_title));
        assertEquals("13911112222", text(form, R.id.et_add_consignee_phone));
        type(edit, R.id.et_add_consignee_address, "温州市瓯海区3号");
        click(edit, R.id.tvSave);
        waitUntil(edit::isFinishing);
        assertEquals("温州市瓯海区3号", address("李女士").getString("consigneeAddress"));
        waitUntil(() -> "温州市瓯海区3号".equals(text(row(list, 1), R.id.tv_consignee_address)));

        // Tapping the select icon moves the default: the second row becomes default, the first
        // loses it, and the server records agree.
        row(list, 1).findViewById(R.id.iv_select).performClick();
        waitUntil(() -> "默认地址".equals(text(row(list, 1), R.id.tv_is_default)));
        assertEquals("设为默认", text(row(list, 0), R.id.tv_is_default));
        assertEquals("1", address("李女士").getString("isDefault"));
        assertEquals("0", address("王先生").getString("isDefault"));

        // Deleting the default address leaves one row, and the remaining address becomes default
        // again both on screen and on the server.
        row(list, 1).findViewById(R.id.tv_consignee_delete).performClick();
        rows(list, 1);
        waitUntil(() -> "默认地址".equals(text(row(list, 0), R.id.tv_is_default)));
        assertNull(address("李女士"));
        assertEquals("1", address("王先生").getString("isDefault"));
    }

    @Test
    public void orderScreenPicksAnAddress() throws Exception {
        loginAs("13800000001");
        // A second address is added through the API before the order screen opens, so the list has
        // two rows while the order screen starts with the default consignee.
        call("httpif/shippingAddress/addAddress", "token", server.user("13800000001").getString("token"),
                "userId", "1", "consignee", "李女士", "consigneePhone", "13911112222", "consigneeAddress", "瓯海区2号");
        ShoppingCartGoodsMode goods = new ShoppingCartGoodsMode();
        goods.setId("101");
        goods.setProductName("摩托车机油 1L");
        goods.setPrice("45.00");
        goods.setAmount("1");
        goods.setExpressCost("8.00");
        ShoppingCartModel cart = new ShoppingCartModel();
        cart.setOrderGoodsList(Collections.singletonList(goods));
        PlaceOrderActivity order = open(PlaceOrderActivity.class, new Intent(app(), PlaceOrderActivity.class)
                .putExtra("ShoppingCartModel", cart).putExtra("isFromShoppingCart", false));
        View screen = order.getWindow().getDecorView();
        waitUntil(() -> "王先生".equals(text(screen, R.id.tvUserName)));

        // The list is opened for a result. Clicking a row sets RESULT_OK, and the test hands that
        // result intent back to the order screen by hand; the screen then shows the picked
        // consignee, phone and address.
        click(order, R.id.ivGo);
        Intent request = started(order, AddressManagerActivity.class.getName());
        AddressManagerActivity list = follow(request);
        rows(list, 2);
        row(list, 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(order).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("李女士", text(screen, R.id.tvUserName));
        assertEquals("13911112222", text(screen, R.id.tvUserPhone));
        assertEquals("瓯海区2号", text(screen, R.id.tvAddress));
    }
}
