/*
 * Opens the "我的订单" order list screen through actionStart, with no intent extras. The
 * BaseLpActivity setup hooks set the header title, add a back button that finishes the activity,
 * look up the TabLayout from activity_order_list and then call initFragments.
 */
package com.rm.lpsj.activity.product;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;

public class OrderListActivity extends BaseLpActivity implements TabLayout.OnTabSelectedListener {
    private TabLayout tabLayout;

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, OrderListActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("我的订单");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        initFragments();
    }

    private void initFragments() {

    }

    @Override
    public void iniListener() {

    }

    @Override
    public void iniData() {

    }

    @Override
    public void initSatusBar() {
        // White status bar here, where the order detail screen uses colorPrimaryDark.
        StatusBarUtil.setStatusBarColor(this,R.color.white);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
