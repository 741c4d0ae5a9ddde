/*
 * Creates quick repair records through the HTTP API, then checks the buyer and seller record lists
 * reached from the home page, and the web records page and its bridge. repair() takes each record
 * through add, the shop's pending list, take, and either offline or online payment. The buyer test
 * then rates the newest record from the list and uses it to return to quick repair on
 * MainActivity. The seller test also reads the page assets to check which bridge calls and
 * endpoint they use.
 */
package com.rm.lpsj.activity.me;

import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dradabex.baselibrary.control.UserUtils;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.control.AndroidToJsQuickRepairRecords;
import com.rm.lpsj.fragment.QuickRepairCarOwnerFragment;
import com.rm.lpsj.fragment.QuickRepairTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickRepairRecordsTest extends QuickRepairTestBase {

    /** A repair of the car owner at shop 501, finished offline (cost null) or awaiting rating. */
    private String repair(String owner, String shop, String cost) throws Exception {
        // The owner asks shop 501 for a repair, and the first entry in the shop's pending list is
        // then taken as the new service and accepted.
        call("httpif/objQuickService/add", "shopId", "501", "userId", "1", "userLongitude", "120.6994",
                "userLatitude", "27.9938", "token", owner);
        String id = JSON.parseArray(call("httpif/objQuickService/getServiceInfoListForSeller", "startPosition", "0",
                "maxNumber", "20", "userId", "2", "token", shop)).getJSONObject(0).getString("id");
        call("httpif/objQuickService/takeQuickService", "id", id, "token", shop);
        // A null cost is paid offline from the shop's side. Any other cost is first set by the
        // shop and then paid by the owner with the same amount.
        if (cost == null) {
            call("httpif/objQuickService/payOffline", "id", id, "token", shop);
        } else {
            call("httpif/objQuickService/payOnline", "id", id, "cost", cost, "token", shop);
            call("httpif/objQuickService/payQuickService", "id", id, "cost", cost, "token", owner);
        }
        return id;
    }

    /**
     * Logs in, opens MainActivity, goes back to the home page and opens the repair records. Which
     * screen appears depends on the user, so the caller's T decides the cast.
     */
    private <T extends android.app.Activity> T fromHomePage(String phone) throws Exception {
        loginAs(phone);
        located();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.image_button_back);
        MyHomePageActivity home = follow(nextStarted(main));
        click(home, R.id.layoutRepairRecords);
        return follow(nextStarted(home));
    }

    private RecyclerView records(android.app.Activity a, int rows) throws Exception {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Waits until the list holds exactly that many rows and the first row has a view.
        await(() -> count(rv) == rows && row(rv, 0) != null);
        return rv;
    }

    @Test
    public void buyerRecordsPageRateAndQuickRepairAgain() throws Exception {
        String owner = token("13800000001");
        String shop = token("13800000002");
        // The oldest ten were rated 3 stars, the next eleven paid offline.
        for (int i = 0; i < 21; i++) {
            String id = repair(owner, shop, i < 10 ? "10" : null);
            if (i < 10) call("httpif/objQuickService/evaluateQuickService", "id", id, "stars", "3", "token", owner);
        }
        // This newest record, paid 25.5 online and left unrated, heads the list with its amount
        // shown to two decimals.
        String rated = repair(owner, shop, "25.5");

        QuickRepairListForBuyerActivity list = fromHomePage("13800000001");
        RecyclerView rv = records(list, 20);
        assertEquals("鹿城摩托车快修", rowText(rv, 0, R.id.tvName));
        assertEquals("平台支付：¥25.50", rowText(rv, 0, R.id.tvPayMoney));
        assertEquals("线下支付", rowText(rv, 1, R.id.tvPayMoney));
        // Showing the last of the first 20 rows brings in the rest, 22 in all.
        await(() -> row(rv, rv.getAdapter().getItemCount() - 1) != null && count(rv) == 22);

        // Rating with no stars is refused at once. Stars set on the row's RatingBar survive
        // scrolling to row 21 and back, so the rating is kept per item rather than per view.
        tap(rv, 0, R.id.tvEvaluateConfirm);
        assertEquals("请至少选择一颗星", toast());
        ((RatingBar) row(rv, 0).findViewById(R.id.ratingBar)).setRating(5);
        // Scrolling away to rated rows and back keeps the chosen stars.
        row(rv, 21);
        assertEquals(5f, ((RatingBar) row(rv, 0).findViewById(R.id.ratingBar)).getRating(), 0f);
        tap(rv, 0, R.id.tvEvaluateConfirm);
        assertEquals("确认评价，确认？", message());
        // Declining the confirmation leaves the server status at 6. Confirming sets it to 4 and
        // stores 5 stars, after which the row hides its rate button and shows the quick repair
        // one.
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals("6", server.quickService(rated).getString("status"));
        tap(rv, 0, R.id.tvEvaluateConfirm);
        yes();
        await(() -> "4".equals(server.quickService(rated).getString("status")));
        assertEquals("5", server.quickService(rated).getString("stars"));
        await(() -> row(rv, 0) != null && row(rv, 0).findViewById(R.id.tvEvaluateConfirm).getVisibility() == View.GONE);
        assertEquals(5f, ((RatingBar) row(rv, 0).findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tvQuickRepair).getVisibility());

        // MainActivity is single-task, so the intent from the row is handed to this running
        // instance through newIntent. That instance must then add the car owner fragment and
        // select tab 2.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(rv, 0, R.id.tvQuickRepair);
        Intent again = nextStarted(list);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager()
                .getActivityInfo(new ComponentName(app(), MainActivity.class), 0).launchMode);
        main.newIntent(again);
        await(() -> main.get().getSupportFragmentManager()
                .findFragmentByTag(QuickRepairCarOwnerFragment.class.getName()) != null);
        assertEquals(2, ((TabLayout) main.get().findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    public void sellerRecordsAndRecordsPageBridge() throws Exception {
        String owner = token("13800000001");
        String shop = token("13800000002");
        repair(owner, shop, null);
        call("httpif/objQuickService/evaluateQuickService", "id", repair(owner, shop, "18"), "stars", "3", "token", owner);
        repair(owner, shop, "40");

        QuickRepairListForSellerActivity list = fromHomePage("13800000002");
        RecyclerView rv = records(list, 3);
        assertEquals("车主小王", rowText(rv, 0, R.id.tvName));
        assertEquals("¥40.00", rowText(rv, 0, R.id.tvMoney));
        assertEquals("平台支付：¥40.00", rowText(rv, 0, R.id.tvPayMoney));
        assertEquals("平台支付：¥18.00", rowText(rv, 1, R.id.tvPayMoney));
        assertEquals(3f, ((RatingBar) row(rv, 1).findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("线下支付", rowText(rv, 2, R.id.tvPayMoney));

        Intent page = new Intent(app(), RecordsActivity.class)
                .putExtra(RecordsActivity.LOAD_URL, "www/repairRecord_x.html").putExtra(RecordsActivity.HEAD_TITLE, "快修记录");
        RecordsActivity records = open(RecordsActivity.class, page);
        WebView web = (WebView) records.findViewById(R.id.wv_show);
        assertEquals("file:///android_asset/www/repairRecord_x.html", shadowOf(web).getLastLoadedUrl());
        AndroidToJsQuickRepairRecords bridge = (AndroidToJsQuickRepairRecords) shadowOf(web).getJavascriptInterface("test");
        // Reads the page and config.js from assets and checks that they call the bridge methods
        // and the seller list endpoint. It then calls that endpoint with the bridge's id and token
        // and gets back the three records.
        String html = "";
        for (String file : new String[]{"www/repairRecord_x.html", "www/config.js"}) {
            html += new java.util.Scanner(app().getAssets().open(file), "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(html.contains("test.getUserId()") && html.contains("test.getUserToken()")
                && html.contains("test.startQuickRepairActivity()") && html.contains("getRecordInfoListForSeller"));
        JSONArray rows = JSON.parseArray(call("httpif/objQuickService/getRecordInfoListForSeller", "startPosition", "0",
                "maxNumber", "100", "userId", bridge.getUserId(), "token", bridge.getUserToken()));
        assertEquals(3, rows.size());
        assertEquals(UserUtils.getUser(app()).getToken(), bridge.getUserToken());
        // The bridge opens MainActivity with fromType 1; the Intent falls back to 0 when the extra
        // is missing.
        bridge.startQuickRepairActivity();
        Intent quick = nextStarted(records);
        assertEquals(MainActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals(1, quick.getIntExtra("fromType", 0));
    }
}
