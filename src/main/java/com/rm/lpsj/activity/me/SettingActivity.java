/*
 * Settings screen offering cache clearing, a three-level picture quality choice, an about page and
 * logout. One onClick switch handles the clicks from all of these views. The quality level is
 * stored as an int under "pic_qulity" (0 low, 1 middle, 2 high): iniData reads it to highlight the
 * matching option, and each quality click repaints the three options and writes the new value.
 * Logout asks for confirmation, posts a request that sets the user's clientId to "0", and only
 * when a response arrives clears local login state and opens the login screen.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.base.GlideCatchUtil;
import com.dradabex.baselibrary.control.ActivityManager;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.SharePreferenceUtils;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseLpActivity implements View.OnClickListener {
    /**
     * The three quality options; changePicQuality keeps at most one of them highlighted.
     */
    private TextView tvHigh, tvMiddle, tvLow;

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("设置");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvHigh = (TextView) findViewById(R.id.tvHigh);
        tvMiddle = (TextView) findViewById(R.id.tvMiddle);
        tvLow = (TextView) findViewById(R.id.tvLow);

    }

    @Override
    public void iniListener() {
        findViewById(R.id.tvClear).setOnClickListener(this);
        tvHigh.setOnClickListener(this);
        tvMiddle.setOnClickListener(this);
        tvLow.setOnClickListener(this);
        findViewById(R.id.layoutAbout).setOnClickListener(this);
        findViewById(R.id.tvLogOut).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvClear:
                // Clears Glide's memory cache first and then its disk cache before confirming with
                // a toast.
                GlideCatchUtil.getInstance(getApplicationContext()).clearCacheMemory();
                GlideCatchUtil.getInstance(getApplicationContext()).cleanCatchDisk();
                ToastUtils.toast(this, "清除成功！");
                break;
            case R.id.tvHigh:
                // Each quality case repaints the options, then saves its level; the 2/1/0 mapping
                // here must match the one iniData uses to read it back.
                changePicQuality(view.getId());
                editPicType(2);
                break;
            case R.id.tvMiddle:
                changePicQuality(view.getId());
                editPicType(1);
                break;
            case R.id.tvLow:
                changePicQuality(view.getId());
                editPicType(0);
                break;
            case R.id.layoutAbout:
                AboutLeipaiActivity.actionStart(this, "关于示例公司");
                break;
            case R.id.tvLogOut:
                showLogOutDialog();
                break;
            default:
                break;
        }
    }

    private void showLogOutDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("确认退出该账号，确认？");
        alertDialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the "是" button goes on to the server request; "否" just closes the dialog.
                EditClientId();
            }
        });
        alertDialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Not cancellable, so the dialog ends only through one of its two buttons.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Resets all three options to the unselected look, then highlights the one whose id was
     * passed; an id that is none of the three leaves every option unselected.
     */
    private void changePicQuality(int id) {
        tvHigh.setBackgroundResource(R.color.transparent);
        tvLow.setBackgroundResource(R.color.transparent);
        tvMiddle.setBackgroundResource(R.color.transparent);
        tvHigh.setTextColor(ContextCompat.getColor(this, R.color.text_dark_color));
        tvMiddle.setTextColor(ContextCompat.getColor(this, R.color.text_dark_color));
        tvLow.setTextColor(ContextCompat.getColor(this, R.color.text_dark_color));
        switch (id) {
            case R.id.tvHigh:
                tvHigh.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvHigh.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_setting_clear_bg));
                break;
            case R.id.tvMiddle:
                tvMiddle.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvMiddle.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_setting_clear_bg));
                break;
            case R.id.tvLow:
                tvLow.setTextColor(ContextCompat.getColor(this, R.color.white));
                tvLow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_setting_clear_bg));
                break;
        }
    }

    @Override
    public void iniData() {
        int type = getPicType();
        // tvHigh is the fallback, so a stored value outside 0..2, such as 5, shows high as
        // selected.
        int id = R.id.tvHigh;
        switch (type) {
            case 2:
                id = R.id.tvHigh;
                break;
            case 0:
                id = R.id.tvLow;
                break;
            case 1:
                id = R.id.tvMiddle;
                break;
        }
        changePicQuality(id);
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    private void editPicType(int type) {
        // getPicType reads the preference file "Leipai" directly, so this editor must write to
        // that same file for the saved level to be shown next time.
        SharedPreferences.Editor editor = SharePreferenceUtils.getEditor(this);
        editor.putInt("pic_qulity", type);
        // apply() persists in the background without blocking the click handler.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    private int getPicType() {
        SharedPreferences sharedPreferences = getSharedPreferences("Leipai", Context.MODE_PRIVATE);
        // With no saved value the level defaults to 2, the same as tvHigh in iniData.
        int type = 2;
        if (sharedPreferences != null) {
            type = sharedPreferences.getInt("pic_qulity", 2);
        }
        return type;
    }

    /**
     * Sends the current user's id with clientId "0". onError does nothing, so when the request
     * fails the user stays logged in and the screen stays open.
     */
    private void EditClientId(){
        Map<String,String> map=new HashMap<>();
        map.put("id", UserUtils.getUser(this).getUserId());
        map.put("clientId","0");
        post(true, true, "", "httpif/appUser/editClientId", map, new OkHttpCallBack<String>(SettingActivity.this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                // Order matters: the progress dialog is closed, the stored client id and user are
                // cleared, every tracked activity is closed, and the login screen is started last
                // from the application context because this activity is among those being closed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        LpAppliction.setClientId("");
                        UserUtils.loginOut(SettingActivity.this);
                        ActivityManager.Instance(SettingActivity.this).closeAll();
                        LoginActivity.actionStart(SettingActivity.this.getApplicationContext());
                    }
                });
            }
        });
    }
}
