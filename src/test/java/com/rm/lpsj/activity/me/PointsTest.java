/*
 * Checks the points page and the withdrawal screen it opens. The home page leads to a web page
 * chosen per user. The page's bridge starts the withdrawal screen with a balance, and that screen
 * validates input, charges the server and returns RESULT_OK so the points page reloads. The two
 * tests differ in user, which picks both the page and the server field that is reduced.
 */
package com.rm.lpsj.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.rm.lpsj.R;
import com.rm.lpsj.ShopTest;
import com.rm.lpsj.control.AndroidToJsPoints;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends ShopTest {

    /**
     * Logs the phone in, opens the home page with redpoint false, clicks through to the points
     * screen and asserts which asset page it loaded; for example "13800000001" must land on
     * integralManagement.html.
     */
    private PointsActivity pointsPage(String phone, String page) throws Exception {
        loginAs(phone);
        MyHomePageActivity home = open(MyHomePageActivity.class,
                new Intent(app(), MyHomePageActivity.class).putExtra("redpoint", false));
        click(home, R.id.tvPoints);
        PointsActivity points = follow(nextStarted(home));
        assertEquals("file:///android_asset/www/" + page,
                shadowOf((WebView) points.findViewById(R.id.wv_show)).getLastLoadedUrl());
        return points;
    }

    /**
     * Types the value, saves and waits for the given toast; used for inputs the screen refuses.
     */
    private void extract(Activity screen, String value, String toast) throws Exception {
        type(screen, R.id.etValue, value);
        click(screen, R.id.tvSave);
        waitForToast(toast);
    }

    @Test
    public void withdrawalRefusesBadAmountsThenSpendsPointsAndReloadsPage() throws Exception {
        PointsActivity points = pointsPage("13800000001", "integralManagement.html");
        WebView web = (WebView) points.findViewById(R.id.wv_show);
        AndroidToJsPoints js = (AndroidToJsPoints) shadowOf(web).getJavascriptInterface("test");
        assertEquals("0.01", js.getPointTx());
        assertEquals("1", js.getUserId());
        // The 500 passed here becomes the upper bound the withdrawal screen checks, so 501 and an
        // eleven-digit number get the same toast.
        js.startCoinExtractActivity(500);
        Intent request = shadowOf(points).getNextStartedActivity();
        CoinExtractActivity extract = follow(request);

        extract(extract, "", "请输入雷币额");
        extract(extract, "0", "提现雷币必须大于0");
        extract(extract, "501", "提现雷币额不能大于您的总雷币额");
        extract(extract, "12345678901", "提现雷币额不能大于您的总雷币额");
        // A valid amount is still refused until an account is bound, and the server balance stays
        // at 500.
        extract(extract, "100", "请先绑定提现账户");
        assertEquals(500, server.user("13800000001").getIntValue("points"));

        // Binds a payout account directly through the API, after which the same 100 goes through
        // and leaves 400.
        call("httpif/personalInfo/editAccount", "token", server.user("13800000001").getString("token"),
                "id", "1", "accountType", "1", "accountId", "13800000001");
        type(extract, R.id.etValue, "100");
        click(extract, R.id.tvSave);
        await(extract::isFinishing);
        assertEquals(400, server.user("13800000001").getIntValue("points"));
        assertEquals(Activity.RESULT_OK, shadowOf(extract).getResultCode());

        web.loadUrl("about:blank");
        // Delivering RESULT_OK for the original request reloads the page; this is visible only
        // because the view was blanked just before.
        shadowOf(points).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("file:///android_asset/www/integralManagement.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void commissionUserWithdrawsCommission() throws Exception {
        PointsActivity points = pointsPage("13800000003", "commissionManage.html");
        assertEquals("提成", text(points, R.id.tv_title));
        ((AndroidToJsPoints) shadowOf((WebView) points.findViewById(R.id.wv_show)).getJavascriptInterface("test"))
                .startCoinExtractActivity(35);
        CoinExtractActivity extract = follow(shadowOf(points).getNextStartedActivity());
        // With 35 passed as the bound, 36 is refused but 30 goes through, and on the server it is
        // piecewage, not points, that drops.
        extract(extract, "36", "提现雷币额不能大于您的总雷币额");
        type(extract, R.id.etValue, "30");
        click(extract, R.id.tvSave);
        await(extract::isFinishing);
        assertEquals("5.50", server.user("13800000003").getString("piecewage"));
    }
}
