// The start: runs the app under Robolectric (its host here) against the backend replacement.
package stubserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradabex.baselibrary.control.Constants;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.activity.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement on 127.0.0.1 (port -Dlp.port, default 18080, the port the asset
 * pages use), points Constants at it and launches SplashActivity with the app's Application class,
 * then opens each screen the app starts and prints it with the texts it shows. Without -Dlp.phone
 * it is a first launch (welcome pages); with -Dlp.phone=a seed account it is a returning user whose
 * id and token are stored, as after a login. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LpAppliction.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("lp.port", 18080));
        Constants.HOST = server.host();
        Constants.HOST_PIC = server.hostPic();
        Constants.HOST_DOWNLOAD = server.hostDownload();
        // The user allows every permission the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.rm.lpsj", PackageManager.GET_PERMISSIONS).requestedPermissions);
        String phone = System.getProperty("lp.phone", "");
        if (!phone.isEmpty()) {
            String body = new OkHttpClient().newCall(new Request.Builder().url(server.host() + "/httpif/appUser/userLoad")
                    .post(new FormBody.Builder().add("phone", phone).add("password", System.getProperty("lp.password", "123456"))
                            .add("phoneType", "1").build()).build()).execute().body().string();
            JSONObject login = JSON.parseObject(body).getJSONObject("datas");
            RuntimeEnvironment.getApplication().getSharedPreferences("Leipai", 0).edit().putBoolean("firstOpenApp", false)
                    .putString("phone", phone).putString("id", login.getString("id"))
                    .putString("token", login.getString("token")).commit();
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int shown = 0; screen != null && shown < 10; shown++) {
            Intent next = null;
            for (int i = 0; i < 150 && next == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                next = shadowOf(screen).getNextStartedActivity();
            }
            print(screen);
            if (next == null || next.getComponent() == null) break;
            System.out.println("[start] starts " + next.getComponent().getClassName());
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("[start] screen " + screen.getClass().getName() + ": " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("[start] dialog: " + dialogTexts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
