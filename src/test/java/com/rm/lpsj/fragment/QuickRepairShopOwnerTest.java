/*
 * Tests the repair-shop owner's side of quick repair. A car owner's request is posted to the test
 * server through as(). The shop owner then opens the quick-repair tab through quickTab(), and each
 * test acts on the order list or the detail page. It checks both the text on screen and the
 * order's status as the server stores it. child() and orders() wait for the list or detail
 * fragment inside the owner fragment's container, so the tests need a request sent before the tab
 * opens and an order accepted before its detail page offers payment.
 */
package com.rm.lpsj.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rm.lpsj.Item.RepairShopOwnerItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.activity.me.RecordsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class QuickRepairShopOwnerTest extends QuickRepairTestBase {

    /**
     * Sends a quick-repair request to shop 501 as the given user, with that user's server id and a
     * fixed position; the navigation URI checked later carries these same coordinates.
     */
    private void requestFrom(String phone) throws Exception {
        as(phone, "httpif/objQuickService/add", "shopId", "501", "userId", server.user(phone).getString("id"),
                "userLongitude", "120.6994", "userLatitude", "27.9938");
    }

    /**
     * Returns the owner fragment's current child only when it is of the asked class and already
     * has a view, and null otherwise, so await() can poll it until a swap between list and detail
     * has finished.
     */
    private Fragment child(MainActivity main, Class<?> cls) {
        Fragment shop = main.getSupportFragmentManager().findFragmentByTag(QuickRepairShopOwnerFragment.class.getName());
        Fragment f = shop == null ? null : shop.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        return cls.isInstance(f) && f.getView() != null ? f : null;
    }

    /**
     * Waits first for the list fragment, then for the row count and for the last row to be bound;
     * for rows = 1 that means one order row and a view holder at position 0, and for rows = 0 only
     * an empty list.
     */
    private RecyclerView orders(MainActivity main, int rows) throws Exception {
        await(() -> child(main, QuickRepairShopOwnerListFragment.class) != null);
        RecyclerView rv = list(child(main, QuickRepairShopOwnerListFragment.class));
        await(() -> count(rv) == rows && (rows == 0 || row(rv, rows - 1) != null));
        return rv;
    }

    /**
     * The item at the position must be an order row; a progress row there would fail the cast.
     */
    private String orderId(RecyclerView rv, int position) {
        return ((RepairShopOwnerItem) ((FlexibleAdapter<?>) rv.getAdapter()).getItem(position)).getMode().getId();
    }

    @Test
    public void takeOrderReloadOnPushAndDisabledShop() throws Exception {
        requestFrom("13800000001");
        MainActivity main = quickTab("13800000002");
        orders(main, 1);
        // The tab's view made again (as a pager or the back stack does) keeps one list that reloads on push.
        Fragment shop = main.getSupportFragmentManager().findFragmentByTag(QuickRepairShopOwnerFragment.class.getName());
        // Detaching and attaching with commitNow() rebuilds the owner fragment's view at once, and
        // the size check right after shows its child list was not added a second time.
        main.getSupportFragmentManager().beginTransaction().detach(shop).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(shop).commitNow();
        assertEquals(1, shop.getChildFragmentManager().getFragments().size());
        RecyclerView rv = orders(main, 1);
        assertEquals("车主小王", rowText(rv, 0, R.id.tvName));
        assertEquals("待接单", rowText(rv, 0, R.id.tvStatus));
        assertEquals("接单", rowText(rv, 0, R.id.tvRightBottom));

        // A second request arrives while the list is shown; the new order lands at row 0, which
        // moves the first order to row 1, so the id and tap below use position 1.
        requestFrom("13800000003");
        await(() -> count(rv) == 2 && "提成用户".equals(rowText(rv, 0, R.id.tvName)));
        String id = orderId(rv, 1);
        tap(rv, 1, R.id.tvRightBottom);
        await(() -> "已接单".equals(rowText(rv, 1, R.id.tvStatus)));
        assertEquals("完成", rowText(rv, 1, R.id.tvRightBottom));
        // Accepting through the row's button is recorded on the server as status "1".
        assertEquals("1", server.quickService(id).getString("status"));

        // With the shop disabled, accepting the other order must only raise the dialog; the
        // order's status stays "0".
        server.setShopEnabled("501", false);
        tap(rv, 0, R.id.tvRightBottom);
        await(() -> dialog() != null && dialog().isShowing() && "您的修理店已禁用或已删除".equals(message()));
        assertEquals("0", server.quickService(orderId(rv, 0)).getString("status"));
    }

    @Test
    public void navigateCallAndDropWithConfirmation() throws Exception {
        requestFrom("13800000001");
        MainActivity main = quickTab("13800000002");
        RecyclerView rv = orders(main, 1);
        String id = orderId(rv, 0);

        // Without the map app installed, navigation gives a toast and starts nothing.
        tap(rv, 0, R.id.tvNavigation);
        assertEquals("您未安装高德地图，暂时无法启用该功能", toast());
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new android.content.pm.ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        // Once the package is known to the shadow package manager, the same tap starts an activity
        // for it. The route URI carries dlat 27.9938 and dlon 120.6994, the request's own
        // position.
        pm.installPackage(amap);
        tap(rv, 0, R.id.tvNavigation);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertEquals("amapuri://route/plan/?sid=&did=BGVIS2&dlat=27.9938&dlon=120.6994&dname=车主位置&dev=0&t=3",
                route.getDataString());

        tap(rv, 0, R.id.tvCall);
        assertEquals("tel:13800000001", shadowOf(main).getNextStartedActivity().getDataString());

        // Cancelling asks first; the negative button leaves the status at "0", and only the
        // positive button drops the row and sets "2".
        tap(rv, 0, R.id.ivCancel);
        assertEquals("确认取消，确认？", message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals("0", server.quickService(id).getString("status"));
        tap(rv, 0, R.id.ivCancel);
        yes();
        await(() -> count(rv) == 0);
        assertEquals("2", server.quickService(id).getString("status"));
    }

    private View detail(MainActivity main, RecyclerView rv) throws Exception {
        tap(rv, 0, R.id.tvRightBottom);
        await(() -> child(main, QuickRepairShopOwnerDetailFragment.class) != null);
        return child(main, QuickRepairShopOwnerDetailFragment.class).getView();
    }

    @Test
    public void detailBackAndSettleOfflineOpensRecords() throws Exception {
        requestFrom("13800000001");
        MainActivity main = quickTab("13800000002");
        RecyclerView rv = orders(main, 1);
        String id = orderId(rv, 0);
        // The order has to be accepted before its detail page is opened through the same
        // right-bottom button.
        tap(rv, 0, R.id.tvRightBottom);
        await(() -> "已接单".equals(rowText(rv, 0, R.id.tvStatus)));

        View detail = detail(main, rv);
        assertEquals("车主小王", text(detail, R.id.tvName));
        assertEquals("已接单", text(detail, R.id.tvStatus));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutPayType).getVisibility());
        detail.findViewById(R.id.tvNavigation).performClick();
        assertEquals("您未安装高德地图，暂时无法启用该功能", toast());
        detail.findViewById(R.id.tvCall).performClick();
        assertEquals("tel:13800000001", shadowOf(main).getNextStartedActivity().getDataString());
        // Going back swaps the list fragment in again, so a new RecyclerView is fetched; the
        // accepted status survives the swap.
        detail.findViewById(R.id.layoutBack).performClick();
        RecyclerView again = orders(main, 1);
        assertEquals("已接单", rowText(again, 0, R.id.tvStatus));

        // Cash payment finishes the order (status "3") and shows a dialog. Confirming it opens
        // RecordsActivity on its record page, and afterwards the list is empty.
        detail(main, again).findViewById(R.id.tvCashPay).performClick();
        await(() -> dialog().isShowing() && "订单已完成，请到快修记录中查看".equals(message()));
        assertEquals("3", server.quickService(id).getString("status"));
        yes();
        Intent records = nextStarted(main);
        assertEquals(RecordsActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("www/repairRecord_x.html", records.getStringExtra(RecordsActivity.LOAD_URL));
        orders(main, 0);
    }

    @Test
    public void onlinePaymentAmountRulesThenCarOwnerSeesAmount() throws Exception {
        requestFrom("13800000001");
        MainActivity main = quickTab("13800000002");
        RecyclerView rv = orders(main, 1);
        String id = orderId(rv, 0);
        tap(rv, 0, R.id.tvRightBottom);
        await(() -> "已接单".equals(rowText(rv, 0, R.id.tvStatus)));

        View detail = detail(main, rv);
        detail.findViewById(R.id.tvOnLinePay).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layouteMoney).getVisibility());
        // Each case sets the amount and taps the button, then expects its toast: an empty field,
        // zero, a negative number and a lone dot are all refused.
        for (String[] c : new String[][]{{"", "请先输入金额"}, {"0", "输入的金额必须大于0"}, {"-3", "输入的金额必须大于0"}, {".", "输入的金额必须大于0"}}) {
            ((android.widget.EditText) detail.findViewById(R.id.etMoney)).setText(c[0]);
            detail.findViewById(R.id.tvCash).performClick();
            assertEquals(c[1], toast());
        }
        // None of the refused amounts reach the server; the order is still "1".
        settle();
        assertEquals("1", server.quickService(id).getString("status"));
        ((android.widget.EditText) detail.findViewById(R.id.etMoney)).setText("30.5");
        detail.findViewById(R.id.tvCash).performClick();
        RecyclerView back = orders(main, 1);
        assertEquals("待支付", rowText(back, 0, R.id.tvStatus));
        assertEquals("5", server.quickService(id).getString("status"));
        assertNull(child(main, QuickRepairShopOwnerDetailFragment.class));

        // The car owner opens the same tab and sees the amount with two decimals, so 30.5 is shown
        // as "30.50".
        MainActivity owner = quickTab("13800000001");
        await(() -> owner.getSupportFragmentManager().findFragmentByTag(QuickRepairCarOwnerFragment.class.getName()) != null);
        RecyclerView shops = list(owner.getSupportFragmentManager().findFragmentByTag(QuickRepairCarOwnerFragment.class.getName()));
        await(() -> "30.50".equals(rowText(shops, 0, R.id.tvCost)));
        assertEquals("待支付", rowText(shops, 0, R.id.tvStatus));
    }
}
