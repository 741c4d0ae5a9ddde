/*
 * Robolectric tests of the settings screen and the screens it leads to. Each test logs a fixture
 * user in through the base class, opens the activity and drives it by clicks. It then checks
 * toasts, the app's shared preferences, the test server's user record and the activities that get
 * started. The image-cache test first nulls Glide's static singletons so the cache is built again
 * for this application. The log-out test registers a client id on the server before clicking, so
 * it can see whether logging out clears it.
 */
package com.rm.lpsj.activity.me;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.dradabex.baselibrary.base.GlideCatchUtil;
import com.dradabex.baselibrary.control.UserUtils;
import com.rm.lpsj.AppTest;
import com.rm.lpsj.BuildConfig;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import static com.rm.lpsj.activity.me.ProfileTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTest {

    /**
     * Logs in before opening, so the activity is created with a current user.
     */
    private SettingActivity settings() throws Exception {
        loginAs("13800000001");
        return open(SettingActivity.class);
    }

    @Test
    public void clearImageCache() throws Exception {
        // Glide, its disk cache and the cache helper are process-wide singletons: start them again in this test's app.
        for (Field f : new Field[]{Glide.class.getDeclaredField("glide"), GlideCatchUtil.class.getDeclaredField("instance"),
                DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
            f.setAccessible(true);
            // The null receiver works because all three fields are static, and setAccessible lets
            // the write reach fields that are not public.
            f.set(null, null);
        }
        // The file is created under the external cache directory's image_cache folder before the
        // screen opens, so clearing has something on disk to remove; a false from createNewFile
        // would fail the test rather than let it pass on an old file.
        File cached = new File(app().getExternalCacheDir(), "image_cache/cached.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        SettingActivity settings = settings();
        click(settings, R.id.tvClear);
        assertEquals("清除成功！", toast());
        // The toast is checked before the file is gone, so deletion may finish after the success
        // message; waitUntil polls until the file no longer exists.
        waitUntil(() -> !cached.exists());
    }

    @Test
    public void pictureQualityIsStoredAndShown() throws Exception {
        SettingActivity settings = settings();
        // The screen is expected to open with high quality selected, marked by white text; a
        // second instance is opened later to prove the choice is read back from preferences and
        // not only kept in the first view.
        int white = ContextCompat.getColor(settings, R.color.white);
        assertEquals(white, ((TextView) settings.findViewById(R.id.tvHigh)).getCurrentTextColor());
        click(settings, R.id.tvLow);
        // The default -1 makes a missing key fail the check; tapping low stores 0 and middle
        // stores 1 under the key spelled pic_qulity.
        assertEquals(0, app().getSharedPreferences("Leipai", 0).getInt("pic_qulity", -1));
        SettingActivity again = open(SettingActivity.class);
        assertEquals(white, ((TextView) again.findViewById(R.id.tvLow)).getCurrentTextColor());
        assertFalse(white == ((TextView) again.findViewById(R.id.tvHigh)).getCurrentTextColor());
        click(again, R.id.tvMiddle);
        assertEquals(1, app().getSharedPreferences("Leipai", 0).getInt("pic_qulity", -1));
    }

    @Test
    public void aboutPageShowsVersion() throws Exception {
        SettingActivity settings = settings();
        click(settings, R.id.layoutAbout);
        // The intent that ProfileTest.started returns for the about screen is handed to follow,
        // which yields the opened AboutLeipaiActivity.
        AboutLeipaiActivity about = follow(started(settings, AboutLeipaiActivity.class.getName()));
        assertEquals("关于示例公司", text(about.getWindow().getDecorView(), R.id.tv_title));
        // The version label is "V" plus the build's version name, so this holds whatever version
        // the build carries.
        assertEquals("V" + BuildConfig.VERSION_NAME, text(about.getWindow().getDecorView(), R.id.tvversion));
    }

    @Test
    public void logOutUnbindsClientIdThenOpensLogin() throws Exception {
        SettingActivity settings = settings();
        call("httpif/appUser/editClientId", "token", server.user("13800000001").getString("token"),
                "id", "1", "clientId", "cid-1");
        click(settings, R.id.tvLogOut);
        AlertDialog confirm = (AlertDialog) dialog();
        // Declining the confirmation must leave the registered client id untouched; idling the
        // main looper lets posted work run before the server is checked.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("cid-1", server.user("13800000001").getString("clientId"));

        click(settings, R.id.tvLogOut);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts login, empties the client id on the server, clears the in-memory user
        // and the saved token, and finishes the settings screen.
        started(settings, LoginActivity.class.getName());
        assertEquals("", server.user("13800000001").getString("clientId"));
        assertNull(UserUtils.user);
        assertNull(app().getSharedPreferences("Leipai", 0).getString("token", null));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void photoViewerShowsTheGivenBitmap() throws Exception {
        // The viewer reads its image from the static PhotoViewActivity.bitmap, so it must be set
        // before open; assertSame proves the very Bitmap object is displayed.
        loginAs("13800000001");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        PhotoViewActivity.bitmap = bitmap;
        PhotoViewActivity viewer = open(PhotoViewActivity.class);
        ImageView view = (ImageView) viewer.findViewById(R.id.photoview);
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
