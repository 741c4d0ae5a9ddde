/*
 * Resets a forgotten password in two stages on one screen. First the user sends an SMS code to a
 * phone number, which is kept in phone. A 60-second countdown on the send button is persisted
 * through the GETCODETIME timestamp, so reopening the screen resumes it. Next checks the entered
 * code for that same number with the server, and on success the code and phone inputs are hidden
 * and the two password fields shown. From then on tvNext saves the new password and opens
 * LoginActivity, with the visibility of layoutCode telling which stage is active.
 */
package com.rm.lpsj.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.rm.lpsj.model.LoginMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.SharePreferenceUtils;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.StringFormatCheckUtils;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.listener.NoNeedLoginListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseLpActivity implements NoNeedLoginListener, View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd1;
    private EditText etPwd2;
    private TextView tvNext;
    private TextView tvSendCode;

    private RelativeLayout layoutCode;
    private String phone;

    /**
     * Each countdown call replaces this timer, and the error path in getCode and onDestroy cancel
     * whichever instance is current.
     */
    private CountDownTimer timer;

    public static String TAG_FROM="from";
    public static int FROM_LOGIN=0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_login_pwd;
    }

    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public void iniView() {
        generalHead.setTitle("忘记密码");

        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the screen during the code stage; after verification checkCode
                // also hides the back button.
                if(layoutCode.getVisibility()==View.VISIBLE){
                    finish();
                }
            }
        });

        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        etPwd1 = findViewById(R.id.etPwd1);
        etPwd2 = findViewById(R.id.etPwd2);
        tvNext = findViewById(R.id.tvNext);
        tvSendCode = findViewById(R.id.tvSendCode);

        layoutCode = findViewById(R.id.layoutCode);
    }

    @Override
    public void iniListener() {
        tvSendCode.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void iniData() {
        // Resumes the send-code cooldown across screen restarts: if the last code went out 15 s
        // ago, elapsed is 15000 and a 45000 ms timer starts. Otherwise a full 60 s timer is built
        // but not started, so timer already exists when getCode's error path cancels it.
        Long getCodeTime = SharePreferenceUtils.getValue(this, "GETCODETIME", 0L);
        Long elapsedTime = System.currentTimeMillis() - getCodeTime;
        if (elapsedTime < 60000) {
            countdown(60000 - elapsedTime);
            timer.start();
        } else {
            countdown(60 * 1000L);
        }

    }



    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvNext:
                // One button serves both stages, and the choice depends on whether the code layout
                // is still showing.
                if (layoutCode.getVisibility() == View.VISIBLE) {
                    nextClick();
                } else {
                    saveClick();
                }
                break;
            case R.id.tvSendCode:
                sendCodeClick();
                break;
        }
    }

    /**
     * 下一步点击事件
     */
    private void nextClick() {
        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.toast(this, getResources().getString(R.string.login_code_tip));
        } else {
            String inputPhone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(inputPhone)) {
                ToastUtils.toast(this, getResources().getString(R.string.login_phone_tip));
            } else {
                if (StringFormatCheckUtils.checkPhoneNumber(this, inputPhone)) {
                    // The code was sent to phone, so the number may not change between sending and
                    // checking. If no code was ever sent, phone is null and this mismatch message
                    // is shown.
                    if (!inputPhone.equals(phone)) {
                        ToastUtils.toast(this, getResources().getString(R.string.login_phone_diff_tip));
                    } else {
                        checkCode();
                    }
                }
            }
        }
    }

    /**
     * 检验验证码
     */
    private void checkCode() {
        String msgCode = etCode.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("msgCode", msgCode);
        post(true, true, "", "httpif/appUser/checkCode", map, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(LoginMode data) {
                // The switch to the password stage is posted through handler and is skipped when
                // handler is null. Hiding the back button leaves no header way out of this stage.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            tvNext.setText("保存");
                            generalHead.setBackVisibility(View.GONE);
                            layoutCode.setVisibility(View.GONE);
                            etPhone.setVisibility(View.GONE);
                            etPwd1.setVisibility(View.VISIBLE);
                            etPwd2.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

        });
    }


    private void saveClick() {
        String newPwd = etPwd2.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.toast(this, getResources().getString(R.string.login_pwd_confirm_tip));
        } else {
            String pwd = etPwd1.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.toast(this, getResources().getString(R.string.login_pwd_tip));
            } else {
                // The allowed length is 4 to 6 characters inclusive, so "1234" and "123456" pass
                // while "123" and "1234567" are rejected. The confirm field is checked for
                // emptiness before the first field.
                if (pwd.length() > 6 || pwd.length() < 4) {
                    ToastUtils.toast(this, getResources().getString(R.string.login_pwd_length));
                } else {
                    if (!TextUtils.equals(newPwd, pwd)) {
                        ToastUtils.toast(this, "两次新密码输入不一致，请重新输入");
                    } else {
                        save();
                    }
                }

            }
        }
    }

    /**
     * 修改密码
     */
    private void save() {
        // etPhone is hidden by now but still holds the number that matched phone in nextClick,
        // since it cannot be edited while hidden.
        String phone = etPhone.getText().toString().trim();
        String newPassword = etPwd2.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("newPassword", newPassword);
        post(true, true, "", "httpif/appUser/resetPassword", map, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(LoginMode data) {
                // Closes the dialog and opens LoginActivity on the main thread once the reset call
                // responds.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        startLoginActivity();
                    }
                });
            }
        });
    }

    /**
     * 启动登录界面
     */
    private void startLoginActivity(){
        Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 发送验证码点击
     */
    private void sendCodeClick() {
        phone = etPhone.getText().toString().trim();
        if (StringFormatCheckUtils.checkPhoneNumber(this, phone)) {
            getCode();
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("checkFlag", "0");
        post(true, true, "", "httpif/appUser/sendCode", map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                // On failure the countdown is stopped and onFinish is called by hand, because
                // cancel alone does not run it, so the send button is enabled again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer.cancel();
                        timer.onFinish();
                    }
                });
            }
            @Override
            public void onResponse(String data) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // The send time is saved before the timer starts, so iniData can
                            // resume the cooldown if the screen is reopened within 60 s.
                            SharePreferenceUtils.putValue(ForgetPwdActivity.this, "GETCODETIME", System.currentTimeMillis());
                            countdown(60 * 1000L);
                            timer.start();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calling onFinish after cancel restores the button label and enables it again.
        if (timer != null) {
            timer.cancel();
            timer.onFinish();
        }
    }

    /**
     * 点击计时器
     */
    private void countdown(Long millisInFuture){
        timer = new CountDownTimer(millisInFuture, 1000) {
            /**
             * 在倒计时过程中回调
             */
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick disables the button and shows the whole seconds left, e.g. 44999 ms
                // shows 44s.
                tvSendCode.setEnabled(false);
                tvSendCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText(getString(R.string.forgot_pwd_send_code));
            }
        };
    }
}
