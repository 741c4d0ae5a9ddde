/*
 * Runs the home screen for users who are not logged in. It uses the same layout as the logged-in
 * screen with one tab and guest versions of the fragments. Both header buttons lead to quick
 * login. It has no EventBus, push setup, update check or back-press handling.
 */
package com.rm.lpsj.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.fragment.MainProductsFragment;
import com.rm.lpsj.fragment.NoLoginQuickRepairFragment;
import com.rm.lpsj.fragment.NoLoginRepairShopFragment;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.listener.NoNeedLoginListener;

public class NoLoginMainActivity extends BaseLpActivity implements NoNeedLoginListener, View.OnClickListener, TabLayout.OnTabSelectedListener {
    private ImageButton image_button_msg;
    private ImageButton image_button_back;
    private TabLayout tabLayout;

    private Fragment fragmentRepairShop, fragmentChargingStation, quickRepairCarOwnerFragment,productFragmentBaopin;

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, NoLoginMainActivity.class);
        context.startActivity(starter);
    }


    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void iniView() {
        image_button_msg = (ImageButton) findViewById(R.id.image_button_msg);
        image_button_back = (ImageButton) findViewById(R.id.image_button_back);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Only this one tab is added, at position 0, which onTabSelected maps to the repair-shop
        // fragment.
        TabLayout.Tab tab = tabLayout.newTab().setText("爆品");
        tabLayout.addTab(tab);
    }

    @Override
    public void iniListener() {
        image_button_back.setOnClickListener(this);
        image_button_msg.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void iniData() {
        initFragments();
    }

    /**
     * Builds all four fragments but adds only the repair shop; the rest enter the container only
     * through replaceFragment. The products fragment is created with argument 3, where
     * MainActivity uses 2 and 0.
     */
    private void initFragments() {
        fragmentRepairShop = NoLoginRepairShopFragment.newInstance("", "", 1);
        fragmentChargingStation = NoLoginRepairShopFragment.newInstance("", "", 2);
        quickRepairCarOwnerFragment = NoLoginQuickRepairFragment.newInstance("", "");
        productFragmentBaopin = MainProductsFragment.newInstance("", 3);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragmentRepairShop, "fragmentRepairShop");
        ft.commit();
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    @Override
    public void onClick(View v) {
        // Both header buttons go to quick login, so the message page and the home page cannot be
        // reached without logging in.
        switch (v.getId()) {
            case R.id.image_button_back:
                LoginActivity.actionStartForQuickLogin(this);
                break;
            case R.id.image_button_msg:
                LoginActivity.actionStartForQuickLogin(this);
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int pos = tab.getPosition();
        // Position 0 shows the repair shop, 1 the charging station, 2 quick repair and 3 the
        // products list. There is no identity check here, and any other position changes nothing.
        switch (pos) {
            case 0://维修店
                replaceFragment(fragmentRepairShop);
                break;
            case 1://充电站
                replaceFragment(fragmentChargingStation);
                break;
            case 2://快速报修
                replaceFragment(quickRepairCarOwnerFragment);
                break;
            case 3://爆品
                replaceFragment(productFragmentBaopin);
                break;


        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Works the same as in MainActivity: the container's content is replaced and tagged by class
     * name, so the repair-shop and charging-station fragments share a tag. The commit still goes
     * through after the state is saved.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }


}
