/*
 * Tests the key list, ordering a key copy, and adding, editing and deleting a key, all against the
 * fake server. The ordering test chooses a key on the list, opens the copy-goods grid, buys from
 * the product detail through a key-choice dialog, and checks the placed order's key, product and
 * amount. The form test adds a key with a picked picture, changes its name and type, then deletes
 * keys until the list is empty. key and serverKeys both use the fields that each test sets first.
 */
package com.rm.lpsj.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dradabex.baselibrary.control.Constants;
import com.rm.lpsj.R;
import com.rm.lpsj.ShopTest;
import com.rm.lpsj.activity.product.PlaceOrderActivity;
import com.rm.lpsj.activity.product.ProductDetailActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeysTest extends ShopTest {
    private String token;
    private KeyManagerActivity keys;

    /**
     * Waits for the named row to be bound, then looks it up again, so the returned view is the one
     * present after the wait.
     */
    private View key(String name) throws Exception {
        RecyclerView list = (RecyclerView) keys.findViewById(R.id.recycler_view);
        await(() -> row(list, name) != null);
        return row(list, name);
    }

    private JSONArray serverKeys() throws Exception {
        return JSON.parseArray(call("httpif/carLink/findCarLinkList", "token", token));
    }

    @Test
    public void selectAKeyAndOrderACopyOfIt() throws Exception {
        token = loginAs("13800000001").getToken();
        // A second key of type 3 is added before the list opens; the list shows it with the
        // mechanical-lock label and the first key with the Bluetooth label.
        String spare = JSON.parseObject(call("httpif/carLink/addCarLink", "token", token, "userId", "1",
                "name", "备用钥匙", "type", "3", "picIds", "")).getString("id");
        keys = open(KeyManagerActivity.class);
        assertEquals("蓝牙", text(key("我的电动车"), R.id.tvType));
        assertEquals("机械锁", text(key("备用钥匙"), R.id.tvType));
        // The header action with no key chosen shows a notice and starts nothing. After a row is
        // tapped it starts the copy screen with that key's id, 801.
        click(keys, R.id.tv_text1);
        press("未选择钥匙");
        key("我的电动车").performClick();
        click(keys, R.id.tv_text1);
        Intent make = shadowOf(keys).getNextStartedActivity();
        assertEquals("801", make.getStringExtra("SELECT_KEY_ID"));

        MakeKeyActivity grid = follow(make);
        RecyclerView goods = (RecyclerView) grid.findViewById(R.id.recycler_view);
        await(() -> row(goods, "机械钥匙配制") != null);
        // The detail opened from the copy grid hides the add-to-cart button, so buying is the only
        // path. The quantity is raised once to 2, which the placed order later records.
        row(goods, "蓝牙钥匙配制").performClick();
        ProductDetailActivity detail = follow(shadowOf(grid).getNextStartedActivity());
        await(() -> head(detail, "蓝牙钥匙配制") != null);
        assertEquals(View.GONE, detail.findViewById(R.id.tvAddTo).getVisibility());
        tap(head(detail, "蓝牙钥匙配制"), R.id.ivAddNum);

        // Confirming before the keys have loaded chooses nothing and keeps the dialog open.
        detail.findViewById(R.id.tvBuy).performClick();
        // executePendingTransactions makes the dialog fragment, tagged with the empty string,
        // exist before its confirm button is clicked.
        detail.getSupportFragmentManager().executePendingTransactions();
        detail.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.tvConfirm).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The dialog marks the key chosen on the key list; another row can be picked instead.
        View dialog = dialogView(detail, "");
        RecyclerView choices = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        await(() -> row(choices, "备用钥匙") != null);
        // The key chosen on the list arrives activated in the dialog; picking the spare key and
        // confirming passes the spare's id on instead.
        assertTrue(row(choices, "我的电动车").isActivated() && !row(choices, "备用钥匙").isActivated());
        row(choices, "备用钥匙").performClick();
        tap(dialog, R.id.tvConfirm);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(spare, order.getStringExtra("SELECT_KEY_ID"));

        PlaceOrderActivity place = follow(order);
        await(() -> "王先生".equals(text(place, R.id.tvUserName)));
        assertEquals("65.00", text(place, R.id.tvTotalMoney));
        click(place, R.id.tvCommit);
        View pay = dialogView(place, "PayMoneyDialog");
        // Paying by WeChat with no WeChat installed shows a toast and leaves the order screen
        // open, yet the order already exists with status 1.
        tap(pay, R.id.tv_wx);
        tap(pay, R.id.tvConfirm);
        assertEquals("您还没有安装微信", toast());
        assertTrue(!place.isFinishing());
        JSONObject placed = JSON.parseArray(call("httpif/orders/getOrderList", "token", token, "orderStatus", "1")).getJSONObject(0);
        JSONObject line = placed.getJSONArray("orderGoodsList").getJSONObject(0);
        // Joining the key id, product id and amount checks all three in one assertion: the spare
        // key, product 301 and quantity 2.
        assertEquals(spare + "/301/2", placed.getString("keyId") + "/" + line.getString("productId") + "/" + line.getString("amount"));
    }

    /** The URL Glide was asked to load into the picture view. */
    private String picUrl(AddKeyActivity screen) throws Exception {
        // The first picture child's tag holds the image request; its private model field is read
        // by reflection to get the source it was given.
        Object request = ((LinearLayout) screen.findViewById(R.id.llPics)).getChildAt(0).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return String.valueOf(model.get(request));
    }

    @Test
    public void addEditAndDeleteAKeyWithAPicture() throws Exception {
        token = loginAs("13800000001").getToken();
        keys = open(KeyManagerActivity.class);
        key("我的电动车");
        click(keys, R.id.tvAdd);
        AddKeyActivity add = follow(shadowOf(keys).getNextStartedActivity());
        assertEquals("添加钥匙", text(add, R.id.tv_title));
        click(add, R.id.tvSave);
        assertEquals("请输入钥匙名称", toast());
        type(add, R.id.etName, "新钥匙");
        click(add, R.id.tvSave);
        assertEquals("请选择钥匙类型", toast());
        ((RadioGroup) add.findViewById(R.id.rgType)).check(R.id.rbGps);

        // A 40×40 JPEG written to the cache dir is returned as the picked Uri. After the upload
        // the picture view loads a URL under the picture host's upload path, which picUrl checks.
        File photo = new File(app().getCacheDir(), "key.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(add, R.id.tvAddPic);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        LinearLayout pics = (LinearLayout) add.findViewById(R.id.llPics);
        await(() -> pics.getChildCount() == 1);
        assertTrue(picUrl(add).startsWith(Constants.HOST_PIC + "/upload/"));
        click(add, R.id.tvSave);
        await(add::isFinishing);
        // The new key is second in the server list; joining name and type checks both, and the GPS
        // choice is stored as type 2.
        assertEquals("新钥匙2", serverKeys().getJSONObject(1).getString("name") + serverKeys().getJSONObject(1).getString("type"));
        assertEquals("GPS", text(key("新钥匙"), R.id.tvType));

        tap(key("新钥匙"), R.id.ivGo);
        AddKeyActivity edit = follow(shadowOf(keys).getNextStartedActivity());
        await(() -> "新钥匙".equals(text(edit, R.id.etName)));
        assertEquals("编辑钥匙", text(edit, R.id.tv_title));
        // The edit form reloads the stored name, type and picture URL.
        assertEquals(R.id.rbGps, ((RadioGroup) edit.findViewById(R.id.rgType)).getCheckedRadioButtonId());
        assertTrue(picUrl(edit).startsWith(Constants.HOST_PIC + "/upload/"));
        type(edit, R.id.etName, "改名钥匙");
        ((RadioGroup) edit.findViewById(R.id.rgType)).check(R.id.rbMechanical);
        click(edit, R.id.tvSave);
        await(edit::isFinishing);
        // Switching to the mechanical choice stores type 3 and changes the row's label.
        assertEquals("3", serverKeys().getJSONObject(1).getString("type"));
        assertEquals("机械锁", text(key("改名钥匙"), R.id.tvType));

        tap(key("改名钥匙"), R.id.ivGo);
        AddKeyActivity delete = follow(shadowOf(keys).getNextStartedActivity());
        await(() -> "改名钥匙".equals(text(delete, R.id.etName)));
        click(delete, R.id.tvDelete);
        await(delete::isFinishing);
        // Deleting leaves only the first key on the server and removes the row; deleting that key
        // too leaves the adapter empty.
        assertEquals(1, serverKeys().size());
        await(() -> row((RecyclerView) keys.findViewById(R.id.recycler_view), "改名钥匙") == null);

        tap(key("我的电动车"), R.id.ivGo);
        AddKeyActivity last = follow(shadowOf(keys).getNextStartedActivity());
        await(() -> "我的电动车".equals(text(last, R.id.etName)));
        click(last, R.id.tvDelete);
        await(() -> ((RecyclerView) keys.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 0);
    }
}
