/*
 * Drives the station-application form from the home page, checking four things: the repair-shop
 * entry refuses to open until a location fix exists, validation toasts come in a fixed order, the
 * picked picture is uploaded, and the submitted application reaches the fake server with the
 * expected fields. homePage clears the stored location before the main screen opens, so each test
 * starts unlocated unless it asks for a fix. fill types the three text fields that both tests
 * reuse.
 */
package com.rm.lpsj.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.fragment.QuickRepairTestBase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddServiceStationTest extends QuickRepairTestBase {

    /**
     * Logs in as the first test user and goes from the main screen's back button to the home page.
     * The location is set to null first so the repair-shop entry is blocked, and fix decides
     * whether located() runs before the page is returned.
     */
    private MyHomePageActivity homePage(boolean fix) throws Exception {
        loginAs("13800000001");
        LocationUtils.Instance(app()).setLocation(null);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.image_button_back);
        MyHomePageActivity home = follow(nextStarted(main));
        if (fix) located();
        return home;
    }

    /**
     * Overwrites all three fields together, so passing an empty phone leaves that field blank for
     * the phone validation step.
     */
    private void fill(Activity a, String name, String address, String phone) {
        type(a, R.id.etName, name);
        type(a, R.id.etAddress, address);
        type(a, R.id.etPhone, phone);
    }

    @Test
    public void applyAsRepairShopWithPictureOnlyOnceLocated() throws Exception {
        MyHomePageActivity home = homePage(false);
        click(home, R.id.layoutRepairShop);
        assertEquals("定位中，稍后再试...", toast());
        // Drains every activity started by the refused tap and checks that none names a component,
        // so no explicit screen was opened while unlocated.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertEquals(null, i.getComponent());
        }

        // Once a fix exists the same tap opens the form, and for a repair shop the form shows the
        // repair-type choice.
        located();
        click(home, R.id.layoutRepairShop);
        AddServiceStationActivity add = follow(nextStarted(home));
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutRepairType).getVisibility());
        // An empty submit fails on the name first; filling name and address but leaving the phone
        // blank moves the failure to the phone check.
        click(add, R.id.tvSubmit);
        assertEquals("请输入名称", toast());
        fill(add, "新城快修", "温州市鹿城区新城大道5号", "");
        click(add, R.id.tvSubmit);
        assertEquals("请输入联系电话", toast());
        click(add, R.id.rbElectric);

        // The picture comes back through the ACTION_PICK request: a 40×30 PNG is written to the
        // cache dir and returned as the picked Uri, and settle lets the screen handle it before
        // the next submit.
        click(add, R.id.ivPic);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(add.getCacheDir(), "shop.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        fill(add, "新城快修", "温州市鹿城区新城大道5号", "13900001111");
        click(add, R.id.tvSubmit);
        waitForToast("提交成功，等待审核");
        assertTrue(add.isFinishing());

        // The stored application has type 0 for a repair shop and repairType 2 after rbElectric
        // was chosen. It carries the located coordinates and a picture URL under the server's
        // picture host, which shows the upload finished before the submit.
        JSONObject application = server.stationApplications().getJSONObject(0);
        assertEquals("0", application.getString("type"));
        assertEquals("2", application.getString("repairType"));
        assertEquals("新城快修", application.getString("name"));
        assertEquals("13900001111", application.getString("contactPhone"));
        assertEquals("27.9938", application.getString("latitude"));
        assertEquals("120.6994", application.getString("longitude"));
        assertTrue(application.getString("pic").startsWith(server.hostPic()));
        assertEquals("1", application.getString("userId"));
    }

    @Test
    public void applyAsChargingStation() throws Exception {
        MyHomePageActivity home = homePage(true);
        click(home, R.id.layoutChargingStation);
        AddServiceStationActivity add = follow(nextStarted(home));
        // The charging-station form hides the repair-type choice, so the application later carries
        // an empty repairType; with no picture picked its pic is empty too.
        assertEquals(View.GONE, add.findViewById(R.id.layoutRepairType).getVisibility());
        fill(add, "站前充电站", "温州市鹿城区站前路9号", "12345");
        click(add, R.id.tvSubmit);
        // A five-digit phone is refused before anything reaches the server, since the application
        // list is still empty.
        assertEquals(0, server.stationApplications().size());
        fill(add, "站前充电站", "温州市鹿城区站前路9号", "13900002222");
        click(add, R.id.tvSubmit);
        waitForToast("提交成功，等待审核");
        JSONObject application = server.stationApplications().getJSONObject(0);
        assertEquals("1", application.getString("type"));
        assertEquals("", application.getString("repairType"));
        assertEquals("", application.getString("pic"));
    }
}
