/*
 * Login screen with two tabs: tab 0 logs in with phone and password, tab 1 with phone and SMS
 * code. Either login posts to the server, then on success fetches the user profile with the
 * returned id and token, stores the user and opens MainActivity. The send-code button is locked by
 * a 60-second CountDownTimer whose start time is saved in shared preferences under "GETCODETIME",
 * the same key RegisitActivity uses, so the lock survives leaving and reopening either screen.
 * Push setup starts from iniIntent, either immediately or after a runtime permission result
 * delivered through MPermissions. iniData relies on iniIntent and iniView having run first, since
 * it reads isQuickLogin and the tab layout.
 */
package com.rm.lpsj.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.rm.lpsj.R;
import com.rm.lpsj.Service.GeTuiIntentService;
import com.rm.lpsj.Service.GeTuiPushService;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.model.LoginMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PermissionsManager;
import com.dradabex.baselibrary.control.ScreenUtils;
import com.dradabex.baselibrary.control.SharePreferenceUtils;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.StringFormatCheckUtils;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.listener.NoNeedLoginListener;
import com.dradabex.baselibrary.model.UserModel;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseLpActivity implements NoNeedLoginListener,
        TabLayout.OnTabSelectedListener,
        View.OnClickListener {
    private ImageView ivclose;
    private TabLayout tabLayout;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPwd;
    private RelativeLayout layoutType1;
    private RelativeLayout layoutType2;
    private TextView tvForgetPwd;
    private TextView tvRegisit;
    private TextView tvSendCode;
    private TextView tvLogin;
    /**
     * The single live countdown for the send-code button; countdown() replaces it, and getCode's
     * error path calls it without a null check, so iniData always builds one.
     */
    private CountDownTimer timer;
    /**
     * Set from the intent extra in iniIntent; when true, iniData switches to the SMS-code tab.
     */
    private boolean isQuickLogin = false;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets callers without an Activity context, such as RegisitActivity or a service,
        // start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void actionStartForQuickLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Read back by iniIntent with a default of false, so actionStart leaves the password tab
        // selected.
        intent.putExtra("isQuickLogin", true);
        context.startActivity(intent);
    }

    @Override
    public void iniIntent(Intent intent) {
        // May trigger a runtime permission request before the layout views are looked up.
        initPush();
        isQuickLogin = intent.getBooleanExtra("isQuickLogin", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    @Override
    public void iniView() {
        ivclose = (ImageView) findViewById(R.id.ivClose);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        etPwd = (EditText) findViewById(R.id.etPwd);
        tvRegisit = (TextView) findViewById(R.id.tvRegisit);
        tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        layoutType1 = (RelativeLayout) findViewById(R.id.layoutType1);
        layoutType2 = (RelativeLayout) findViewById(R.id.layoutType2);
        // Prefills the phone field with the number saved by the last successful login callback;
        // the default is an empty field.
        String phone = SharePreferenceUtils.getValue(this, "phone", "");
        etPhone.setText(phone);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Example: a 96 px status bar gives the close icon 24 px of top padding.
            int paddingTop = ScreenUtils.getStatusHeight(this) / 4;
            ivclose.setPadding(0, paddingTop, 0, 0);
        }

    }


    @Override
    public void iniListener() {
        tabLayout.addOnTabSelectedListener(this);
        tvRegisit.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        ivclose.setOnClickListener(this);
    }

    @Override
    public void iniData() {
        // Resume the send-code countdown if a code was requested less than a minute ago
        Long timeCode = SharePreferenceUtils.getValue(this, "GETCODETIME", 0L);
        // Example: a code sent 15 s ago gives subTime 15000, so a 45000 ms timer starts and the
        // button resumes counting down from about 45 s; with no saved time the default 0 makes
        // subTime huge and the else branch runs.
        Long subTime = System.currentTimeMillis() - timeCode;
        if (subTime < 60000) {
            Long time = 60000 - subTime;
            countdown(time);
            timer.start();
        } else {
            // Builds the timer without starting it, so the button stays enabled but later cancel
            // calls find a non-null timer.
            countdown(60000L);
        }


        if (isQuickLogin) {
            // Tab 0 is selected by default, so selecting tab 1 fires onTabSelected, which swaps
            // the visible input layout and re-runs the countdown restore.
            tabLayout.getTabAt(1).select();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the five views registered in iniListener.
        switch (v.getId()) {
            case R.id.tvLogin:
                loginClick();
                break;
            case R.id.tvRegisit:
                startRegisitActivity();
                break;
            case R.id.tvForgetPwd:
                startForgetPwdActivity();
                break;
            case R.id.tvSendCode:
                sendCodeClick();
                break;
            case R.id.ivClose:
                finish();
        }
    }

    private void startForgetPwdActivity() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        // Tags the launch with FROM_LOGIN under ForgetPwdActivity's TAG_FROM key.
        intent.putExtra(ForgetPwdActivity.TAG_FROM, ForgetPwdActivity.FROM_LOGIN);
        startActivity(intent);
    }

    private void startRegisitActivity() {
        Intent intent = new Intent(this, RegisitActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the main screen without finishing this activity.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void sendCodeClick() {
        String phone = etPhone.getText().toString().trim();
        StringFormatCheckUtils.checkPhoneNumber(this, phone);
        // The code request is sent only when the trimmed phone passes the format check.
        boolean isPhone = StringFormatCheckUtils.checkPhoneNumber(this, phone);
        if (isPhone) {
            getCode();
        }


    }

    /**
     * Validates the phone first, then picks the login mode from the selected tab: position 0 needs
     * a non-empty password, any other position needs a non-empty SMS code; a missing value shows a
     * toast and sends nothing.
     */
    private void loginClick() {
        String phone = etPhone.getText().toString().trim();
        StringFormatCheckUtils.checkPhoneNumber(this, phone);
        boolean isPhone = StringFormatCheckUtils.checkPhoneNumber(this, phone);
        if (isPhone) {
            if (tabLayout.getSelectedTabPosition() == 0) {
                String loginPwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(loginPwd)) {
                    ToastUtils.toast(this, getResources().getString(R.string.login_pwd_tip));
                } else {
                    loginPwd();
                }
            } else {
                String loginCode = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(loginCode)) {
                    ToastUtils.toast(this, getResources().getString(R.string.login_code_tip));
                } else {
                    loginQuick();
                }
            }
        }
    }

    /**
     * Posts phone, SMS code and phoneType "1" to the quick-login endpoint; the response carries
     * the id and token that getUserInfo needs.
     */
    private void loginQuick() {
        final String phone = etPhone.getText().toString().trim();
        final String msgCode = etCode.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("msgCode", msgCode);
        params.put("phoneType", "1");
        post(true, true, "", "httpif/appUser/quickLoad", params, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onResponse(final LoginMode data) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Starts the profile request, then saves phone, id and token on the
                            // same UI pass, before any later response runnable posted to this
                            // handler can run.
                            getUserInfo(data.getId(), data.getToken());
                            SharePreferenceUtils.putValue(LoginActivity.this, "phone", phone);
                            SharePreferenceUtils.putValue(LoginActivity.this, "id", data.getId());
                            SharePreferenceUtils.putValue(LoginActivity.this, "token", data.getToken());
                        }
                    });
                }
            }

            @Override
            public void onError(String statuCode, String errorMsg, Throwable error) {
            }
        });
    }

    /**
     * Same flow as loginQuick, but sends the password to the password-login endpoint.
     */
    private void loginPwd() {
        final String phone = etPhone.getText().toString().trim();
        final String pwd = etPwd.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", pwd);
        params.put("phoneType", "1");
        post(true, true, "", "httpif/appUser/userLoad", params, new OkHttpCallBack<LoginMode>(this) {
            @Override
            public void onResponse(final LoginMode data) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getUserInfo(data.getId(), data.getToken());
                            SharePreferenceUtils.putValue(LoginActivity.this, "phone", phone);
                            SharePreferenceUtils.putValue(LoginActivity.this, "id", data.getId());
                            SharePreferenceUtils.putValue(LoginActivity.this, "token", data.getToken());
                        }
                    });
                }
            }

            @Override
            public void onError(String statuCode, String errorMsg, Throwable error) {
            }
        });
    }

    /**
     * Second step of both login paths. It requests the profile with the id and token, passing
     * false as the first post flag, unlike the login calls. On success it closes the progress
     * dialog, fills in the id, token and the phone and password read from the fields at response
     * time, then stores the model through UserUtils and in the inherited mUser before opening
     * MainActivity.
     */
    private void getUserInfo(final String id, final String token) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("token", token);
        post(false, true, "", "httpif/appUser/getInfo", params, new OkHttpCallBack<UserModel>(this) {
            @Override
            public void onResponse(final UserModel data) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            String phone = etPhone.getText().toString().trim();
                            String pwd = etPwd.getText().toString().trim();
                            data.setUserId(id);
                            data.setUsername(phone);
                            data.setPassword(pwd);
                            data.setToken(token);
                            UserUtils.setUser(data);
                            mUser = data;
                            startMainActivity();
                        }
                    });
                }
            }

            @Override
            public void onError(String statuCode, String errorMsg, Throwable error) {
            }
        });
    }

    /**
     * Requests an SMS code with checkFlag "0"; RegisitActivity sends "1" to the same endpoint.
     */
    private void getCode() {
        String phone = etPhone.getText().toString().trim();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("checkFlag", "0");
        post(true, true, "", "httpif/appUser/sendCode", params, new OkHttpCallBack<String>(this) {
            @Override
            public void onResponse(String data) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // Saving the send time lets iniData and onTabSelected, here or in
                            // RegisitActivity, resume the lock after the screen is rebuilt.
                            SharePreferenceUtils.putValue(LoginActivity.this, "GETCODETIME", System.currentTimeMillis());
                            countdown(60000L);
                            timer.start();
                        }
                    });
                }
            }

            @Override
            public void onError(String statuCode, String errorMsg, Throwable error) {
                // Runs on the UI thread because the timer's onFinish updates the button; cancel
                // then onFinish re-enables the button and restores its label right away.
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
     * Position 0 shows the password layout and position 1 the SMS-code layout. Selecting position
     * 1 also restores the send-code lock from the saved time, using the same arithmetic as
     * iniData.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int pos = tab.getPosition();

        switch (pos) {
            case 0:
                layoutType1.setVisibility(View.VISIBLE);
                layoutType2.setVisibility(View.GONE);
                break;
            case 1:
                layoutType1.setVisibility(View.GONE);
                layoutType2.setVisibility(View.VISIBLE);

                Long timeCode = SharePreferenceUtils.getValue(this, "GETCODETIME", 0L);
                Long subTime = System.currentTimeMillis() - timeCode;
                if (subTime < 60000) {
                    Long time = 60000 - subTime;
                    // countdown cancels the previous timer first, so only one timer writes to the
                    // button label.
                    countdown(time);
                    timer.start();
                } else {
                    countdown(60000L);
                }

                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel stops further ticks, and onFinish puts the button back into its enabled state.
        if (timer != null) {
            timer.cancel();
            timer.onFinish();
        }
    }

    /**
     * Cancels any existing timer and builds a new 1-second-interval one that the caller must
     * start. Each tick disables the button and shows whole seconds left, for example 37500 ms
     * shown as "37s". Finishing re-enables it with the send-code label.
     */
    private void countdown(Long millisInFuture) {
        if (timer != null) {
            timer.cancel();
        }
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

    /**
     * Service class handed to the push SDK's initialize call on both setup paths.
     */
    private Class userPushService = GeTuiPushService.class;

    /**
     * If the push permissions are missing, it asks for them with PERMISSION_REQUEST_GE_TUI, and
     * the result returns through onRequestPermissionsResult to requestGtuiSuccess or
     * requestGtuiFailed. Otherwise it initializes push and registers the intent service at once.
     */
    private void initPush() {
        if (PermissionsManager.Instance(this).lacksPermissions(PermissionsManager.PERMISSION_GE_TUI)) {
            MPermissions.requestPermissions(this, PermissionsManager.PERMISSION_REQUEST_GE_TUI, PermissionsManager.PERMISSION_GE_TUI);
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
            PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);
        }
    }

    /**
     * Repeats initPush's granted branch; the two copies must stay identical.
     */
    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_GE_TUI)
    public void requestGtuiSuccess() {
        PushManager.getInstance().initialize(this.getApplicationContext(), userPushService);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GeTuiIntentService.class);
    }

    /**
     * On denial the push SDK is left uninitialized.
     */
    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_GE_TUI)
    public void requestGtuiFailed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to MPermissions, which calls the annotated grant or deny method for
        // the request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
