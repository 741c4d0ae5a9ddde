/*
 * Robolectric tests of the car owner's quick repair tab: requesting and cancelling repair at a
 * shop, a shop taking the request, paying through the pay dialog, rating, and the guest variant.
 * Shop-side actions go to the server through as(), and the tests poll with await until the list
 * reflects them. shops waits for the tab fragment, found by its class-name tag, and for at least
 * two rows before returning its list. payDialog reads the pay dialog from that fragment's child
 * fragment manager. Two tests detach and attach the fragment to check that the rebuilt view still
 * reloads.
 */
package com.rm.lpsj.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.event.PayEvent;
import com.rm.lpsj.activity.NoLoginMainActivity;
import com.rm.lpsj.activity.login.LoginActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.rm.lpsj.Item.RepairCarOwnerItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickRepairCarOwnerTest extends QuickRepairTestBase {

    private RecyclerView shops(MainActivity main) throws Exception {
        await(() -> main.getSupportFragmentManager().findFragmentByTag(QuickRepairCarOwnerFragment.class.getName()) != null);
        RecyclerView rv = list(main.getSupportFragmentManager().findFragmentByTag(QuickRepairCarOwnerFragment.class.getName()));
        // A non-null row 1 means at least the two fixture shops are listed.
        await(() -> row(rv, 1) != null);
        return rv;
    }

    private String serviceId(RecyclerView rv, int position) {
        // The service id comes from the row's model, so it exists only after a request was made on
        // that row.
        return ((RepairCarOwnerItem) ((FlexibleAdapter<?>) rv.getAdapter()).getItem(position)).getMode().getServiceId();
    }

    @Test
    public void requestTakenByShopShowsAfterPushAndCallsShop() throws Exception {
        MainActivity main = quickTab("13800000001");
        RecyclerView rv = shops(main);
        assertEquals("鹿城摩托车快修", rowText(rv, 0, R.id.tvName));
        assertEquals("瓯海电动车维修", rowText(rv, 1, R.id.tvName));
        assertEquals("报修", rowText(rv, 0, R.id.tvRightBottom));

        // The request button first asks for confirmation, and yes() accepts it.
        tap(rv, 0, R.id.tvRightBottom);
        assertEquals("确认快修，确认？", message());
        yes();
        await(() -> "待接单".equals(rowText(rv, 0, R.id.tvStatus)));
        assertEquals("取消", rowText(rv, 0, R.id.tvRightBottom));
        String serviceId = serviceId(rv, 0);
        assertEquals("0", server.quickService(serviceId).getString("status"));
        // The stored latitude 27.9938 is the owner's location sent with the request.
        assertEquals("27.9938", server.quickService(serviceId).getString("userLatitude"));
        // The tab's view made again (as a pager or the back stack does) still reloads on push.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(QuickRepairCarOwnerFragment.class.getName());
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView again = shops(main);
        // The shop account takes the request on the server, and the reattached list must show the
        // taken status without any tap.
        as("13800000002", "httpif/objQuickService/takeQuickService", "id", serviceId);
        await(() -> "已接单".equals(rowText(again, 0, R.id.tvStatus)));

        tap(again, 0, R.id.tvRightBottom);
        // Once taken, the cancel button no longer cancels: a dialog tells the owner to phone the
        // shop, and the status stays 1.
        await(() -> dialog() != null && dialog().isShowing() && "请拨打电话联系修理店取消".equals(message()));
        assertEquals("1", server.quickService(serviceId).getString("status"));

        tap(again, 0, R.id.tvCall);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Call opens the dialer on the shop's number.
        assertEquals("tel:057788000001", dial.getDataString());
    }

    @Test
    public void cancelBeforeTakenAndPausedShopAnswersWithDialog() throws Exception {
        MainActivity main = quickTab("13800000001");
        RecyclerView rv = shops(main);
        tap(rv, 1, R.id.tvRightBottom);
        // Declining the confirmation leaves the row as it was; settle lets queued work finish
        // before the check.
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals("报修", rowText(rv, 1, R.id.tvRightBottom));
        tap(rv, 1, R.id.tvRightBottom);
        yes();
        await(() -> "取消".equals(rowText(rv, 1, R.id.tvRightBottom)));
        String id = serviceId(rv, 1);
        // Cancelling before any shop takes the request sets status 2 and turns the button back
        // into request.
        tap(rv, 1, R.id.tvRightBottom);
        await(() -> "报修".equals(rowText(rv, 1, R.id.tvRightBottom)));
        assertEquals("2", server.quickService(id).getString("status"));

        // With shop 502 disabled, the next request is answered by a dialog; accepting it removes
        // that shop and leaves one row.
        server.setShopEnabled("502", false);
        tap(rv, 1, R.id.tvRightBottom);
        yes();
        await(() -> dialog().isShowing() && "该修理店暂停接单，请重新选择一家修理店".equals(message()));
        yes();
        await(() -> count(rv) == 1);
        assertEquals("鹿城摩托车快修", rowText(rv, 0, R.id.tvName));
    }

    private Dialog payDialog(MainActivity main) throws Exception {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(QuickRepairCarOwnerFragment.class.getName());
        // The pay dialog fragment lives in the tab's child fragment manager, not the activity's.
        await(() -> f.getChildFragmentManager().findFragmentByTag("PayMoneyDialog") != null);
        return ((DialogFragment) f.getChildFragmentManager().findFragmentByTag("PayMoneyDialog")).getDialog();
    }

    /** Gives shop 501 an order of the car owner awaiting an online payment of 25.50. */
    private String awaitingPayment() throws Exception {
        // The owner requests shop 501, the shop reads its list and takes the first entry, then
        // asks for an online payment of 25.5, which the list shows as 25.50.
        as("13800000001", "httpif/objQuickService/add", "shopId", "501", "userId", "1",
                "userLongitude", "120.6994", "userLatitude", "27.9938");
        String id = JSON.parseArray(as("13800000002", "httpif/objQuickService/getServiceInfoListForSeller",
                "startPosition", "0", "maxNumber", "20", "userId", "2")).getJSONObject(0).getString("id");
        as("13800000002", "httpif/objQuickService/takeQuickService", "id", id);
        as("13800000002", "httpif/objQuickService/payOnline", "id", id, "cost", "25.5");
        return id;
    }

    /**
     * Collects the state of each PayEvent delivered on the main thread; it must be registered
     * before the payment starts to catch its event.
     */
    public static class PaySeen {
        final List<Integer> states = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(PayEvent e) {
            states.add(e.state);
        }
    }

    @Test
    public void payThroughDialogUnpaidByAlipayThenPaidAndRated() throws Exception {
        String id = awaitingPayment();
        // Twelve more shops far away make the list scroll.
        for (int i = 0; i < 12; i++) {
            as("13800000004", "httpif/serviceStation/saveServiceStationAudit", "userId", "4", "name", "远处快修" + i,
                    "address", "某处", "contactPhone", "", "type", "0", "repairType", "2", "latitude", "27.5", "longitude", "120.6994");
            // The i-th application is approved on each pass, so the 12 new stations are taken in
            // the order the server lists them.
            server.approveStation(server.stationApplications().getJSONObject(i).getString("id"));
        }
        MainActivity main = quickTab("13800000001");
        RecyclerView rv = shops(main);
        // The order awaiting payment is listed first, with its cost and a pay button.
        assertEquals("待支付", rowText(rv, 0, R.id.tvStatus));
        assertEquals("25.50", rowText(rv, 0, R.id.tvCost));
        assertEquals("支付", rowText(rv, 0, R.id.tvRightBottom));

        tap(rv, 0, R.id.tvRightBottom);
        Dialog pay = payDialog(main);
        assertEquals("25.50", text(pay.getWindow().getDecorView(), R.id.tvMoney));
        pay.findViewById(R.id.tvConfirm).performClick();
        // Confirming without a pay type only shows a toast, and choosing WeChat then reports that
        // WeChat is not installed.
        assertEquals("请选选择支付类型", toast());
        pay.findViewById(R.id.tv_wx).performClick();
        pay.findViewById(R.id.tvConfirm).performClick();
        assertEquals("您还没有安装微信", toast());

        PaySeen seen = new PaySeen();
        EventBus.getDefault().register(seen);
        tap(rv, 0, R.id.tvRightBottom);
        // A second tap adds a new dialog; waiting until it differs from the first avoids acting on
        // the old one.
        await(() -> payDialog(main) != pay);
        Dialog ali = payDialog(main);
        ali.findViewById(R.id.tv_ali).performClick();
        ali.findViewById(R.id.tvConfirm).performClick();
        await(() -> !seen.states.isEmpty());
        // The first state reported is -2, after which the server status stays 5 and the row still
        // awaits payment.
        assertEquals(Integer.valueOf(-2), seen.states.get(0));
        settle();
        assertEquals("5", server.quickService(id).getString("status"));
        assertEquals("待支付", rowText(rv, 0, R.id.tvStatus));

        // Posting PayEvent(0, 1) makes the tab confirm the payment: the server moves to 6 and the
        // row to awaiting rating.
        EventBus.getDefault().post(new PayEvent(0, 1));
        await(() -> "6".equals(server.quickService(id).getString("status")));
        await(() -> "待评价".equals(rowText(rv, 0, R.id.tvStatus)));
        ((RatingBar) row(rv, 0).findViewById(R.id.ratingBar)).setRating(1);
        // Scrolling away and back keeps the chosen stars.
        row(rv, 13);
        // row(rv, 13) reaches the last of the 14 shops (2 fixtures plus 12), so row 0 leaves the
        // screen and is bound again, and the rating must come back from stored state.
        assertEquals(1f, ((RatingBar) row(rv, 0).findViewById(R.id.ratingBar)).getRating(), 0f);
        tap(rv, 0, R.id.tvEvaluateConfirm);
        await(() -> "报修".equals(rowText(rv, 0, R.id.tvRightBottom)));
        // Submitting stores 1 star and status 4 on the server, while startsView shows 3, a shop
        // value that differs from the rating just given.
        assertEquals("4", server.quickService(id).getString("status"));
        assertEquals("1", server.quickService(id).getString("stars"));
        assertEquals(3f, ((RatingBar) row(rv, 0).findViewById(R.id.startsView)).getRating(), 0f);
    }

    @Test
    public void returnFromWeChatChecksStatus() throws Exception {
        String id = awaitingPayment();
        MainActivity main = quickTab("13800000001");
        RecyclerView rv = shops(main);
        List<Object> sent = new ArrayList<>();
        // The manager's apiWx field is replaced by a proxy that records each sendReq argument and
        // answers true to every call; finally puts the old value back so later code using the same
        // manager gets it.
        Field api = PayManager.class.getDeclaredField("apiWx");
        api.setAccessible(true);
        PayManager manager = PayManager.Instance(main);
        Object none = api.get(manager);
        api.set(manager, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sent.add(a[0]);
            return true;
        }));
        try {
            tap(rv, 0, R.id.tvRightBottom);
            Dialog pay = payDialog(main);
            pay.findViewById(R.id.tv_wx).performClick();
            pay.findViewById(R.id.tvConfirm).performClick();
            await(() -> !sent.isEmpty());
        } finally {
            api.set(manager, none);
        }
        // The payment is recorded on the server directly, then pausing and resuming the activity
        // must lead the tab to show the order as awaiting rating.
        call("httpif/objQuickService/payQuickService", "id", id, "cost", "25.50", "token", UserUtils.getUser(app()).getToken());
        mainController.pause().resume();
        await(() -> "待评价".equals(rowText(rv, 0, R.id.tvStatus)));
    }

    @Test
    public void guestSeesShopsAndEveryButtonOpensSmsLogin() throws Exception {
        located();
        NoLoginMainActivity main = open(NoLoginMainActivity.class);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        await(() -> main.getSupportFragmentManager().findFragmentByTag(NoLoginQuickRepairFragment.class.getName()) != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(NoLoginQuickRepairFragment.class.getName());
        // Its view made again (as a pager or the back stack does) loads the shops again.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView rv = list(tab);
        await(() -> row(rv, 1) != null);
        assertEquals("鹿城摩托车快修", rowText(rv, 0, R.id.tvName));
        assertEquals("报修", rowText(rv, 1, R.id.tvRightBottom));
        // On a guest row, both the request and call buttons start login with isQuickLogin set to
        // true; each pass reads the next started intent.
        for (int id : new int[]{R.id.tvRightBottom, R.id.tvCall}) {
            row(rv, 0).findViewById(id).performClick();
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue(login.getBooleanExtra("isQuickLogin", false));
        }
    }
}
