/*
 * Tests the home page screen directly. Its name, points figure and repair-records entry change
 * with the logged-in account, each entry opens its screen or page, the station entries wait for a
 * location, and sharing without WeChat reports it. home logs in and builds the activity through a
 * kept ActivityController so a test can pause and resume it. messageIcon tells whether the
 * messages button shows the red dot, and page checks a web screen against the asset it loads.
 */
package com.rm.lpsj.activity.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradabex.baselibrary.control.PermissionsManager;
import com.rm.lpsj.AppTest;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.WebViewActivity;
import com.rm.lpsj.control.AndroidToJsCommon;
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.event.RushMainActivityRedPoint;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Scanner;

import static com.rm.lpsj.activity.me.ProfileTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyHomePageTest extends AppTest {

    private ActivityController<MyHomePageActivity> controller;

    private MyHomePageActivity home(String phone) throws Exception {
        return home(phone, false);
    }

    /**
     * The redpoint extra decides whether the messages icon starts with the dot. controller is
     * replaced on every call, so pause and resume act on the latest screen.
     */
    private MyHomePageActivity home(String phone, boolean redpoint) throws Exception {
        loginAs(phone);
        controller = Robolectric.buildActivity(MyHomePageActivity.class,
                new Intent(app(), MyHomePageActivity.class).putExtra("redpoint", redpoint)).setup();
        return controller.get();
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable, and Robolectric's shadow reports
     * the resource id it was created from.
     */
    private int messageIcon(MyHomePageActivity home) {
        TextView messages = (TextView) home.findViewById(R.id.tv_text1);
        return shadowOf(messages.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    private String figure(MyHomePageActivity home, String expected) throws Exception {
        await(() -> expected.equals(text(home.getWindow().getDecorView(), R.id.tvPoints)));
        return expected;
    }

    @Test
    public void nameAvatarAndFigureFollowIdentity() throws Exception {
        MyHomePageActivity owner = home("13800000001");
        assertEquals("车主小王", text(owner.getWindow().getDecorView(), R.id.tvUserName));
        figure(owner, "500");
        settle(); // onCreate and onResume both fetched: both answer before the points change
        // Adding 20 points on the server and resuming makes the page fetch again: 500 + 20 = 520.
        server.addPoints("13800000001", 20);
        controller.pause().resume();
        figure(owner, "520");
        click(owner, R.id.tvPoints);
        Intent points = started(owner, PointsActivity.class.getName());
        // The first account's figure opens the points page; the account ending in 3 shows a
        // commission figure of 35.50 and opens the commission page instead.
        assertEquals("www/integralManagement.html", points.getStringExtra(PointsActivity.LOAD_URL));
        assertEquals("雷币", points.getStringExtra(PointsActivity.HEAD_TITLE));
        click(owner, R.id.layoutRepairRecords);
        started(owner, QuickRepairListForBuyerActivity.class.getName());

        MyHomePageActivity commission = home("13800000003");
        figure(commission, "35.50");
        click(commission, R.id.tvPoints);
        points = started(commission, PointsActivity.class.getName());
        assertEquals("www/commissionManage.html", points.getStringExtra(PointsActivity.LOAD_URL));
        assertEquals("提成", points.getStringExtra(PointsActivity.HEAD_TITLE));

        // The account ending in 2 opens the seller's repair list, where the first account opened
        // the buyer's.
        MyHomePageActivity shop = home("13800000002");
        click(shop, R.id.layoutRepairRecords);
        started(shop, QuickRepairListForSellerActivity.class.getName());
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        MyHomePageActivity home = home("13800000001", true);
        assertEquals(R.drawable.wode_white_xiaoxi_hongdian, messageIcon(home));
        // The two arrays are parallel: each entry view is paired with the activity it must start.
        int[] views = {R.id.tvAllOrders, R.id.layoutBitting, R.id.layoutShoppingCart, R.id.tv_text2};
        Class<?>[] screens = {MyOrdersActivity.class, KeyManagerActivity.class, ShoppingCartActivity.class,
                SettingActivity.class};
        for (int i = 0; i < views.length; i++) {
            click(home, views[i]);
            started(home, screens[i].getName());
        }

        click(home, R.id.layoutServicePhone);
        // The service-phone entry dials the customer-service number from the string resources.
        Intent dial = started(home, Intent.ACTION_DIAL);
        assertEquals("tel:" + home.getString(R.string.phone_num_kefu), dial.getDataString());

        click(home, R.id.layouFangWei);
        page(home, "www/security.html", "防伪认证");
        // Opening messages clears the red dot, and posting the event on EventBus brings it back.
        click(home, R.id.tv_text1);
        page(home, "www/myMessages.html", "我的消息");
        assertEquals(R.drawable.wode_white_xiaoxi, messageIcon(home));
        EventBus.getDefault().post(new RushMainActivityRedPoint());
        assertEquals(R.drawable.wode_white_xiaoxi_hongdian, messageIcon(home));
    }

    @Test
    public void stationEntriesWaitForALocation() throws Exception {
        // The LocationUtils singleton field is cleared by reflection, so the page starts with no
        // location.
        Field located = LocationUtils.class.getDeclaredField("instance");
        located.setAccessible(true);
        located.set(null, null);
        MyHomePageActivity home = home("13800000001");
        click(home, R.id.layoutRepairShop);
        assertEquals("定位中，稍后再试...", toast());

        // Permission results are delivered by hand with request code 2001. All-denied shows the
        // location-permission string; once the shadow app grants the permissions, all-granted lets
        // a location arrive.
        String[] perms = PermissionsManager.PERMISSION_LOCATION;
        int[] answers = new int[perms.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(2001, perms, answers);
        assertEquals(home.getString(R.string.permission_location), toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(2001, perms, answers);
        waitUntil(() -> LocationUtils.Instance(home).getLocation() != null);

        click(home, R.id.layoutRepairShop);
        // Both station entries start the same form, told apart by HEAD_TITLE and by TYPE, 0 for a
        // repair shop and 1 for a charging station.
        Intent shop = started(home, AddServiceStationActivity.class.getName());
        assertEquals("我有修理店", shop.getStringExtra("HEAD_TITLE"));
        assertEquals("0", shop.getStringExtra("TYPE"));
        click(home, R.id.layoutChargingStation);
        Intent charging = started(home, AddServiceStationActivity.class.getName());
        assertEquals("我有充电站", charging.getStringExtra("HEAD_TITLE"));
        assertEquals("1", charging.getStringExtra("TYPE"));
    }

    @Test
    public void shareOnWeChatWithoutWeChatShowsToast() throws Exception {
        MyHomePageActivity home = home("13800000001");
        click(home, R.id.layoutShare);
        AboutUsActivity about = follow(started(home, AboutUsActivity.class.getName()));
        assertEquals("分享有奖", text(about.getWindow().getDecorView(), R.id.tv_title));
        click(about, R.id.tv_text1);
        // ProfileTest.choose picks the second item of the share chooser.
        ProfileTest.choose(about, R.id.tv_item2);
        assertEquals("您还没有安装微信", toast());
    }

    private void page(MyHomePageActivity home, String asset, String title) throws Exception {
        WebViewActivity web = follow(started(home, WebViewActivity.class.getName()));
        assertEquals(title, text(web.getWindow().getDecorView(), R.id.tv_title));
        WebView view = (WebView) web.findViewById(R.id.wv_show);
        assertEquals("file:///android_asset/" + asset, shadowOf(view).getLastLoadedUrl());
        // The JS bridge registered under the name test reports user id 1, the logged-in account.
        assertEquals("1", ((AndroidToJsCommon) shadowOf(view).getJavascriptInterface("test")).getUserId());
        try (InputStream in = app().getAssets().open(asset)) {
            // The \A delimiter makes Scanner return the whole asset as one token, and the page's
            // heading must match the screen title.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(html.contains("<h3>" + title + "</h3>"));
        }
    }
}
