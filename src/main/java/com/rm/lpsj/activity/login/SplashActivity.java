/*
 * Decides where the app goes at launch. On the first run it clears a stored "firstOpenApp" flag
 * and opens the welcome pages. On later runs it reads a stored id and token. If an id is stored,
 * it asks the server for that user's info and opens the logged-in main screen on success or the
 * no-login main screen on error. With no stored id it goes straight to the no-login main screen.
 * Every branch calls finish, so the splash screen is left off the back stack.
 */
package com.rm.lpsj.activity.login;

import android.content.Intent;
import android.text.TextUtils;

import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.activity.NoLoginMainActivity;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.SharePreferenceUtils;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.listener.NoNeedLoginListener;
import com.dradabex.baselibrary.model.UserModel;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseLpActivity implements NoNeedLoginListener{
    @Override
    public void iniIntent(Intent intent) {

        // A missing key defaults to true, so a fresh install counts as a first run.
        boolean firstOpenApp= SharePreferenceUtils.getValue(this, "firstOpenApp", true);
        if(firstOpenApp){
            // The flag is cleared before navigating, so the welcome flow is shown once per install
            // even if it is left early.
            SharePreferenceUtils.putValue(this,"firstOpenApp",false);
            WellcomeActivity.actionStart(this);
            finish();
        }else {
            String id=SharePreferenceUtils.getValue(this, "id", "");
            String token=SharePreferenceUtils.getValue(this, "token", "");
            // Only the id decides the branch, so an empty stored token is still sent with the
            // request.
            if (!TextUtils.isEmpty(id)){
                getUserInfo(id,token);
            }else {
                NoLoginMainActivity.actionStart(this);
                finish();
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void iniView() {

    }

    @Override
    public void iniListener() {

    }

    @Override
    public void iniData() {

    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorAccent);
    }

    private void getUserInfo(String id,String token){
        Map<String,String> map=new HashMap<>();
        map.put("id",id);
        map.put("token",token);
        post(false, false, "", "httpif/appUser/getInfo", map, new OkHttpCallBack<UserModel>(this){
            @Override
            public void onError(String code, String msg, Throwable e) {
                // Navigation goes through runOnUiThread, so activities start on the main thread
                // whichever thread delivers the callback.
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NoLoginMainActivity.actionStart(SplashActivity.this);
                        finish();
                    }
                });

            }

            @Override
            public void onResponse(final UserModel data) {
                SplashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stored id and token are copied onto the returned model before it is
                        // saved through UserUtils and assigned to the inherited mUser field.
                        data.setUserId(id);
                        data.setToken(token);
                        UserUtils.setUser(data);
                        mUser=data;
                        MainActivity.actionStart(SplashActivity.this);
                        finish();
                    }
                });




            }
        });
    }
}
