/*
 * Robolectric tests of the main tab screens for a guest, a car owner and a shop owner. Each test
 * checks the tab titles, the fragment each tab places in fragment_container, and where the top
 * buttons lead. An account is chosen by logging in with a seeded phone number through loginAs
 * before the screen opens. select switches a tab and advances the looper so the fragment change
 * has been applied before the container is read.
 */
package com.rm.lpsj.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.rm.lpsj.AppTest;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.activity.me.MyHomePageActivity;
import com.rm.lpsj.fragment.NoLoginQuickRepairFragment;
import com.rm.lpsj.fragment.NoLoginRepairShopFragment;
import com.rm.lpsj.fragment.QuickRepairCarOwnerFragment;
import com.rm.lpsj.fragment.QuickRepairShopOwnerFragment;
import com.rm.lpsj.fragment.RepairShopFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreensTest extends AppTest {

    /**
     * Location, phone-state and storage permissions are granted before every test, so these
     * screens never wait on a permission answer here.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads each tab's title in order. String.valueOf turns a null title into "null" rather than
     * failing.
     */
    private List<String> tabs(android.app.Activity main) {
        TabLayout tabLayout = (TabLayout) main.findViewById(R.id.tabLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) out.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        return out;
    }

    private Fragment select(android.support.v7.app.AppCompatActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Idling 100 ms of looper time lets the fragment transaction started by the tab change
        // commit before findFragmentById looks at the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void guestTabsAndButtonsOpenSmsLogin() throws Exception {
        NoLoginMainActivity guest = open(NoLoginMainActivity.class);
        assertEquals("[维修店, 充电站, 快速报修, 爆品]", tabs(guest).toString());
        assertTrue(select(guest, 1) instanceof NoLoginRepairShopFragment);
        assertTrue(select(guest, 2) instanceof NoLoginQuickRepairFragment);
        // The fourth tab's fragment learns where it was opened from through FROM_VALUE. The value
        // is 3 for a guest here, 0 for a logged-in user below, and 2 for the shop owner's extra
        // fifth tab.
        assertEquals(3, select(guest, 3).getArguments().getInt("FROM_VALUE"));
        // On the guest screen both top buttons lead to login with isQuickLogin set, which
        // LoginTest shows opens on the SMS tab.
        for (int id : new int[]{R.id.image_button_back, R.id.image_button_msg}) {
            click(guest, id);
            Intent login = shadowOf(guest).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("isQuickLogin", false));
        }
    }

    @Test
    public void carOwnerTabsButtonsAndDoubleBack() throws Exception {
        // Seeded phone 13800000001 is logged in here, while 13800000002 is used below for the
        // shop-owner layout.
        loginAs("13800000001");
        MainActivity main = open(MainActivity.class);
        assertEquals("[维修店, 充电站, 快速报修, 爆品]", tabs(main).toString());
        assertTrue(select(main, 1) instanceof RepairShopFragment);
        assertTrue(select(main, 2) instanceof QuickRepairCarOwnerFragment);
        assertEquals(0, select(main, 3).getArguments().getInt("FROM_VALUE"));
        // Tabs 0 and 1 both hold a RepairShopFragment, so reselecting tab 0 checks that going back
        // restores it.
        assertTrue(select(main, 0) instanceof RepairShopFragment);

        click(main, R.id.image_button_back);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), home.getComponent().getClassName());
        // The default of true means this passes only if redpoint was sent as false, not if it was
        // left out.
        assertFalse(home.getBooleanExtra("redpoint", true));
        click(main, R.id.image_button_msg);
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("www/myMessages.html", messages.getStringExtra(WebViewActivity.LOAD_URL));

        // Two back presses with no looper time between them. The first only shows the toast and
        // starts nothing, and the second starts the home-launcher intent.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent leave = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, leave.getAction());
        assertTrue(leave.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void shopOwnerGetsBrandTabAndSellerQuickRepair() throws Exception {
        loginAs("13800000002");
        // Keeping the controller lets newIntent later be delivered to this same running activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals("[维修店, 充电站, 快速报修, 爆品, 雷牌产品]", tabs(main).toString());
        assertTrue(select(main, 2) instanceof QuickRepairShopOwnerFragment);
        assertEquals(0, select(main, 3).getArguments().getInt("FROM_VALUE"));
        assertEquals(2, select(main, 4).getArguments().getInt("FROM_VALUE"));

        // fromType 1 delivered through onNewIntent moves the screen to tab 2, the shop-owner
        // quick-repair fragment.
        Intent intent = new Intent(main, MainActivity.class).putExtra("fromType", 1);
        controller.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, ((TabLayout) main.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof QuickRepairShopOwnerFragment);
    }
}
