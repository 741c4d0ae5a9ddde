/*
 * Changes the account password in one of two ways, picked by an int Intent extra: type 0 asks for
 * the old password, and type 1 asks for an SMS code sent to the user's phone. Save checks that the
 * three fields are filled, that the new password is 4 to 6 characters and that both copies match,
 * then posts to the editPwdO or editPwdM endpoint. On success, close() logs the user out and sends
 * them to the login screen. The resend countdown is saved through the "GETCODETIME" timestamp, so
 * reopening the screen within 60 seconds of a send continues the remaining wait.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.ActivityManager;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.SharePreferenceUtils;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.StringFormatCheckUtils;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class EditPswActivity extends BaseLpActivity implements View.OnClickListener {

    /**
     * Key of the mode extra; it must match the literal "TYPE" that actionStart writes.
     */
    private String TYPE = "TYPE";
    private TextView tv_Code_Sended;
    private TextView tv_Send_Code;
    private TextView tv_Save;
    private EditText et_Old_Psw;
    private EditText et_New_Psw;
    private EditText et_New_Psw_Again;

    /**
     * 0 = change with the old password, 1 = change with an SMS code. Any other value keeps the
     * layout's default label and makes save do nothing once validation passes.
     */
    private int type = 0;
    /**
     * Always rebuilt by countdown(), so each new send gets a fresh timer. After iniData this field
     * is non-null, which getCode's error path relies on.
     */
    private CountDownTimer timer;
    private TextView tv_Old_Psw;

    public static void actionStart(Context context, int type) {
        Intent starter = new Intent(context, EditPswActivity.class);
        starter.putExtra("TYPE", type);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {
        type = intent.getIntExtra(TYPE, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_password;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("修改密码");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_Code_Sended = (TextView) findViewById(R.id.tv_code_sended);
        tv_Send_Code = (TextView) findViewById(R.id.tv_send_code);
        tv_Save = (TextView) findViewById(R.id.tv_save);
        tv_Old_Psw = (TextView) findViewById(R.id.tv_old_psw);
        et_Old_Psw = (EditText) findViewById(R.id.et_old_psw);
        et_New_Psw = (EditText) findViewById(R.id.et_new_psw);
        et_New_Psw_Again = (EditText) findViewById(R.id.et_new_psw_again);

        // Alpha ranges from 0 to 255, so 8 makes the "code sent" banner's background almost
        // transparent.
        tv_Code_Sended.getBackground().setAlpha(8);
        if (type == 0) {
            tv_Old_Psw.setText("旧密码");
            tv_Send_Code.setVisibility(View.GONE);
        } else if (type == 1) {
            tv_Old_Psw.setText("验证码");
            tv_Send_Code.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void iniListener() {
        tv_Send_Code.setOnClickListener(this);
        tv_Save.setOnClickListener(this);
    }

    @Override
    public void iniData() {
        //初始化
        Long start = SharePreferenceUtils.getValue(EditPswActivity.this, "GETCODETIME", 0L);
        // Example: a code sent 20 s ago gives difference 20000, so a 40000 ms timer starts and the
        // button shows "40s" and counts down. The timer's ticks touch views found in iniView, so
        // it has to run after that.
        Long difference = System.currentTimeMillis() - start;
        if (difference < 60 * 1000) {
            countdown(60 * 1000 - difference);
            timer.start();
        } else {
            // The timer is built but not started when no recent send exists, so later
            // cancel()/onFinish() calls always have an object to act on.
            countdown(60 * 1000L);
        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_code:
                sendCodeClick();
                break;
            case R.id.tv_save:
                String old_psw = et_Old_Psw.getText().toString().trim();
                String new_psw = et_New_Psw.getText().toString().trim();
                String new_psw_again = et_New_Psw_Again.getText().toString().trim();
                // The checks run from top to bottom, and only the first failing one shows a toast.
                // For type 1 the old-password field holds the SMS code.
                if (TextUtils.isEmpty(old_psw)) {
                    if (type == 0) {
                        ToastUtils.toast(EditPswActivity.this, "请输入旧密码");
                    } else if (type == 1) {
                        ToastUtils.toast(EditPswActivity.this, getResources().getString(R.string.login_code_tip));
                    }
                } else if (TextUtils.isEmpty(new_psw)) {
                    ToastUtils.toast(EditPswActivity.this, "请输入新密码");
                } else if (TextUtils.isEmpty(new_psw_again)) {
                    ToastUtils.toast(EditPswActivity.this, "请确认新密码");
                } else if (new_psw.length() <= 6 && new_psw.length() >= 4) {//密码长度为4到6位
                    if (TextUtils.equals(new_psw, new_psw_again)) {
                        if (type == 0) {
                            editPwdOToNet(old_psw, new_psw);
                        } else if (type == 1) {
                            editPwdMToNet(old_psw, new_psw);
                        }
                    } else {
                        ToastUtils.toast(EditPswActivity.this, "两次新密码输入不一致，请重新输入");
                    }
                } else {
                    ToastUtils.toast(EditPswActivity.this, getResources().getString(R.string.login_pwd_length));
                }

                break;
        }
    }


    /**
     * The code always goes to the logged-in user's username, which is treated as a phone number
     * and must pass the format check before anything is sent.
     */
    private void sendCodeClick() {
        String phone = mUser.getUsername();
        StringFormatCheckUtils.checkPhoneNumber(this, phone);
        if (StringFormatCheckUtils.checkPhoneNumber(this, phone)) {
            getCode();
        }
    }

    /**
     * Asks the server to text a code to the user's phone. The countdown starts only after a reply
     * arrives, not when the button is tapped.
     */
    private void getCode() {
        String phone = mUser.getUsername();
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("checkFlag", "0");
        post(true, true, "", "httpif/appUser/sendCode", map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                // On failure, cancelling and then calling onFinish() by hand puts the send button
                // back to enabled with its "send again" label straight away.
                EditPswActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer.cancel();
                        timer.onFinish();
                    }
                });
            }

            @Override
            public void onResponse(final String data) {
                // Success work goes through the base class's handler, and it is skipped if that
                // handler is absent.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // Saving the send time is what lets iniData continue the countdown if
                            // the screen is reopened within a minute.
                            SharePreferenceUtils.putValue(EditPswActivity.this, "GETCODETIME", System.currentTimeMillis());
                            countdown(60 * 1000L);
                            timer.start();
                        }
                    });
                }
            }
        });
    }

    /**
     * Type 0 path: sends the user id, the old password and the new one. Any non-null reply is
     * treated as success and leads to close().
     */
    private void editPwdOToNet(String opsw, String psw) {
        String url = "httpif/personalInfo/editPwdO";
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", mUser.getUserId());
        map.put("oPassWord", opsw);
        map.put("passWord", psw);
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                if (data == null) {
                    EditPswActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });
                } else {
                    EditPswActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            close();
                        }
                    });
                }
            }
        });
    }

    /**
     * Type 1 path: sends the SMS code, the username it was sent to, the user id and the new
     * password.
     */
    private void editPwdMToNet(String code, String psw) {
        String url = "httpif/personalInfo/editPwdM";
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", mUser.getUserId());
        map.put("code", code);
        map.put("userName", mUser.getUsername());
        map.put("passWord", psw);
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                if (data == null) {
                    EditPswActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });
                } else {
                    EditPswActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            close();
                        }
                    });
                }
            }
        });
    }

    /**
     * After a password change the session is dropped: the client id is cleared, the user is logged
     * out and all tracked activities are closed. Login is then started from the application
     * context, because this activity is among those being closed.
     */
    private void close() {
        LpAppliction.setClientId("");
        UserUtils.loginOut(EditPswActivity.this);
        ActivityManager.Instance(this).closeAll();
        LoginActivity.actionStart(getApplicationContext());
    }

    /**
     * Builds a timer that ticks once per second. Every tick shows the "sent to" banner and keeps
     * the send button disabled, and finishing turns the button back on.
     */
    private void countdown(Long millisInFuture) {
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_Code_Sended.setVisibility(View.VISIBLE);
                tv_Code_Sended.setText("验证码已发送手机：" + mUser.getUsername());
                tv_Send_Code.setEnabled(false);
                // Whole seconds left, rounded down: 59500 ms shows "59s".
                tv_Send_Code.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                tv_Send_Code.setEnabled(true);
                tv_Send_Code.setText(getString(R.string.forgot_pwd_send_code_again));
            }
        };
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel(); // 退出时停止倒计时
        }
        super.onDestroy();
    }
}
