/*
 * Profile home screen that shows the user's nickname, round-cropped avatar and a balance line,
 * with header buttons for messages and settings and a set of rows leading to orders, keys, repair
 * records, cart, sharing, support phone and service-station sign-up. The identity code on mUser
 * picks between a commission figure and a points figure, both for the network fetch and for the
 * page opened from tvPoints. The message red dot is mirrored in the redpoint field and kept in
 * sync through EventBus events, and the field is set both locally and by events. Location is
 * started when the listeners are set up, and the charging-station and repair-shop rows depend on a
 * fix from LocationUtils being available. Permission results are forwarded to MPermissions, which
 * calls the annotated grant and deny handlers.
 */
package com.rm.lpsj.activity.me;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.WebViewActivity;
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.control.StrokeTextView;
import com.rm.lpsj.event.RushCancelRedPoint;
import com.rm.lpsj.event.RushMainActivityRedPoint;
import com.rm.lpsj.event.RushMyAvatarOrName;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.PermissionsManager;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyHomePageActivity extends BaseLpActivity implements View.OnClickListener {
    private ImageView ivHead;
    private StrokeTextView tvUserName;
    private TextView tvPoints;
    /**
     * Whether the message icon currently shows the red dot; it starts from the intent extra and is
     * then updated by clicks and events.
     */
    private Boolean redpoint;

    @Override
    public void iniIntent(Intent intent) {
        redpoint = getIntent().getExtras().getBoolean("redpoint");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_home_page;
    }

    @Override
    public void iniView() {
        generalHead.setBackgroundColor(getResources().getColor(R.color.transparent));
        generalHead.setBackButton(R.drawable.wode_white_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opening messages clears the dot here and also posts RushCancelRedPoint so other
        // subscribers can clear theirs.
        generalHead.setRight1(R.drawable.wode_white_xiaoxi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.actionStart(MyHomePageActivity.this,
                        "www/myMessages.html", "我的消息", "0");
                EventBus.getDefault().post(new RushCancelRedPoint());
                generalHead.setRight1Pic(R.drawable.wode_white_xiaoxi);
                redpoint = false;
            }
        });
        if (redpoint) {
            generalHead.setRight1Pic(R.drawable.wode_white_xiaoxi_hongdian);
        } else {
            generalHead.setRight1Pic(R.drawable.wode_white_xiaoxi);
        }
        generalHead.setRight2(R.drawable.wode_white_shezhi, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.actionStart(MyHomePageActivity.this);
            }
        });
        ivHead = (ImageView) findViewById(R.id.ivHead);
        tvUserName = (StrokeTextView) findViewById(R.id.tvUserName);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
    }

    @Override
    public void iniListener() {
        //定位
        LocationUtils.Instance(this).startLocation(this);
        EventBus.getDefault().register(this);
        ivHead.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        tvPoints.setOnClickListener(this);
        findViewById(R.id.tvAllOrders).setOnClickListener(this);
        findViewById(R.id.layoutBitting).setOnClickListener(this);
        findViewById(R.id.layoutRepairRecords).setOnClickListener(this);
        findViewById(R.id.layoutShoppingCart).setOnClickListener(this);
        findViewById(R.id.layoutShare).setOnClickListener(this);
        findViewById(R.id.layoutServicePhone).setOnClickListener(this);
        findViewById(R.id.layouFangWei).setOnClickListener(this);
        findViewById(R.id.layoutChargingStation).setOnClickListener(this);
        findViewById(R.id.layoutRepairShop).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break here: a tap on the avatar falls through to the nickname case, so both open
            // MyInfoActivity.
            case R.id.ivHead:

            case R.id.tvUserName:
                MyInfoActivity.actionStart(this);
                break;

            case R.id.layouFangWei:
                WebViewActivity.actionStart(this, "www/security.html", "防伪认证", "0");
                break;

            case R.id.layoutBitting:
                KeyManagerActivity.actionStart(this);
                break;
            //充电站
            case R.id.layoutChargingStation:
                // Sign-up needs a location fix. If there is none yet, location is restarted and
                // the user is asked to retry instead of opening the form. Type "1" is sent for a
                // charging station and "0" for a repair shop.
                Location location = LocationUtils.Instance(this).getLocation();
                if (location == null) {
                    LocationUtils.Instance(this).startLocation(this);
                    ToastUtils.toast(this,"定位中，稍后再试...");
                }else {
                    AddServiceStationActivity.actionStart(this, "我有充电站", "1");
                }

                break;

            case R.id.layoutRepairRecords:
                // Identity "2" gets the seller's repair list, and every other identity gets the
                // buyer's list.
                if ("2".equals(mUser.getIdentity())) {
                    QuickRepairListForSellerActivity.actionStart(this);
                } else {

                    QuickRepairListForBuyerActivity.actionStart(this);
                }
                break;
            //修理店
            case R.id.layoutRepairShop:
                Location location1 = LocationUtils.Instance(this).getLocation();
                if (location1 == null) {
                    LocationUtils.Instance(this).startLocation(this);
                    ToastUtils.toast(this,"定位中，稍后再试...");
                }else {
                    AddServiceStationActivity.actionStart(this, "我有修理店", "0");
                }

                break;
            //拨打电话
            case R.id.layoutServicePhone:
                AppUtil.tell(this, getResources().getString(R.string.phone_num_kefu));
                break;
            //分享有奖
            case R.id.layoutShare:
                AboutUsActivity.actionStart(this, "分享有奖");
                break;
            //我的购物车
            case R.id.layoutShoppingCart:
                ShoppingCartActivity.actionStart(this);
                break;
            //我的订单
            case R.id.tvAllOrders:
                MyOrdersActivity.actionStart(this);
                break;
            //我的雷币
            case R.id.tvPoints:
                // Same identity rule as the balance fetch: "3" opens the commission page and any
                // other identity opens the points page.
                if ("3".equals(mUser.getIdentity())) {
                    PointsActivity.actionStart(this,
                            "www/commissionManage.html", "提成");
                } else {
                    PointsActivity.actionStart(this,
                            "www/integralManagement.html", "雷币");

                }

                break;


        }

    }

    @Override
    public void iniData() {
        // Reads the nickname and avatar from mUser. The avatar is round-cropped and shows the
        // default image until it loads.
        tvUserName.setText(mUser.getNickname());
        Glide.with(this).load(mUser.getAvatar())
                .bitmapTransform(new CropCircleTransformation(MyHomePageActivity.this))
                .placeholder(R.drawable.ic_default_avatar)
                .into(ivHead);
        // Identity "3" shows a commission total in tvPoints; any other identity shows points.
        // onResume applies the same rule.
        if ("3".equals(mUser.getIdentity())) {
            getTiChengFromNet();
        } else {
            getPointsFromNet();
        }


    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_top_bar_zhuce);
    }

    /**
     * Fetches the commission total and writes the raw response string into tvPoints. Errors are
     * ignored, so the previous text stays.
     */
    private void getTiChengFromNet() {
        String url = "httpif/points/getTotalPiecewage";
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUser.getUserId());

        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(final String data) {
                if (data != null) {
                    // runOnUiThread keeps the TextView update on the main thread whatever thread
                    // the callback runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvPoints.setText(data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as getTiChengFromNet but for the points total. Both write into the same tvPoints
     * view.
     */
    private void getPointsFromNet() {
        String url = "httpif/points/getTotalPoints";
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUser.getUserId());

        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(final String data) {
                if (data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvPoints.setText(data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Re-reads nickname and avatar from mUser, so the view reflects whatever mUser holds when the
     * event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushMyAvatarOrName(RushMyAvatarOrName event) {
        tvUserName.setText(mUser.getNickname());
        Glide.with(this).load(mUser.getAvatar())
                .bitmapTransform(new CropCircleTransformation(this))
                .placeholder(R.drawable.ic_default_avatar)
                .into(ivHead);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushMainActivityRedPoint(RushMainActivityRedPoint event) {
        generalHead.setRight1Pic(R.drawable.wode_white_xiaoxi_hongdian);
        redpoint = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushCancelRedPoint(RushCancelRedPoint event) {
        generalHead.setRight1Pic(R.drawable.wode_white_xiaoxi);
        redpoint = false;
    }

    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationSuccess() {
        LocationUtils.Instance(this).startLocation(this);
    }

    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationFailed() {
        ToastUtils.toast(this, R.string.permission_location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to MPermissions, which calls requestLocationSuccess or
        // requestLocationFailed for request code 2001.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in iniListener, so no event reaches this screen once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the balance every time the screen comes to the front, so the figure updates
        // after returning from the points or commission page.
        if ("3".equals(mUser.getIdentity())) {
            getTiChengFromNet();
        } else {
            getPointsFromNet();
        }
    }

}
