/*
 * Base for Robolectric UI tests. Before each test it starts a stub server and points the app's
 * host constants at it. After each test it stops the server and clears static state that would
 * otherwise carry over: the logged-in user, EventBus registrations and the FileProvider cache.
 * Subclasses open activities and drive views, then pump the main looper with waitUntil, await or
 * settle until background calls have posted their results. call and loginAs reach the stub server
 * directly through OkHttp, so a test can set up server data and a session without going through
 * the login screen.
 */
package com.rm.lpsj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradabex.baselibrary.control.Constants;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.model.UserModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement for each test and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LpAppliction.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        // The three host constants are read from this new instance, so they must be assigned after
        // it has started.
        Constants.HOST = server.host();
        Constants.HOST_PIC = server.hostPic();
        Constants.HOST_DOWNLOAD = server.hostDownload();
        // Cleared so no user from app start-up or an earlier test is logged in when this test
        // begins.
        UserUtils.setUser(null);
        LpAppliction.setClientId("");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Cleared again after stopping, so this test's user is not left in static state between
        // tests.
        UserUtils.setUser(null);
        // EventBus.getDefault() is one instance for the whole process, so without this the
        // subscribers and sticky events from this test's activities would remain into later tests.
        // These names are EventBus internal fields reached by reflection, and getDeclaredField
        // throws NoSuchFieldException if they are not found.
        for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            Field f = EventBus.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(EventBus.getDefault())).clear();
        }
        // FileProvider keeps the roots it found, which lie in the previous test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static field, which is why get is called with null.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, letting background calls finish. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time. idleMainLooper runs only the tasks already due and does not
        // move the looper's clock forward.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            // Sleeping gives background threads, such as HTTP calls to the stub server, time to
            // post their results to the main looper.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Like waitUntil, but moves the main looper's clock on too, so delayed posts (loads, frames) run. */
    protected void await(Callable<Boolean> condition) throws Exception {
        // Fifteen seconds, longer than waitUntil, because delayed work also has to come due.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper clock forward by 100 ms, so a post delayed by 500 ms runs
            // after about five passes.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Lets pending calls finish for a short while. */
    protected void settle() throws Exception {
        // Runs 25 passes with 20 ms sleeps, about half a second, with no condition to stop early;
        // the last idle runs anything posted during the final sleep.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist before the test touches them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another screen and returns its intent. */
    protected Intent nextStarted(final Activity from) throws Exception {
        final Intent[] found = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array rather than calling twice; a one-element array is used because a lambda can
        // capture only effectively final locals.
        waitUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Opens the screen an earlier screen started. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent) throws Exception {
        // A component is required, so an implicit intent throws NullPointerException; the cast is
        // unchecked, so a wrong T fails only where the result is used.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return open(cls, intent);
    }

    protected String toast() {
        // Null if no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitForToast(final String text) throws Exception {
        // Calling equals on text keeps the check null-safe while no toast exists yet.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The latest dialog shown, or null if there is none.
     */
    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One idle pass runs handlers posted by the click before the test checks state; work on
        // background threads still needs waitUntil.
        ShadowLooper.idleMainLooper();
    }

    /**
     * setText fires the view's text watchers as typing would, but sends no key events.
     */
    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(View root, int id) {
        // The cast requires the id to name a TextView or a subclass such as Button or EditText.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Posts a form to the backend replacement as the app would and returns datas. */
    protected String call(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // keyValues alternate key then value; an odd count throws ArrayIndexOutOfBoundsException,
        // so ("phone", "1", "token") fails on the third entry.
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(server.host() + "/" + path).post(form.build()).build();
        // Each call uses a new OkHttpClient and runs synchronously on the test thread.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        JSONObject json = JSON.parseObject(body);
        // Only a responseCode of "1" counts as success; any other value, or none, fails the test
        // with the whole body as the message.
        if (!"1".equals(json.getString("responseCode"))) throw new AssertionError(body);
        // datas is returned as raw JSON text for the caller to parse into its own type.
        return json.getString("datas");
    }

    /** Logs in as the app does after a password login: stored id and token, and the profile. */
    protected UserModel loginAs(String phone) throws Exception {
        // The password and phoneType are fixed, so the stub server must accept this phone with
        // that password.
        JSONObject login = JSON.parseObject(call("httpif/appUser/userLoad", "phone", phone,
                "password", "123456", "phoneType", "1"));
        String id = login.getString("id");
        String token = login.getString("token");
        UserModel user = JSON.parseObject(call("httpif/appUser/getInfo", "id", id, "token", token), UserModel.class);
        // The id and token from the login response are put on the profile object, which UserUtils
        // then holds as the current user.
        user.setUserId(id);
        user.setToken(token);
        // firstOpenApp is stored as false, as for a user who has opened the app before; commit
        // writes synchronously, so the values are in place before the next screen opens.
        app().getSharedPreferences("Leipai", 0).edit().putString("id", id).putString("token", token)
                .putString("phone", phone).putBoolean("firstOpenApp", false).commit();
        UserUtils.setUser(user);
        return user;
    }
}
