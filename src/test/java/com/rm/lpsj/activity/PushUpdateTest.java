/*
 * Robolectric tests of how the logged-in main screen handles the push client id, runtime
 * permissions and the app update check, run against the in-test server reached through call and
 * server. boundMain logs in, opens MainActivity and waits until the app's client id is non-empty
 * and stored on the server user, so later steps can trigger pushes to it. Icons are compared by
 * the drawable resource id Robolectric recorded. answer feeds a permission result back through
 * Activity's internal dispatcher. The update test covers the version check, the dialogs, the
 * download and the install intent.
 */
package com.rm.lpsj.activity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dradabex.baselibrary.control.UserUtils;
import com.rm.lpsj.AppTest;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.activity.me.MyHomePageActivity;
import com.rm.lpsj.control.LocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PushUpdateTest extends AppTest {

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns the resource id a drawable was created from, as Robolectric records it. A missing
     * drawable gives 0, so a missing icon fails the comparison instead of throwing.
     */
    private int icon(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * Logs in through the HTTP endpoint with the seeded password 123456 and returns the token from
     * the JSON reply. The tests use this token to make calls as another user.
     */
    private String token(String phone) throws Exception {
        return JSON.parseObject(call("httpif/appUser/userLoad", "phone", phone, "password", "123456",
                "phoneType", "1")).getString("token");
    }

    /** Opens the main screen of a logged-in user and waits until its push id is bound. */
    private MainActivity boundMain(String phone) throws Exception {
        loginAs(phone);
        MainActivity main = open(MainActivity.class);
        // Both checks are needed: the id must be non-empty and must match what the server stored
        // for this phone, so that a push addressed to the server user reaches this app.
        await(() -> !LpAppliction.getClientId().isEmpty()
                && LpAppliction.getClientId().equals(server.user(phone).getString("clientId")));
        return main;
    }

    @Test
    public void bindsClientIdAndMessagesSetTheRedPoint() throws Exception {
        MainActivity main = boundMain("13800000002");
        ImageButton msg = (ImageButton) main.findViewById(R.id.image_button_msg);
        // Both icons start plain: the message button, and the right-hand compound drawable (index
        // 2) of the home screen's message text.
        assertEquals(R.drawable.baopin_new, icon(msg.getDrawable()));
        click(main, R.id.image_button_back);
        MyHomePageActivity home = follow(shadowOf(main).getNextStartedActivity());
        TextView homeMsg = (TextView) home.findViewById(R.id.tv_text1);
        assertEquals(R.drawable.wode_white_xiaoxi, icon(homeMsg.getCompoundDrawables()[2]));

        // User 13800000001 files a quick repair request with shop 501. The logged-in 13800000002
        // screens are then expected to switch both icons to their red-point versions.
        call("httpif/objQuickService/add", "token", token("13800000001"), "shopId", "501", "userId", "1",
                "userLongitude", "120.6994", "userLatitude", "27.9938");
        await(() -> icon(msg.getDrawable()) == R.drawable.xiulidian_youxiaoxi);
        assertEquals(R.drawable.wode_white_xiaoxi_hongdian, icon(homeMsg.getCompoundDrawables()[2]));
        click(main, R.id.image_button_back);
        // While a message is pending, the back button passes redpoint true to the home screen.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("redpoint", false));

        // Opening the messages page clears the red point on both screens, as the last two checks
        // show.
        click(main, R.id.image_button_msg);
        assertEquals("www/myMessages.html", shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.LOAD_URL));
        assertEquals(R.drawable.baopin_new, icon(msg.getDrawable()));
        assertEquals(R.drawable.wode_white_xiaoxi, icon(homeMsg.getCompoundDrawables()[2]));
    }

    /** Answers a permission request as the system does, which also lets the next request through. */
    private void answer(MainActivity main, int code, String[] permissions, int result) throws Exception {
        // Granting happens before the result is dispatched, as the system does, so a permission
        // check made while the result is handled already sees the new state.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // Reflection reaches Activity's hidden dispatchRequestPermissionsResult. It unpacks the
        // names and results extras and calls onRequestPermissionsResult just as a real answer
        // would.
        Method dispatch = android.app.Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(main, code, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        await(() -> true);
    }

    /**
     * Records the last permission request, switches tabs, then waits for a different request
     * object to appear, so only a request caused by this tab change counts. It returns that
     * request's code for answer to use.
     */
    private int askedLocation(MainActivity main, int tab) throws Exception {
        ShadowActivity.PermissionsRequest before = shadowOf(main).getLastRequestedPermission();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        await(() -> shadowOf(main).getLastRequestedPermission() != before);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        return shadowOf(main).getLastRequestedPermission().requestCode;
    }

    @Test
    public void pushAndLocationWaitForTheirPermissions() throws Exception {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        String[] push = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permission groups are denied and the stored location is cleared, so the app has to
        // ask before it can bind push or load nearby shops.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(push);
        LocationUtils.Instance(app()).setLocation(null);
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        settle();
        // With phone-state and storage denied, no client id reaches the server yet.
        assertEquals("", server.user("13800000001").getString("clientId"));
        // Answering request code 2009 with the push permission pair granted lets the binding go
        // ahead.
        answer(main, 2009, push, PackageManager.PERMISSION_GRANTED);
        await(() -> !server.user("13800000001").getString("clientId").isEmpty());
        assertEquals(LpAppliction.getClientId(), server.user("13800000001").getString("clientId"));

        // Toasts are reset so that the toast checked next comes from the denied location answer.
        ShadowToast.reset();
        // Tab 1 asks for location, and denying it shows the location-permission string. Tab 0 then
        // asks again, and granting it loads the nearby shop list, whose first item must be the
        // seeded shop.
        answer(main, askedLocation(main, 1), location, PackageManager.PERMISSION_DENIED);
        assertEquals(app().getString(R.string.permission_location), toast());
        answer(main, askedLocation(main, 0), location, PackageManager.PERMISSION_GRANTED);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("瓯海电动车维修", ((com.rm.lpsj.Item.MapRepairShopItem) ((eu.davidea.flexibleadapter.FlexibleAdapter<?>)
                list.getAdapter()).getItem(0)).getModel().getName());
    }

    @Test
    public void loginOnAnotherDeviceForcesLogout() throws Exception {
        MainActivity main = boundMain("13800000001");
        // The server now holds another device's client id for this user, which the app has to
        // notice and answer by logging out.
        call("httpif/appUser/editClientId", "token", token("13800000001"), "id", "1", "clientId", "otherdevice");

        // Logout is detected by the user being cleared. The remaining checks show that it also
        // posts exactly one notification, clears the local client id and stored token, finishes
        // the main screen and opens login. The server keeps the other device's id.
        await(() -> UserUtils.getUser(app()) == null);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("下线通知", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("", LpAppliction.getClientId());
        assertNull(app().getSharedPreferences("Leipai", 0).getString("token", null));
        assertTrue(main.isFinishing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("otherdevice", server.user("13800000001").getString("clientId"));
    }

    @Test
    public void updateDialogDownloadsAndInstallsTheApk() throws Exception {
        loginAs("13800000001");
        // With 2.1.6 reported, the check must not show an update AlertDialog.
        server.setLatestVersion("2.1.6");
        open(MainActivity.class);
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        // 2.1.10 has to be recognised as an update even though it sorts before 2.1.6 when compared
        // as a plain string.
        server.setLatestVersion("2.1.10");
        MainActivity later = open(MainActivity.class);
        await(() -> dialog() instanceof android.support.v7.app.AlertDialog && dialog().isShowing());
        android.app.Dialog first = dialog();
        ((android.support.v7.app.AlertDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(first.isShowing());
        assertNull(shadowOf(later).getNextStartedActivity());

        MainActivity main = open(MainActivity.class);
        // The check dialog() != first makes sure the alert examined belongs to the new screen, not
        // the one dismissed earlier.
        await(() -> dialog() != first && dialog() instanceof android.support.v7.app.AlertDialog && dialog().isShowing());
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) dialog();
        assertEquals("检查到当前版本有最新更新，下载升级", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The install intent appearing marks the end of the download. By then the progress dialog
        // has reached 100 and has been dismissed.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        ProgressDialog progress = (ProgressDialog) dialog();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is read from Leipai/download/leipai.apk on external storage. Its 4096 bytes and
        // leading zip signature PK show that the whole served body was written.
        File apk = new File(Environment.getExternalStorageDirectory(), "Leipai/download/leipai.apk");
        assertEquals(4096, Files.readAllBytes(apk.toPath()).length);
        assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2));
    }
}
