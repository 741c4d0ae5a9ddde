/*
 * Registration screen. A send-code request must pass the phone check. A registration must pass, in
 * order, the declaration checkbox, phone format, a 4 to 6 character password and a non-empty SMS
 * code before it posts phone, password, code and the optional second phone to the add-user
 * endpoint, then opens LoginActivity. The send-code lock shares the "GETCODETIME" preference with
 * LoginActivity, so a code requested on either screen locks both buttons for the same 60 seconds.
 */
package com.rm.lpsj.activity.login;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class RegisitActivity extends BaseLpActivity implements NoNeedLoginListener, View.OnClickListener {
    private CheckBox checkbox;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    private EditText etPhone2;
    private TextView tvConfirm;
    private TextView tvLogin;
    private TextView tvDeclare;
    private TextView tvSendCode;
    /**
     * The countdown for the send-code button; getCode's error path uses it without a null check,
     * so iniData always creates it.
     */
    private CountDownTimer timer;


    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_regisit;
    }

    @Override
    public void iniView() {
        generalHead.setBackgroundResource(R.drawable.zhuce_daohanglan_bg);
        // The header's back button and right close icon both just finish this screen.
        generalHead.setBackButton(R.drawable.zhuce_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        generalHead.setRight1(R.drawable.zhuce_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etPhone2 = (EditText) findViewById(R.id.etPhone2);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);
        // The HTML gives two differently colored runs. It is parsed with FROM_HTML_MODE_LEGACY on
        // Android N and later and with the one-argument form before that. The whole TextView
        // handles the click, not just the colored part.
        String linkText = "<span color='#999999' size='20'>我有账号去</span><font color='#d8b82e' size='20'>登录</font>";
        Spanned spannedText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedText = Html.fromHtml(linkText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedText = Html.fromHtml(linkText);
        }
        tvLogin.setText(spannedText);

        tvDeclare = (TextView) findViewById(R.id.tvDeclare);
        // Same parsing as the login link; tapping this TextView opens DeclareDetailActivity, and
        // the separate checkbox records agreement.
        String linkText2 = "<span color='#999999' size='20'>我已阅读并同意</span><font color='#d8b82e' size='20'>免责声明</font>";
        Spanned spannedText2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedText2 = Html.fromHtml(linkText2, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedText2 = Html.fromHtml(linkText2);
        }
        tvDeclare.setText(spannedText2);


    }

    @Override
    public void iniListener() {
        tvConfirm.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvDeclare.setOnClickListener(this);
    }

    @Override
    public void iniData() {
        // Resume the send-code countdown if a code was requested less than a minute ago
        Long timeCode = SharePreferenceUtils.getValue(this, "GETCODETIME", 0L);
        Long subTime = System.currentTimeMillis() - timeCode;
        if (subTime < 60000) {
            Long time = 60000 - subTime;
            countdown(time);
            timer.start();
        } else {
            // Creates an unstarted timer so the button stays enabled while timer is non-null.
            countdown(60000L);
        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.color_top_bar_zhuce);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                registerClick();
                break;
            case R.id.tvLogin:
                // Starts LoginActivity without finishing this screen.
                LoginActivity.actionStart(this);
                break;
            case R.id.tvSendCode:
                sendCodeClick();
                break;
            case R.id.tvDeclare:
                DeclareDetailActivity.actionStart(this);
                break;
        }
    }

    private void sendCodeClick() {
        String phone = etPhone.getText().toString().trim();
        // The code request is sent only when the trimmed phone passes the format check.
        boolean isPhone = StringFormatCheckUtils.checkPhoneNumber(this, phone);
        if (isPhone) {
            getCode();
        }
    }

    private void getCode() {
        String phone = etPhone.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // checkFlag "1" here versus "0" in LoginActivity's code request to the same endpoint.
        params.put("checkFlag", "1");
        post(true, true, "", "httpif/appUser/sendCode", params, new OkHttpCallBack<String>(this) {
            @Override
            public void onResponse(String data) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // Stamping the shared key makes LoginActivity also resume this lock
                            // when it next builds its view data or selects its SMS tab.
                            SharePreferenceUtils.putValue(RegisitActivity.this, "GETCODETIME", System.currentTimeMillis());
                            countdown(60000L);
                            timer.start();
                        }
                    });
                }
            }

            @Override
            public void onError(String statuCode, String errorMsg, Throwable error) {
                // Runs on the UI thread; cancel plus onFinish re-enables the button with its
                // send-code label.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer.cancel();
                        timer.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Checks run in order, and only the first failure is reported. An unticked checkbox shows a
     * toast. The phone check comes next, then an empty password shows a toast, then any length
     * outside 4 to 6 inclusive ("12345" passes, "1234567" fails). An empty code shows a toast, and
     * only then is register called.
     */
    private void registerClick() {
        if (!checkbox.isChecked()) {
            ToastUtils.toast(this, getResources().getString(R.string.regisit_declare_tip));
        } else {
            String phone = etPhone.getText().toString().trim();
            boolean isPhone = StringFormatCheckUtils.checkPhoneNumber(this, phone);
            if (isPhone) {
                String pwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.toast(this, getResources().getString(R.string.login_pwd_tip));
                } else {
                    if (pwd.length() > 6 || pwd.length() < 4) {
                        ToastUtils.toast(this, getResources().getString(R.string.login_pwd_length));
                    } else {
                        String msgCode = etCode.getText().toString().trim();
                        if (TextUtils.isEmpty(msgCode)) {
                            ToastUtils.toast(this, getResources().getString(R.string.login_code_tip));
                        } else {
                            register();
                        }
                    }
                }
            }

        }
    }

    private void register() {
        String phone = etPhone.getText().toString().trim();
       final String pwd = etPwd.getText().toString().trim();
        String msgCode = etCode.getText().toString().trim();
        String phone2 = etPhone2.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", pwd);
        // The second phone field is sent under "sharePhone" as typed, even when empty.
        params.put("sharePhone", phone2);
        params.put("msgCode", msgCode);

        post(true, true, "", "httpif/appUser/addUser", params, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onResponse(final LoginMode data) {
                if(handler!=null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success only opens LoginActivity; nothing is saved here, so the user
                            // still has to log in.
                            LoginActivity.actionStart(RegisitActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onError(String statuCode, String errorMsg, Throwable error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops further onTick calls on this destroyed screen's button.
            timer.cancel();
        }
    }

    private void countdown(Long millisInFuture) {
        // Builds a 1-second-interval timer that the caller must start. Each tick disables the
        // button and shows whole seconds left, for example 59400 ms shown as "59s". Finishing
        // re-enables it with the send-code label.
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSendCode.setEnabled(false);
                tvSendCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvSendCode.setEnabled(true);
                tvSendCode.setText(getString(R.string.forgot_pwd_send_code));
            }
        };
    }

}
