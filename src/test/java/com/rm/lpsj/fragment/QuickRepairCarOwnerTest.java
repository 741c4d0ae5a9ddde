package com.rm.lpsj.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.rm.lpsj.Item.RepairCarOwnerItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;

import org.junit.Test;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class QuickRepairCarOwnerTest extends QuickRepairTestBase {

    private RecyclerView shops(MainActivity main) throws Exception {
        until(() -> main.getSupportFragmentManager().findFragmentByTag(QuickRepairCarOwnerFragment.class.getName()) != null);
        RecyclerView rv = list(main.getSupportFragmentManager().findFragmentByTag(QuickRepairCarOwnerFragment.class.getName()));
        until(() -> row(rv, 1) != null);
        return rv;
    }

    private String serviceId(RecyclerView rv, int position) {
        return ((RepairCarOwnerItem) ((FlexibleAdapter<?>) rv.getAdapter()).getItem(position)).getMode().getServiceId();
    }

    @Test
    public void requestTakenByShopShowsAfterPushAndCallsShop() throws Exception {
        MainActivity main = quickTab("13800000001");
        RecyclerView rv = shops(main);
        assertEquals("鹿城摩托车快修", rowText(rv, 0, R.id.tvName));
        assertEquals("瓯海电动车维修", rowText(rv, 1, R.id.tvName));
        assertEquals("报修", rowText(rv, 0, R.id.tvRightBottom));

        row(rv, 0).findViewById(R.id.tvRightBottom).performClick();
        assertEquals("确认快修，确认？", message());
        yes();
        until(() -> "待接单".equals(rowText(rv, 0, R.id.tvStatus)));
        assertEquals("取消", rowText(rv, 0, R.id.tvRightBottom));
        String serviceId = serviceId(rv, 0);
        assertEquals("0", server.quickService(serviceId).getString("status"));
        as("13800000002", "httpif/objQuickService/takeQuickService", "id", serviceId);
        until(() -> "已接单".equals(rowText(rv, 0, R.id.tvStatus)));

        row(rv, 0).findViewById(R.id.tvRightBottom).performClick();
        until(() -> dialog() != null && dialog().isShowing() && "请拨打电话联系修理店取消".equals(message()));
        assertEquals("1", server.quickService(serviceId).getString("status"));

        row(rv, 0).findViewById(R.id.tvCall).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057788000001", dial.getDataString());
    }
}
