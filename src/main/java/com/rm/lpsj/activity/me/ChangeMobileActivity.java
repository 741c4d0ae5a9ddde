/*
 * Lets the user rebind the account's phone number using an SMS verification code. The current
 * username serves as the phone number: it fills the phone field and is kept as oldValue for
 * comparison. Sending a code checks the phone format and requests the code. If the request
 * succeeds, a 60-second countdown starts that keeps the send button disabled; if it fails, the
 * button is restored. Saving checks the phone, the code and that the number differs from oldValue,
 * then calls editPhone. A non-null response updates the stored user, returns the new phone as the
 * result and finishes.
 */
package com.rm.lpsj.activity.me;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.StringFormatCheckUtils;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机号码的修改
 */
public class ChangeMobileActivity extends BaseLpActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_MOBILE = 1003;
    private TextView tvSave;
    private TextView tvSendCode;
    private EditText etMobile;
    private EditText etIdentifyingCode;
    private CountDownTimer timer;
    /**
     * This is the username at load time; saving is refused while the phone field still equals it.
     */
    private String oldValue;

    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_mobile;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("换绑手机");
        generalHead.setBackButton(R.drawable.denglu_fanhui,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        tvSave = (TextView) findViewById(R.id.tvSave);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etIdentifyingCode = (EditText) findViewById(R.id.etIdentifyingCode);

        etMobile.setText(oldValue);


    }

    @Override
    public void iniListener() {
        tvSendCode.setOnClickListener(this);
        tvSave.setOnClickListener(this);

    }

    @Override
    public void iniData() {
        // The stored username is treated as the current phone number, both here and when
        // updatePhoneToNet succeeds.
        oldValue = UserUtils.getUser(this).getUsername();
        etMobile.setText(oldValue);

        // 60 000 ms in total with a tick every 1 000 ms. The label shows whole seconds by integer
        // division, so 59 999 ms left shows "59s".
        timer = new CountDownTimer(60 * 1000, 1000) {
            //每隔countDownInterval毫秒会回调一次onTick()方法
            @Override
            public void onTick(long millisUntilFinished) {
                tvSendCode.setEnabled(false);
                tvSendCode.setText(millisUntilFinished / 1000 + "s");
            }

            //倒计时结束后回调这个方法
            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText(getString(R.string.forgot_pwd_send_code));
            }
        };
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(ChangeMobileActivity.this, R.color.white);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSave:
                String value = etMobile.getText().toString().trim();
                String code = etIdentifyingCode.getText().toString().trim();
                // The checks run in order: phone present, phone format, code present, phone
                // changed. For example, keeping the filled-in number and typing a code passes the
                // first three and stops at the last.
                if (TextUtils.isEmpty(value)) {
                    ToastUtils.toast(ChangeMobileActivity.this, "请输入手机号");
                    return;
                }
                if (!StringFormatCheckUtils.checkPhoneNumber(this, value)) {
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.toast(ChangeMobileActivity.this, "请输入验证码");
                    return;
                }

                if (TextUtils.equals(oldValue, value)) {
                    ToastUtils.toast(ChangeMobileActivity.this, "请输入换绑手机号");
                    return;
                }

                updatePhoneToNet(value, code);

                break;

            case R.id.tvSendCode:
                sendCodeClick();
                break;
        }
    }

    /**
     * 检测手机号码格式
     */
    private void sendCodeClick() {
        String phone = etMobile.getText().toString().trim();
        // An invalid number sends no request and leaves the countdown untouched.
        if (StringFormatCheckUtils.checkPhoneNumber(this, phone)) {
            getCode();
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        String phone = etMobile.getText().toString().trim();
        String url = "httpif/appUser/sendCode";
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        // Every code request from this screen sends checkFlag as "1".
        map.put("checkFlag", "1");
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // cancel() does not call onFinish(), so onFinish() is called by hand to
                        // re-enable the button and restore its label after a failed request.
                        timer.cancel();
                        timer.onFinish();
                    }
                });

            }

            @Override
            public void onResponse(String data) {
                // The countdown starts only after the code request succeeds, and only when handler
                // is non-null.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            timer.start();
                        }
                    });
                }
            }
        });

    }

    //换绑手机
    private void updatePhoneToNet(final String phone, String code) {
        String url = "httpif/personalInfo/editPhone";
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", mUser.getUserId());
        map.put("code", code);
        map.put("userName", phone);
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(String data) {
                // A null body closes the dialog and keeps the screen open, so the user can try
                // again.
                if (data == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // Updating the stored user means the new number becomes oldValue the
                            // next time this screen loads it.
                            UserUtils.getUser(ChangeMobileActivity.this).setUsername(phone);
                            // The result reuses the launch intent, with the new number under
                            // "phone".
                            Intent intent = getIntent();
                            intent.putExtra("phone", phone);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // timer is null if iniData has not created it yet. Cancelling stops further ticks from
        // writing to the views of a destroyed activity.
        if (timer != null) {
            timer.cancel(); // 退出时停止倒计时
        }
        super.onDestroy();
    }
}
