/*
 * Runs the logged-in home screen. It adds tabs by user identity and swaps prebuilt fragments into
 * one container as tabs are chosen. It checks the server for a newer version and can download and
 * install the APK, and it keeps the push client id on the server up to date. EventBus is
 * registered in iniListener and unregistered in onDestroy. While registered, five main-thread
 * subscribers update the message badge, resend the client id, or log out. Push starts at once when
 * permissions are present; otherwise it starts from the grant callback.
 */
package com.rm.lpsj.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.igexin.sdk.PushManager;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.Service.GeTuiIntentService;
import com.rm.lpsj.Service.GeTuiPushService;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.activity.me.MyHomePageActivity;
import com.rm.lpsj.event.ForceExistEvent;
import com.rm.lpsj.event.RushCancelRedPoint;
import com.rm.lpsj.event.RushClientId;
import com.rm.lpsj.event.RushMainActivityRedPoint;
import com.rm.lpsj.fragment.MainProductsFragment;
import com.rm.lpsj.fragment.QuickRepairCarOwnerFragment;
import com.rm.lpsj.fragment.QuickRepairShopOwnerFragment;
import com.rm.lpsj.fragment.RepairShopFragment;
import com.rm.lpsj.model.VersionModel;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.ActivityManager;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.Constants;
import com.dradabex.baselibrary.control.FileManager;
import com.dradabex.baselibrary.control.NetManager;
import com.dradabex.baselibrary.control.NotificationHelper;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PermissionsManager;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.event.EvenLoginStateChanged;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseLpActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    private ImageButton image_button_msg;
    private ImageButton image_button_back;
    private TabLayout tabLayout;
    private Notification mNotification;
    private NotificationManager mNotificationManager;

    /**
     * Each fragment is created once in initFragments and reused by replaceFragment, so switching
     * tabs brings back the same instance rather than a new one.
     */
    private Fragment fragmentRepairShop, fragmentChargingStation, quickRepairCarOwnerFragment, quickRepairShopOwnerFragment,
            productsForShopOwnerFragment, productsForCarOwnerFragment;
    /**
     * True while the message button shows its unread image. RushMainActivityRedPoint sets it; a
     * message click or RushCancelRedPoint clears it. startMyHomePageActivity passes it on as an
     * extra.
     */
    private boolean redpoint = false;

    /**
     * Sends fromType 0, which onNewIntent ignores; only the value 1 changes anything there.
     */
    public static void actionStart(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("fromType", 0);
        context.startActivity(starter);
    }

    public static void actionStart(Context context, int fromType) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("fromType", fromType);
        context.startActivity(starter);
    }

    /**
     * Null until initFragments runs. An instance passed to the setter is the one toQuickRepair
     * later shows for identity "2".
     */
    public Fragment getQuickRepairShopOwnerFragment() {
        return quickRepairShopOwnerFragment;
    }

    public void setQuickRepairShopOwnerFragment(Fragment quickRepairShopOwnerFragment) {
        this.quickRepairShopOwnerFragment = quickRepairShopOwnerFragment;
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
        // These views must be found before iniListener runs, because it attaches listeners to all
        // three.
        image_button_msg = (ImageButton) findViewById(R.id.image_button_msg);
        image_button_back = (ImageButton) findViewById(R.id.image_button_back);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Identity is compared as a string, so a null identity falls into the one-tab branch.
        // Identity "2" or "3" gives two tabs; anything else gives one.
        if ("2".equals(mUser.getIdentity()) || "3".equals(mUser.getIdentity())) {
            tabLayout.addTab(tabLayout.newTab().setText("爆品"));
            tabLayout.addTab(tabLayout.newTab().setText("雷牌产品"));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText("爆品"));
        }

    }

    @Override
    public void iniListener() {
        // Pairs with the unregister in onDestroy. Every @Subscribe method here runs on the main
        // thread, so each can touch views directly.
        EventBus.getDefault().register(this);
        // Either starts push at once or asks for the push permissions and waits for the
        // MPermissions callback.
        initPush();
        image_button_back.setOnClickListener(this);
        image_button_msg.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(this);
    }


    @Override
    public void iniData() {
        initFragments();
        getVersionFromNet();
        // A client id already held at startup is sent now. Ids that arrive later come through
        // RushClientId events instead; a null or empty id sends nothing.
        if (!TextUtils.isEmpty(LpAppliction.getClientId())) {
            EditClientId(LpAppliction.getClientId(), "", "");
        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    /**
     * All six fragments are built up front, but only fragmentRepairShop is added. The others enter
     * the container only through replaceFragment. A plain commit is used because this runs during
     * setup.
     */
    private void initFragments() {
        // The same fragment class serves the repair-shop and charging-station tabs. The two are
        // told apart only by the third argument, 1 or 2.
        fragmentRepairShop = RepairShopFragment.newInstance("", "", 1);
        fragmentChargingStation = RepairShopFragment.newInstance("", "", 2);
        quickRepairCarOwnerFragment = QuickRepairCarOwnerFragment.newInstance("", "");
        quickRepairShopOwnerFragment = QuickRepairShopOwnerFragment.newInstance("", "");
        productsForShopOwnerFragment = MainProductsFragment.newInstance("", 2);
        productsForCarOwnerFragment = MainProductsFragment.newInstance("", 0);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragmentRepairShop, "fragmentRepairShop");
        ft.commit();
    }

    /**
     * Replaces whatever the container holds, tagged by class name, so the repair-shop and
     * charging-station fragments share one tag. commitAllowingStateLoss lets a tab change after
     * the state is saved go through without throwing, at the cost of that change possibly being
     * lost.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_button_back:
                startMyHomePageActivity();
                break;
            case R.id.image_button_msg:
                // The badge is reset locally and RushCancelRedPoint is posted so other subscribers
                // clear theirs. This activity also receives the event, which repeats the same
                // reset.
                WebViewActivity.actionStart(this, "www/myMessages.html", "我的消息", "0");
                image_button_msg.setImageResource(R.drawable.baopin_new);
                redpoint = false;
                EventBus.getDefault().post(new RushCancelRedPoint());
                break;
        }
    }

    /**
     * The badge state travels as the boolean extra "redpoint", so the home page can show the
     * unread mark without asking the server.
     */
    private void startMyHomePageActivity() {
        Intent starter = new Intent(this, MyHomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("redpoint", redpoint);
        starter.putExtras(bundle);
        startActivity(starter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 shows the repair shop and 1 the charging station. Position 2 picks a
        // quick-repair fragment by identity, and 3 and 4 show the car-owner and shop-owner product
        // lists. Any other position changes nothing.
        int pos = tab.getPosition();
        switch (pos) {
            case 0://维修店
                replaceFragment(fragmentRepairShop);
                break;
            case 1://充电站
                replaceFragment(fragmentChargingStation);
                break;
            case 2://快速报修
                toQuickRepair();
                break;
            case 3://商品车货主
                replaceFragment(productsForCarOwnerFragment);
                break;
            case 4://商品车店主
                replaceFragment(productsForShopOwnerFragment);
                break;

        }
    }

    private void toQuickRepair() {
        // Only identity "2" gets the shop-owner fragment; "3" and every other value get the
        // car-owner one. This differs from iniView, where "2" and "3" are grouped together.
        if ("2".equals(mUser.getIdentity())) {//维修店
            replaceFragment(quickRepairShopOwnerFragment);
        } else {//车主
            replaceFragment(quickRepairCarOwnerFragment);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        int type = intent.getIntExtra("fromType", 0);
        if (type == 1) {
            tabLayout.getTabAt(2).select();
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Static, so every MainActivity instance shares it. It is set on the UI thread and cleared
     * from the Timer's thread.
     */
    private static Boolean isExit = false;

    /**
     * super.onKeyDown is never called, and every key returns false. Back presses go only to
     * exitBy2Click.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            return false;
        }
        return false;
    }


    /**
     * A first press sets isExit, shows a toast, and schedules a reset 2000 ms later. A press at 0
     * s then at 1.5 s opens the home screen. A press at 0 s then at 2.5 s only shows the toast
     * again, since the flag was cleared at 2 s. Each first press creates a new Timer.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtils.toast(this, "再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // Opens the launcher instead of finishing, so this activity and its state stay alive
            // in the background.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Posts the installed versionName with phoneType "1". The dialog appears only when findNew
     * equals FIND_NEW_YES; a null reply or an error is ignored without any message.
     */
    private void getVersionFromNet() {
        String versionName = AppUtil.getVersionName(this);
        String url = "httpif/comm/appVersion/checkUpdate";
        Map<String, String> map = new HashMap<>();
        map.put("ver", versionName);
        map.put("phoneType", "1");
        post(false, true, "", url, map, new OkHttpCallBack<VersionModel>(this) {

            @Override
            public void onResponse(final VersionModel data) {
                if (data != null) {
                    // Posting to runOnUiThread builds the dialog on the UI thread, whichever
                    // thread delivers the response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String findNew = data.getFindNew();
                            if (VersionModel.FIND_NEW_YES.equals(findNew)) {
                                showVersionUpdateDialog();
                            }
                        }
                    });

                }
            }

            @Override
            public void onError(String code, String msg, Throwable e) {

            }
        });

    }

    /**
     * 显示版本更新信息
     */
    private void showVersionUpdateDialog() {

        // The dialog cannot be cancelled, so one of its two buttons must be pressed. Only the
        // positive one starts downLoad.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("系统消息");
        alertDialogBuilder.setMessage("检查到当前版本有最新更新，下载升级");
        alertDialogBuilder.setPositiveButton(
                "马上升级", new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id
                    ) {
                        dialog.dismiss();
                        downLoad();
                    }
                }
        );
        alertDialogBuilder.setNegativeButton("下次再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private ProgressDialog pd;    //进度条对话框
    public boolean isDowning = false;//是否正在下载

    /**
     * When a download is already running, only a fresh progress dialog is shown and no second
     * download starts. The callbacks read the pd field, so progress and completion then act on
     * this newest dialog, and the older one is left as it was.
     */
    private void downLoad() {
        if (isDowning) {
            pd = new ProgressDialog(this);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMax(100);
            pd.setProgress(0);
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only closes the dialog: the download keeps running and isDowning
                    // stays true. With pd no longer showing, later progress is skipped and
                    // onResponse does not install.
                    pd.dismiss();// 结束掉进度条对话框
                }
            });
            pd.show();

        } else {
            isDowning = true;
            pd = new ProgressDialog(this);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMax(100);
            pd.setProgress(0);
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pd.dismiss();// 结束掉进度条对话框
                }
            });
            pd.show();
            // The file is saved as "leipai.apk" in FileManager.getDownloadPath().
            NetManager.download(Constants.HOST_DOWNLOAD, new FileCallBack(FileManager.getDownloadPath(), "leipai.apk") {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Clearing the flag on failure lets the next downLoad call start a new
                            // download rather than only showing a dialog.
                            isDowning = false;
                            pd.dismiss();
                            ToastUtils.toast(MainActivity.this, R.string.net_connect_fail);

                        }

                        @Override
                        public void onResponse(final File response, int id) {
                            isDowning = false;
                            // Install runs only while pd is still showing, so a download whose
                            // dialog was cancelled is saved but not installed. isShowing is
                            // checked before the dismissal posted to the UI thread.
                            if (null != pd && pd.isShowing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pd.cancel();
                                        pd.dismiss();// 结束掉进度条对话框
                                    }
                                });

                                // 调用设备安装此APK
                                AppUtil.installApk(MainActivity.this, response);
                            }
                        }

                        @Override
                        public void inProgress(final float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            if (null != pd && pd.isShowing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // progress is taken as a fraction scaled to the dialog's
                                        // max of 100; for example, 0.42 becomes 42.
                                        pd.setProgress((int) (progress * 100));
                                    }
                                });

                            }
                        }

                    }


            );
        }

    }

    /**
     * Sends the user id and client id to the server, and does nothing when mUser is null. The
     * client id "0" marks a forced exit. After the server replies, that case shows a notification
     * built from title and content, clears the stored id, logs out, closes every activity and
     * opens login. Any other id only closes the progress dialog.
     */
    private void EditClientId(final String clientId, final String title, final String content) {
        if (mUser != null) {
            String url = "httpif/appUser/editClientId";
            Map<String, String> map = new HashMap<>();
            map.put("id", mUser.getUserId());
            map.put("clientId", clientId);
            post(false, true, "", url, map, new OkHttpCallBack<String>(this) {

                @Override
                public void onResponse(final String data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            if ("0".equals(clientId)) {
                                NotificationHelper notificationHelper = new NotificationHelper(MainActivity.this);
                                notificationHelper.sendNotification(title, content);
                                LpAppliction.setClientId("");
                                UserUtils.loginOut(MainActivity.this);
                                ActivityManager.Instance(MainActivity.this).closeAll();
                                LoginActivity.actionStart(getApplicationContext());
                            }
                        }
                    });

                }

                // msg only fills the String parameter; onResponse never reads its argument and
                // goes by clientId alone.
                @Override
                public void onError(String code, String msg, Throwable e) {
                    // A forced exit logs out even when the client id could not be cleared.
                    onResponse(msg);
                }
            });
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushMainActivityRedPoint(RushMainActivityRedPoint event) {
        // Swaps in the unread image and sets redpoint so a later home-page launch carries the
        // mark.
        image_button_msg.setImageResource(R.drawable.xiulidian_youxiaoxi);
        redpoint = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushCancelRedPoint(RushCancelRedPoint event) {
        image_button_msg.setImageResource(R.drawable.baopin_new);
        redpoint = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushClientId(RushClientId event) {
        // Forwards a newly issued push client id to the server; title and content go unused
        // because the id is not "0".
        EditClientId(event.getClientId(), "", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenForceExistEvent(ForceExistEvent event) {
        // Sending "0" takes the forced-exit branch of EditClientId, which logs the user out once
        // the server call ends in either reply or error.
        EditClientId("0", event.getTitle(), event.getContent());
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching views of an activity
        // that is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 个推推送
     */
    private Class userPushService = GeTuiPushService.class;

    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_GE_TUI)
    public void requestGtuiSuccess() {
        PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
    }

    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_GE_TUI)
    public void requestGtuiFailed() {
    }


    private void initPush() {
        // Requests permissions only when some are missing; otherwise push starts at once with the
        // same two calls as requestGtuiSuccess.
        if (PermissionsManager.Instance(this).lacksPermissions(PermissionsManager.PERMISSION_GE_TUI)) {
            MPermissions.requestPermissions(this, PermissionsManager.PERMISSION_REQUEST_GE_TUI, PermissionsManager.PERMISSION_GE_TUI);
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GeTuiIntentService.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the result to the proxy, which calls requestGtuiSuccess or
        // requestGtuiFailed for the push request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenLoginStateChanged(EvenLoginStateChanged data) {
        // Only the Unlogin state acts. It repeats the forced-exit logout steps but skips the
        // server call and the notification.
        if (data.curLoginState == EvenLoginStateChanged.LoginState.Unlogin) {
            LpAppliction.setClientId("");
            UserUtils.loginOut(MainActivity.this);
            ActivityManager.Instance(MainActivity.this).closeAll();
            LoginActivity.actionStart(getApplicationContext());
        }
    }
}
