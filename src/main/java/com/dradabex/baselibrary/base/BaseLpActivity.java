/*
 * Base class for the app's screens. onCreate checks for a stored user, registers with
 * ActivityManager and reads the intent. It then sets the layout or data binding and calls the
 * subclass hooks in a fixed order. generalHead is looked up only after the content is set, so it
 * is non-null only when that content holds R.id.generalHead. The post and postFile helpers share
 * one lazily built progressDialog with the caller's OkHttpCallBack. getPayDataFromNet asks the
 * server for payment parameters and, on a non-empty reply, moves to the handler to call PayManager
 * for the chosen pay mode.
 */
package com.dradabex.baselibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dradabex.baselibrary.R;
import com.dradabex.baselibrary.control.ActivityManager;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.FileManager;
import com.dradabex.baselibrary.control.LogUtils;
import com.dradabex.baselibrary.control.NetManager;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.listener.NoNeedActivityManagerListener;
import com.dradabex.baselibrary.listener.NoNeedLoginListener;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState;
import com.dradabex.baselibrary.model.UserModel;
import com.dradabex.baselibrary.model.WeiXinPayModel;
import com.dradabex.baselibrary.view.GeneralHeadLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseLpActivity extends AppCompatActivity implements SwipeRefreshLayoutUpdateState {
    /**
     * Built while the activity is constructed, so its runnables run on the thread that created the
     * activity.
     */
    protected Handler handler = new Handler();
    /**
     * Set in onCreate unless the activity implements NoNeedLoginListener; for those screens it
     * stays null.
     */
    protected UserModel mUser;
    protected GeneralHeadLayout generalHead;
    /**
     * Built by showProgressDialog on first use and reused by every later request. It is handed to
     * callbacks as it is, so it can still be null if no request has shown the dialog yet.
     */
    protected KProgressHUD progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.i("BaseLpActivity", "class name is" + getClass().getName());
        // Screens that need a user stop here when none is stored. The return skips ActivityManager
        // registration and every init hook.
        if (!(this instanceof NoNeedLoginListener)) {
            mUser = UserUtils.getUser(this);
            if (mUser == null) {
                ToastUtils.toast(this, "请重新启动应用");
                thisFinish();
                return;
            }
        }
        // Activities that implement NoNeedActivityManagerListener are kept out of the
        // ActivityManager list.
        if (!(this instanceof NoNeedActivityManagerListener)) {
            ActivityManager.Instance(this).add(this);
        }


        Intent intent = getIntent();
        // iniIntent runs only for a non-null intent, and it runs before any content view exists.
        if (intent != null) {
            iniIntent(intent);
        }

        // A positive id is inflated directly. Zero or a negative id falls through to
        // iniDataBinding, which a data-binding subclass overrides to set its own content.
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            setContentView(layoutId);
        } else {
            //加入dataBinding
            iniDataBinding();
        }

        initSatusBar();

        // Looked up after the content view exists; both setTitle overloads write through this
        // field.
        generalHead = (GeneralHeadLayout) findViewById(R.id.generalHead);
        // Views are bound first, then listeners are attached, then data is loaded.
        iniView();
        iniListener();
        iniData();
    }

    /**
     * 需要加入dataBinding 重写此方法
     */
    public void iniDataBinding() {
    }

    /**
     * Shared exit used by onCreate and onBackPressed, so an override changes both paths.
     */
    public void thisFinish() {
        finish();
    }

    /**
     * 返回按钮的点击事件
     */
    @Override
    public void onBackPressed() {
        // Back presses go through thisFinish instead of the default handling.
        thisFinish();
    }

    /**
     * @param showDialog     是否显示加载框
     * @param showErrorToast true 直接弹出 错误提示 false 回调出去 不在公共方法弹出
     * @param className      baseClass 的className 用于识别
     * @param actionName     action
     * @param dataParms      数据集
     * @param callback       回调
     */
    protected <T> void post(boolean showDialog,
                            boolean showErrorToast,
                            String className,
                            String actionName,
                            Map<String, String> dataParms,
                            OkHttpCallBack<T> callback) {
        // Example: post(true, false, ...) shows the spinner, gives the callback that dialog and,
        // as the javadoc says, hands errors back instead of toasting them.
        if (showDialog) {
            showProgressDialog();
        }
        // A null callback still sends the request, only without the dialog and class-name wiring.
        if (callback != null) {
            callback.setDialog(progressDialog);
            callback.setShowErrorToast(showErrorToast);
            callback.setClassName(className);
        }
        NetManager.postData(this, actionName, null, dataParms, callback);
    }

    /**
     * 上传文件
     * 1 压缩
     * 2 上传并回调
     */
    protected <T> void postFile(boolean showDialog,
                                boolean showErrorToast,
                                String className,
                                String url,
                                File file,
                                Map<String, String> dataParms,
                                OkHttpCallBack callback) {
        // A missing source file drops the request: nothing is sent, the callback is never invoked,
        // and only a dialog that is already visible is closed.
        if (!FileManager.isExist(file.getAbsolutePath())) {
            closeProgressDialog();
        } else {


            if (showDialog) {
                showProgressDialog();
            }

            // Same callback wiring as post, done before compression so the spinner covers that
            // step too.
            if (callback != null) {
                callback.setDialog(progressDialog);
                callback.setShowErrorToast(showErrorToast);
                callback.setClassName(className);
            }

            //压缩
            file = FileManager.compressPic(this, file.getAbsolutePath());
            //判断file 是否还是存在. Without a stored user nothing is sent, as in postData.
            if (!FileManager.isExist(file.getAbsolutePath()) || UserUtils.getUser(this) == null) {
                // Dismisses the spinner shown above, since no upload follows.
                closeProgressDialog();
            } else {
                //上传了token
                dataParms.put("token", UserUtils.getUser(this).getToken());
                // Uploads the compressed file, not the one passed in. The token was written into
                // the caller's own dataParms map, so that map still holds it after this call.
                NetManager.postFile(this, url, file, dataParms, callback);
            }
        }

    }

    /**
     * Return a positive layout resource id, or zero or less to use iniDataBinding instead.
     */
    public abstract int getLayoutId();

    /**
     * Called after initSatusBar, then iniListener and iniData follow in that order.
     */
    public abstract void iniView();

    public abstract void iniListener();

    public abstract void iniData();

    /**
     * Runs before the content view is set, so it must not touch views.
     */
    public abstract void iniIntent(Intent intent);

    /**
     * Runs after the content view is set and before generalHead is looked up and iniView runs.
     */
    public abstract void initSatusBar();

    /**
     * Creates the indeterminate, cancellable spinner once and shows it. Any exception from
     * creating or showing it is swallowed, so callers never fail here.
     */
    protected void showProgressDialog() {
        try {
            if (progressDialog == null)
                progressDialog = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden; exceptions from dismiss
     * are swallowed.
     */
    protected void closeProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 软键盘的 延迟弹出
     */
    public void delayShowInputSoft(final EditText view) {
        if (handler != null) {
            // Focus, cursor placement and keyboard display all wait Define.DELAY_SHOW_INPUT, then
            // run together on the handler's thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.findFocus();
                    view.requestFocus();
                    view.setFocusableInTouchMode(true);
                    // Puts the cursor after the last character; for the text "abc" the selection
                    // index is 3.
                    view.setSelection(view.getText().length());//获取焦点 光标出现
                    AppUtil.showInputMethod(BaseLpActivity.this, view);
                }
            }, Define.DELAY_SHOW_INPUT);
        }
    }

    /**
     * Both overloads write to generalHead, not to the window title, so they depend on a layout
     * that holds R.id.generalHead.
     */
    @Override
    public void setTitle(@StringRes int resId) {
        generalHead.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        generalHead.setTitle(title);
    }

    /**
     * Gives the refresh spinner a fixed cycle of four holo colours from the platform.
     */
    public void setColorSchemeResources(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_orange_light);
    }


    /**
     * 支付
     */
    public void getPayDataFromNet(String payType, String orderNumber, String total, final int payMode) {
        // Receives the server's payment parameters as a string; null or empty data leads to no
        // payment step.
        OkHttpCallBack<String> okHttpCallBack = new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(final String data) {
                if (!TextUtils.isEmpty(data)) {
                    if (BaseLpActivity.this.handler != null) {
                        // pay runs on the handler's thread, not on the thread that delivered the
                        // response.
                        BaseLpActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pay(payMode, data);
                            }
                        });
                    }
                }
            }
        };
        // payType is sent to the server as given. payMode only picks the endpoint and the later
        // pay branch.
        Map<String, String> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        map.put("total", total);
        map.put("payType", payType);
        String url;
        // 1 支付宝，否则微信
        if (PayManager.PAY_TYPE_ALI == payMode) {
            url = "httpif/aliPay/aliPayRequest";
        } else {
            url = "httpif/wxPay/wxPayRequest";
        }
        // Always shows the spinner and lets the shared callback toast errors; an empty class name
        // is passed.
        post(true, true, "", url, map, okHttpCallBack);
    }

    /**
     * For PAY_TYPE_WX, data is parsed as WeiXinPayModel JSON, and a parse failure ends the payment
     * with only a stack trace. For PAY_TYPE_ALI, the raw string goes to payAli. Any other mode
     * does nothing.
     */
    private void pay(int payMode, String data) {
        PayManager payManager = PayManager.Instance(this);
        if (payMode == PayManager.PAY_TYPE_WX) {
            WeiXinPayModel weiXinPayModel = null;
            try {
                weiXinPayModel = JSON.parseObject(data, WeiXinPayModel.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (weiXinPayModel != null) {
                payManager.payWeiXin(weiXinPayModel);
            }
        } else if (payMode == PayManager.PAY_TYPE_ALI) {
            payManager.payAli(this, data);
        }
    }

}
