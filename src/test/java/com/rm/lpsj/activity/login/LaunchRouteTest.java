/*
 * Robolectric tests of where SplashActivity sends the user at launch, decided by the Leipai
 * preferences: the firstOpenApp flag, a stored id and token, and whether the profile fetch with
 * them succeeds. Each test opens the splash screen and reads the next started activity.
 */
package com.rm.lpsj.activity.login;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.rm.lpsj.AppTest;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.activity.NoLoginMainActivity;
import com.dradabex.baselibrary.control.UserUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LaunchRouteTest extends AppTest {

    @Test
    public void firstLaunchShowsWelcomePagesThenGuestMain() throws Exception {
        SplashActivity splash = open(SplashActivity.class);
        Intent welcome = nextStarted(splash);
        assertEquals(WellcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The first-launch flag is already cleared by the time the welcome pages start, so a later
        // launch skips them.
        assertFalse(app().getSharedPreferences("Leipai", 0).getBoolean("firstOpenApp", true));

        WellcomeActivity pages = follow(welcome);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Moves to the last of the four pages, index 3, and settles so that page is current before
        // the scroll-state callbacks run.
        pager.setCurrentItem(3);
        settle();
        // Dragging past the last page opens the guest main screen.
        pages.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        pages.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(NoLoginMainActivity.class.getName(), nextStarted(pages).getComponent().getClassName());
    }

    @Test
    public void laterLaunchWithoutIdOpensGuestMain() throws Exception {
        app().getSharedPreferences("Leipai", 0).edit().putBoolean("firstOpenApp", false).commit();
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(NoLoginMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void storedIdFetchesProfileAndOpensMain() throws Exception {
        loginAs("13800000001");
        // Clearing the in-memory user leaves only the stored preferences, so the splash has to
        // fetch the profile to produce the username checked below.
        UserUtils.setUser(null);
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("13800000001", UserUtils.getUser(splash).getUsername());
    }

    @Test
    public void failedProfileFetchOpensGuestMain() throws Exception {
        // A stored id with a token the server rejects makes the splash fall back to the guest
        // screen.
        app().getSharedPreferences("Leipai", 0).edit().putBoolean("firstOpenApp", false)
                .putString("id", "1").putString("token", "stale").commit();
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(NoLoginMainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
